/*
 * A settings row with a title, an optional tip and either a Spinner or a fixed right text,
 * configured from XML attributes. The constructor reads the attributes, inflates the layout and
 * keeps the child views. onFinishInflate applies the padding and texts and records the starting
 * text colors. A touch listener on the spinner marks selections that follow a finger press, and
 * the wrapped item-selected listener passes that mark on and then clears it. setEnabled greys the
 * texts while disabled and restores the recorded colors when enabled again.
 */
package com.xm.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import xm.com.xmuilibrary.R;

public class SpinnerSelectItem extends FrameLayout implements View.OnTouchListener {

    private LinearLayout llContent;
    private TextView tvTitle;
    private TextView tvTip;
    private TextView tvRight;
    private Spinner spinner;

    private OnItemSelectedListener mOnItemSelectedListener;

    private float leftPadding;
    private float rightPadding;
    private String title;
    private String tip;
    private String right;

    /**
     * These are restored by setEnabled(true). They are first taken in onFinishInflate, then
     * retaken each time the item goes from enabled to disabled.
     */
    private int originTitleColor;
    private int originTipColor;
    private int originRightColor;

    public SpinnerSelectItem(Context context) {
        this(context, null);
    }

    public SpinnerSelectItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpinnerSelectItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SpinnerSelectItem);
        // 0 uses the tv_ssi_tip_2 view for the tip and any other value uses tv_ssi_tip_1; the
        // other tip view is never touched.
        int tipStyle = typedArray.getInt(R.styleable.SpinnerSelectItem_tip_style, 0);
        title = typedArray.getString(R.styleable.SpinnerSelectItem_title);
        tip = typedArray.getString(R.styleable.SpinnerSelectItem_tip);
        right = typedArray.getString(R.styleable.SpinnerSelectItem_right_text);
        // The default horizontal padding is 15 dp, e.g. 45 px at density 3.0.
        leftPadding = typedArray.getDimension(R.styleable.SpinnerSelectItem_left_padding, dp2px(15));
        rightPadding = typedArray.getDimension(R.styleable.SpinnerSelectItem_right_padding, dp2px(15));
        typedArray.recycle();

        LayoutInflater
                .from(context)
                .inflate(R.layout.larhone_spinner_list_select_item, this, true);
        tvTitle = findViewById(R.id.tv_ssi_title);
        spinner = findViewById(R.id.spinner_ssi);
        tvTip = findViewById(tipStyle == 0 ? R.id.tv_ssi_tip_2 : R.id.tv_ssi_tip_1);
        tvRight = findViewById(R.id.tv_ssi_right);
        llContent = findViewById(R.id.ll_content);

        // The touch listener only records presses; it does not change how the spinner behaves.
        spinner.setOnTouchListener(this);
    }

    private int dp2px(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Returns -1 when the spinner view is absent; Spinner itself also reports -1 when nothing is
     * selected.
     */
    public int getSelectedItemPosition() {
        if (spinner != null) {
            return spinner.getSelectedItemPosition();
        }
        return -1;
    }

    public Spinner getSpinner() {
        return spinner;
    }

    public TextView getTip() {
        return tvTip;
    }

    public TextView getTitle() {
        return tvTitle;
    }

    public TextView getTvRight() {
        return tvRight;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (llContent != null) {
            llContent.setPadding((int) leftPadding, llContent.getPaddingTop(), (int) rightPadding, llContent.getPaddingBottom());
        }
        if (title != null) {
            tvTitle.setText(title);
        }
        if (tip != null) {
            tvTip.setVisibility(View.VISIBLE);
            tvTip.setText(tip);
        }
        // A right text replaces the spinner entirely: the spinner is removed from layout and the
        // text is shown.
        if (right != null) {
            spinner.setVisibility(View.GONE);
            tvRight.setVisibility(View.VISIBLE);
            tvRight.setText(right);
        }
        // Taken after any text is set, so that setEnabled(true) can restore them.
        originTitleColor = tvTitle.getCurrentTextColor();
        originTipColor = tvTip.getCurrentTextColor();
        originRightColor = tvRight.getCurrentTextColor();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the press sets the flag, and returning false lets the spinner handle the touch as
        // usual.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            spinnerIsTouched = true;
        }
        return false;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (!enabled && tvTitle.isEnabled()) {
            // Remember the current colors so they can be restored when re-enabled; a repeated
            // disable keeps the colors saved by the first one.
            originTitleColor = tvTitle.getCurrentTextColor();
            originTipColor = tvTip.getCurrentTextColor();
            originRightColor = tvRight.getCurrentTextColor();
        }
        tvTitle.setEnabled(enabled);
        tvTip.setEnabled(enabled);
        tvRight.setEnabled(enabled);
        spinner.setEnabled(enabled);

        tvTitle.setTextColor(enabled ? originTitleColor : getResources().getColor(R.color.line_color));
        tvTip.setTextColor(enabled ? originTipColor : getResources().getColor(R.color.line_color));
        tvRight.setTextColor(enabled ? originRightColor : getResources().getColor(R.color.line_color));
    }

    /**
     * Set by a touch press and cleared by setSelection or after the listener has been told of a
     * selection.
     */
    private boolean spinnerIsTouched;

    /**
     * Each call installs a new wrapper on the spinner. The touch flag is reset only while a
     * listener is set, so with a null listener an earlier press can still mark a later selection.
     */
    public void setOnItemSelectedListener(OnItemSelectedListener l) {
        mOnItemSelectedListener = l;
        if (spinner != null) {
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (mOnItemSelectedListener != null) {
                        // Example: a finger picks item 2, so the flag is true and the listener
                        // gets position 2 with true; the flag is then cleared, and a later
                        // setSelection(3) reports false.
                        mOnItemSelectedListener.onItemSelected(SpinnerSelectItem.this, parent, view, position, id, spinnerIsTouched);
                        spinnerIsTouched = false;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }

    /**
     * A selection made here reaches the listener with selectedByTouch false.
     */
    public void setSelection(int pos) {
        // A press that ended without a selection must not mark this one as touched.
        spinnerIsTouched = false;
        if (spinner != null) {
            spinner.setSelection(pos);
        }
    }

    /**
     * Receives each spinner selection with this row as the first argument.
     */
    public interface OnItemSelectedListener {
        /**
         * @param parent It refers to the {@link Spinner}
         * @param selectedByTouch If it's called by user's finger(true) , or by {@link #setSelection(int)}
         *                        will get false
         */
        void onItemSelected(ViewGroup item, AdapterView<?> parent, View view, int position, long id, boolean selectedByTouch);
    }
}
