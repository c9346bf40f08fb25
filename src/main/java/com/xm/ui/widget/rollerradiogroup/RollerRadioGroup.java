/*
 * A RadioGroup that turns a checked change into a call to OnRollerListener with the button's
 * position among the RadioButton children. getData lists the texts of those same children in the
 * same order.
 */
package com.xm.ui.widget.rollerradiogroup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A radio group whose items are its RadioButtons; the data are their texts, in order.
 */
public class RollerRadioGroup extends RadioGroup {
    private OnRollerListener listener;

    public RollerRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The group keeps a single checked-change listener, so an outside call to
        // setOnCheckedChangeListener replaces this one and stops OnRollerListener.
        setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only RadioButton children are counted. With children [TextView, button a, button
                // b], checking b gives index 1.
                int index = 0;
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (child instanceof RadioButton) {
                        if (child.getId() == checkedId) {
                            // A clearCheck passes -1, which matches no child, so nothing is
                            // reported; the isChecked test also skips a button with that id that
                            // is not checked.
                            if (listener != null && ((RadioButton) child).isChecked()) {
                                listener.onItemSelected(RollerRadioGroup.this, index, checkedId);
                            }
                            // The search stops at the first child with a matching id.
                            return;
                        }
                        index++;
                    }
                }
            }
        });
    }

    /**
     * Uses the same filtering and order as the index above, so data.get(index) is the checked
     * button's text.
     */
    public List<String> getData() {
        List<String> data = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof RadioButton) {
                data.add(String.valueOf(((RadioButton) getChildAt(i)).getText()));
            }
        }
        return data;
    }

    public void setOnRollerListener(OnRollerListener listener) {
        this.listener = listener;
    }

    public interface OnRollerListener {
        void onItemSelected(RollerRadioGroup radioGroup, int index, int checkedId);
    }
}
