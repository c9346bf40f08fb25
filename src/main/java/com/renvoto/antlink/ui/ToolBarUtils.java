package com.renvoto.antlink.ui;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Fluent setup of the toolbar block in an activity's layout (toolbar_title, left_icon,
 * right_icon, right_text inside the view with the given toolbar id). Each call applies at once.
 */
public class ToolBarUtils {

    private final View toolbar;

    private ToolBarUtils(AppCompatActivity activity, int toolbarId) {
        toolbar = activity.findViewById(toolbarId);
    }

    public static ToolBarUtils getInstance(AppCompatActivity activity, int toolbarId) {
        return new ToolBarUtils(activity, toolbarId);
    }

    public ToolBarUtils setTitle(int id, String title) {
        ((TextView) toolbar.findViewById(id)).setText(title);
        return this;
    }

    public ToolBarUtils setTitleRes(int id, int resId) {
        ((TextView) toolbar.findViewById(id)).setText(resId);
        return this;
    }

    public ToolBarUtils setIcon(int id, int resId) {
        ((ImageView) toolbar.findViewById(id)).setImageResource(resId);
        return this;
    }

    public ToolBarUtils show(int id) {
        toolbar.findViewById(id).setVisibility(View.VISIBLE);
        return this;
    }

    public ToolBarUtils hidden(int id) {
        toolbar.findViewById(id).setVisibility(View.INVISIBLE);
        return this;
    }

    public ToolBarUtils gone(int id) {
        toolbar.findViewById(id).setVisibility(View.GONE);
        return this;
    }

    public ToolBarUtils setOnClick(int[] ids, View.OnClickListener listener) {
        for (int id : ids) {
            toolbar.findViewById(id).setOnClickListener(listener);
        }
        return this;
    }

    /**
     * Ends the chain. Everything is already applied, and the toolbar is not made the action bar.
     */
    public void build() {
    }
}
