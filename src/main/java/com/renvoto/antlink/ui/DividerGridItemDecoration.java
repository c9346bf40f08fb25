/*
 * Computes each item's gaps in getItemOffsets and paints matching lines in onDraw; both ask
 * isLastColumn whether an item needs a right-hand line.
 */
package com.renvoto.antlink.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Grid divider from the theme's listDivider: a line under every item and one to the right of
 * every item except the last column. A LinearLayoutManager counts as one column.
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;

    public DividerGridItemDecoration(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        a.recycle();
    }

    /**
     * Uses only the adapter position and the span count; how many spans an item itself covers is
     * not read.
     */
    private boolean isLastColumn(RecyclerView parent, View view) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        int span = lm instanceof GridLayoutManager ? ((GridLayoutManager) lm).getSpanCount() : 1;
        // With span 3, positions 2, 5 and 8 give (p + 1) % 3 == 0 and count as last column; a
        // NO_POSITION of -1 also gives 0 and counts as last.
        return span == 1 || (parent.getChildAdapterPosition(view) + 1) % span == 0;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // With no theme divider, nothing is drawn and no gap is reserved.
        if (divider == null) {
            return;
        }
        int h = divider.getIntrinsicHeight();
        int w = divider.getIntrinsicWidth();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The horizontal line runs under the item, across its width, inside the bottom gap.
            divider.setBounds(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + h);
            divider.draw(c);
            if (!isLastColumn(parent, child)) {
                // The vertical line is extended by h so it also fills the corner where the bottom
                // and right gaps meet.
                divider.setBounds(child.getRight(), child.getTop(), child.getRight() + w, child.getBottom() + h);
                divider.draw(c);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        // A right gap only for items outside the last column, and a bottom gap for every item, so
        // the last row also gets a line under it.
        outRect.set(0, 0, isLastColumn(parent, view) ? 0 : divider.getIntrinsicWidth(), divider.getIntrinsicHeight());
    }
}
