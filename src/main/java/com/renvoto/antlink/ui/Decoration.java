/*
 * Reserves a gap after every item in getItemOffsets and paints the divider into it in onDraw; both
 * read the same drawable and the orientation fixed at construction.
 */
package com.renvoto.antlink.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * List divider from the theme's listDivider. Orientation 1 (vertical list) draws a line under
 * each item; 0 (horizontal) draws one to the right of each item. Both may be added to one list.
 */
public class Decoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private final int orientation;

    public Decoration(Context context, int orientation) {
        // Reads the drawable from the given context's theme; a theme without listDivider yields
        // null.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        // Returns the TypedArray to its pool; the drawable already read stays usable.
        a.recycle();
        this.orientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // With no drawable, both methods do nothing, so items get neither a gap nor a line.
        if (divider == null) {
            return;
        }
        // Only attached children are visited, so dividers are drawn just for items currently laid
        // out.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Any orientation other than LinearLayoutManager.VERTICAL, which is 1, takes the
            // horizontal branch.
            if (orientation == LinearLayoutManager.VERTICAL) {
                // Starts below the bottom margin because the gap from getItemOffsets lies outside
                // the margin; for example, bottom 300, margin 8 and a 2 px divider span y 308 to
                // 310.
                int top = child.getBottom() + params.bottomMargin;
                divider.setBounds(child.getLeft(), top, child.getRight(), top + divider.getIntrinsicHeight());
            } else {
                // Horizontal lists work the same way: the right edge plus the right margin, then
                // the divider's intrinsic width.
                int left = child.getRight() + params.rightMargin;
                divider.setBounds(left, child.getTop(), left + divider.getIntrinsicWidth(), child.getBottom());
            }
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        // Sizes the gap with the same intrinsic height or width that onDraw uses, so the line
        // fills the gap exactly.
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.bottom = divider.getIntrinsicHeight();
        } else {
            outRect.right = divider.getIntrinsicWidth();
        }
    }
}
