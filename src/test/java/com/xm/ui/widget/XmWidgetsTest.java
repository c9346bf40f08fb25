/*
 * Exercises the com.xm.ui widgets and the single-selection dialog the way a user would: clicks,
 * raw touch sequences sent through dispatchTouchEvent, and the widgets' setters. Most widgets are
 * built from attribute sets and then given onFinishInflate by hand, while the example activity
 * builds its widgets from a layout. Colours are read back from the text views. Many checks cover
 * which colour a state leaves behind: pressed, selected, disabled, or the layout's own colour when
 * no attribute gives one.
 */
package com.xm.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.renvoto.antlink.R;
import com.xm.ui.dialog.SingleSelectionDlg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

// The widgets are built as LayoutInflater does: constructor with the XML attributes, then onFinishInflate.
@RunWith(RobolectricTestRunner.class)
public class XmWidgetsTest {
    // The README example ("Using the com.xm.ui widgets"), as a caller writes it.
    public static class ExampleActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.xm_ui_example);
            XTitleBar titleBar = findViewById(R.id.title_bar);
            titleBar.setLeftClick(() -> finish());
            ListSelectItem alarm = findViewById(R.id.item_alarm);
            alarm.setOnRightClick((item, v) ->
                    Toast.makeText(this, item.getRightValue() == 1 ? "Alarm on" : "Alarm off", Toast.LENGTH_SHORT).show());
        }
    }

    /**
     * A started plain activity that hosts the dialogs and serves as context for the widgets; each
     * test gets its own.
     */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Each event lands at (5, 5) with zero times and only the action varies, so a move never
     * changes position and only the number of moves can matter.
     */
    private static void touch(View v, int action) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, 5, 0));
    }

    private static int color(TextView tv) {
        return tv.getCurrentTextColor();
    }

    @Test
    public void singleSelectionDialogReturnsThePickedOption() {
        // A one-element array lets the listener lambda write back what it received.
        String[] got = {"none"};
        SingleSelectionDlg dlg = new SingleSelectionDlg();
        dlg.setOnSingleSelectionListener(o -> got[0] = o);
        dlg.show(host.getFragmentManager(), "dlg");
        // Idling the main looper lets the fragment show complete, so getView is no longer null.
        shadowOf(Looper.getMainLooper()).idle();
        ListView lv = dlg.getView().findViewById(R.id.option_lv);
        assertEquals(host.getString(R.string.every_day), lv.getAdapter().getItem(0));
        // Clicking row 1 marks it; a view rebuilt for that row shows its right text in the theme
        // colour.
        lv.performItemClick(null, 1, 0);
        TextView row = lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_right);
        assertEquals(host.getResources().getColor(R.color.theme_color), color(row));
        dlg.getView().findViewById(R.id.tv_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Sure reports the option picked, the Only string for row 1, and dismisses the dialog.
        assertEquals(host.getString(R.string.Only), got[0]);
        assertNull(dlg.getDialog());

        // nothing picked: sure answers null; cancel answers nothing
        SingleSelectionDlg empty = new SingleSelectionDlg();
        empty.setOnSingleSelectionListener(o -> got[0] = o);
        empty.show(host.getFragmentManager(), "empty");
        shadowOf(Looper.getMainLooper()).idle();
        empty.getView().findViewById(R.id.tv_sure).performClick();
        assertNull(got[0]);
        // got[0] is still null from the empty case, so the later check holds only if cancel does
        // not pass the preset option back.
        SingleSelectionDlg preset = new SingleSelectionDlg();
        preset.setCurSelectedOption(host.getString(R.string.every_day));
        preset.setOnSingleSelectionListener(o -> got[0] = o);
        preset.show(host.getFragmentManager(), "preset");
        shadowOf(Looper.getMainLooper()).idle();
        preset.getView().findViewById(R.id.tv_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(got[0]);
        assertNull(preset.getDialog());
    }

    @Test
    public void buttonTouchClicksUnlessDragged() {
        // Normal colour black, selected colour red, label Home.
        ButtonTouch bt = new ButtonTouch(host, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.BtText, "Home")
                .addAttribute(R.attr.BtTextNormalColor, "#000000")
                .addAttribute(R.attr.BtTextSelectedColor, "#ff0000").build());
        // Called by hand, as inflation would do.
        bt.onFinishInflate();
        TextView tv = bt.findViewById(R.id.btn_tv);
        View ll = bt.findViewById(R.id.ll);
        assertEquals("Home", tv.getText().toString());
        List<Integer> clicks = new ArrayList<>();
        // The position set here is what the click callback receives.
        bt.setPosition(2);
        bt.setOnClick((v, position) -> clicks.add(position));
        // Down shows the selected colour; up restores the normal one and fires exactly one click.
        touch(ll, MotionEvent.ACTION_DOWN);
        assertEquals(Color.RED, color(tv));
        touch(ll, MotionEvent.ACTION_UP);
        assertEquals(Color.BLACK, color(tv));
        assertEquals(1, clicks.size());
        assertEquals(2, (int) clicks.get(0));
        // 8 moves still click, the 9th makes it a drag
        for (int moves : new int[]{9, 8}) {
            touch(ll, MotionEvent.ACTION_DOWN);
            for (int i = 0; i < moves; i++) touch(ll, MotionEvent.ACTION_MOVE);
            touch(ll, MotionEvent.ACTION_UP);
        }
        // Only the 8-move round clicked, so the count goes from 1 to 2.
        assertEquals(2, clicks.size());
        // setValue(1) selects the tab and shows the selected colour without any touch.
        bt.setValue(1);
        assertEquals(1, bt.getValue());
        assertEquals(Color.RED, color(tv));
        // a selected tab dragged or cancelled keeps its selected look
        touch(ll, MotionEvent.ACTION_DOWN);
        for (int i = 0; i < 9; i++) touch(ll, MotionEvent.ACTION_MOVE);
        touch(ll, MotionEvent.ACTION_UP);
        assertEquals(Color.RED, color(tv));
        touch(ll, MotionEvent.ACTION_DOWN);
        touch(ll, MotionEvent.ACTION_CANCEL);
        assertEquals(Color.RED, color(tv));
        // a text without its colours keeps the layout's colour, not transparent
        ButtonTouch plain = new ButtonTouch(host, Robolectric.buildAttributeSet().addAttribute(R.attr.BtText, "Me").build());
        plain.onFinishInflate();
        // A plain TextView's default colour stands for the colour the layout gives.
        assertEquals(new TextView(host).getCurrentTextColor(), color(plain.findViewById(R.id.btn_tv)));
        // The red tip dot is shown on demand.
        bt.setShowRightTopRedTip(true);
        assertEquals(View.VISIBLE, bt.findViewById(R.id.red_tip).getVisibility());
    }

    @Test
    public void readmeExampleTitleBarAndListSelectItem() {
        // Running the example through setup inflates its layout and installs its listeners.
        ExampleActivity a = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        ListSelectItem item = a.findViewById(R.id.item_alarm);
        assertEquals("Alarm", ((TextView) item.findViewById(R.id.tv)).getText().toString());
        assertEquals(View.VISIBLE, item.findViewById(R.id.tv_tip).getVisibility());
        // the texts are drawn in the colours the example gives, not in the transparent default
        assertEquals(a.getResources().getColor(R.color.text_gray_dark), color(item.findViewById(R.id.tv)));
        assertEquals(a.getResources().getColor(R.color.text_gray_light), color(item.findViewById(R.id.tv_tip)));
        // The example starts with the alarm check on, value 1, showing the selected icon.
        assertEquals(1, item.getRightValue());
        View icon2 = item.findViewById(R.id.icon2);
        assertEquals(R.drawable.ic_check_sel, shadowOf(icon2.getBackground()).getCreatedFromResId());
        // A click toggles the value to 0, the example's listener toasts Alarm off, and the
        // unchecked icon appears.
        icon2.performClick();
        assertEquals("Alarm off", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_check_nor, shadowOf(icon2.getBackground()).getCreatedFromResId());
        // With the check box disabled a click no longer toggles, so the value stays 0 instead of
        // going back to 1.
        item.setCheckBoxEnable(false);
        icon2.performClick();
        assertEquals(0, item.getRightValue());
        // Disabling the whole item greys its title with the line colour.
        item.setEnabled(false);
        assertEquals(a.getResources().getColor(R.color.line_color), color(item.findViewById(R.id.tv)));

        XTitleBar<?> bar = a.findViewById(R.id.title_bar);
        assertEquals("Settings", bar.getTitleText());
        assertEquals("Save", bar.getRightTitleText());
        assertEquals(Color.WHITE, color(bar.findViewById(R.id.title)));
        assertEquals(Color.WHITE, color(bar.findViewById(R.id.right_tv)));
        int[] right = {0};
        // The right text and the right image button lead to the same callback, so two clicks count
        // 2.
        bar.setRightTvClick(() -> right[0]++);
        bar.findViewById(R.id.right_tv).performClick();
        bar.findViewById(R.id.right_ib).performClick();
        assertEquals(2, right[0]);
        // The second right icon toggles its own value, from 0 to 1.
        bar.findViewById(R.id.second_right_Iv).performClick();
        assertEquals(1, bar.getSecondRightValue());
        bar.setViewVisibility(XTitleBar.ViewName.mTitle, View.GONE);
        assertEquals(View.GONE, bar.findViewById(R.id.title).getVisibility());
        // The left button runs the example's finish.
        bar.getLeftBtn().performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void titleBarIconsToggleEachOnItsOwn() {
        // Left and right buttons each get a normal and a selected drawable.
        XTitleBar<?> bar = new XTitleBar<>(host, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.TitleText, "Home")
                .addAttribute(R.attr.LeftBtn_Nor, "@drawable/ic_check_nor").addAttribute(R.attr.LeftBtn_Sel, "@drawable/ic_check_sel")
                .addAttribute(R.attr.RightBtn_Nor, "@drawable/ic_check_nor").addAttribute(R.attr.RightBtn_Sel, "@drawable/ic_check_sel")
                .build());
        bar.onFinishInflate();
        // a title without its colour keeps the layout's white
        assertEquals(Color.WHITE, color(bar.findViewById(R.id.title)));
        // The left button is clicked first; both ending selected shows the right click does not
        // reset the left one.
        bar.getLeftBtn().performClick();
        bar.getRightBtn().performClick();
        assertEquals(R.drawable.ic_check_sel, shadowOf(bar.getLeftBtn().getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.ic_check_sel, shadowOf(bar.getRightBtn().getBackground()).getCreatedFromResId());
    }

    @Test
    public void listSelectItemWithoutColoursKeepsTheLayoutColours() {
        // Only Title and Tip are given, with no colour attributes.
        ListSelectItem item = new ListSelectItem(host, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.Title, "Wifi").addAttribute(R.attr.Tip, "Home").build());
        item.onFinishInflate();
        int text = host.getResources().getColor(R.color.default_normal_text_color);
        assertEquals(text, color(item.findViewById(R.id.tv)));
        assertEquals(host.getResources().getColor(R.color.line_color), color(item.findViewById(R.id.tv_tip)));
        // Disabling and then enabling again must bring back the default colour, not the grey.
        item.setEnabled(false);
        item.setEnabled(true);
        assertEquals(text, color(item.findViewById(R.id.tv)));
        // without Cap the right value shows once it is set
        item.setRightText("On");
        assertEquals(View.VISIBLE, item.findViewById(R.id.tv_right).getVisibility());
        assertEquals(text, color(item.findViewById(R.id.tv_right)));
    }

    @Test
    public void listSelectItemExtraSeekbarAndRoller() {
        // no Cap: the right value view shows the seekbar and roller results
        ListSelectItem seek = new ListSelectItem(host, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.ExtraMode, "1").build());
        seek.onFinishInflate();
        // Moving the seekbar writes its progress as the right text and shows the right view.
        seek.getExtraSeekbar().setProgress(40);
        assertEquals("40", seek.getRightText());
        assertEquals(View.VISIBLE, seek.findViewById(R.id.tv_right).getVisibility());
        // In seekbar mode there is no roller, so asking for it throws.
        assertThrows(RuntimeException.class, seek::getExtraRoller);
        View frame = seek.findViewById(R.id.extra_content);
        // The right value follows the extra frame: hidden gives 0, and the icon click shows it
        // again with 1.
        seek.toggleExtraView();
        assertEquals(View.GONE, frame.getVisibility());
        assertEquals(0, seek.getRightValue());
        seek.findViewById(R.id.icon2).performClick();
        assertEquals(View.VISIBLE, frame.getVisibility());
        assertEquals(1, seek.getRightValue());

        ListSelectItem roller = new ListSelectItem(host, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.ExtraMode, "2").build());
        roller.onFinishInflate();
        for (String s : new String[]{"Low", "High"}) {
            // RadioGroup tracks the checked button by id, so each button gets a generated one.
            RadioButton b = new RadioButton(host);
            b.setId(View.generateViewId());
            b.setText(s);
            roller.getExtraRoller().addView(b);
        }
        ((RadioButton) roller.getExtraRoller().getChildAt(1)).setChecked(true);
        assertEquals("High", roller.getRightText());
        assertEquals(View.VISIBLE, roller.findViewById(R.id.tv_right).getVisibility());
    }

    @Test
    public void spinnerSelectItemTellsTouchFromCode() {
        // tip_style 1 makes getTip return the tv_ssi_tip_1 view.
        SpinnerSelectItem item = new SpinnerSelectItem(host, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.title, "Mode").addAttribute(R.attr.tip, "Night")
                .addAttribute(R.attr.tip_style, "1").build());
        item.onFinishInflate();
        host.setContentView(item);
        assertEquals("Mode", item.getTitle().getText().toString());
        assertEquals(R.id.tv_ssi_tip_1, item.getTip().getId());
        item.getSpinner().setAdapter(new ArrayAdapter<>(host, android.R.layout.simple_spinner_item, new String[]{"a", "b", "c"}));
        shadowOf(Looper.getMainLooper()).idle();
        List<String> got = new ArrayList<>();
        // Robolectric's spinner shadow reports a setSelection at once too: each selection counts once
        item.setOnItemSelectedListener((it, parent, view, pos, id, byTouch) -> {
            // A result is kept only when its position differs from the last one kept, so the
            // shadow's immediate report and any later one for the same selection count once.
            if (got.isEmpty() || !got.get(got.size() - 1).startsWith(pos + ":")) got.add(pos + ":" + byTouch);
        });
        // A selection made by code is reported with byTouch false.
        item.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        // pressed, then 0 picked in the open list (the list selects on the spinner itself)
        touch(item.getSpinner(), MotionEvent.ACTION_DOWN);
        touch(item.getSpinner(), MotionEvent.ACTION_CANCEL);
        // After a press, a selection made on the spinner itself counts as by touch.
        item.getSpinner().setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // pressed, then the list dismissed: the next selection by code is not by touch
        touch(item.getSpinner(), MotionEvent.ACTION_DOWN);
        touch(item.getSpinner(), MotionEvent.ACTION_CANCEL);
        item.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The order is code, touch, code.
        assertEquals("[2:false, 0:true, 1:false]", got.toString());
        assertEquals(1, item.getSelectedItemPosition());
        int title = color(item.getTitle());
        // A second disable before enable must still restore the first colour rather than the grey.
        item.setEnabled(false);
        assertEquals(host.getResources().getColor(R.color.line_color), color(item.getTitle()));
        item.setEnabled(false);
        item.setEnabled(true);
        assertEquals(title, color(item.getTitle()));

        // With right_text set, the spinner is hidden and the fixed text shows in its place.
        SpinnerSelectItem fixed = new SpinnerSelectItem(host, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.right_text, "Auto").build());
        fixed.onFinishInflate();
        assertEquals(View.GONE, fixed.getSpinner().getVisibility());
        assertEquals("Auto", fixed.getTvRight().getText().toString());
    }
}
