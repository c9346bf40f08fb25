/*
 * Inflates the dialog_guide layout into a full-size FrameLayout that the Builder fills in
 * directly: target, shape, colour, tip text and the two click callbacks. show() attaches it as a
 * child of the activity's content view, and hide() detaches it again. On each draw it paints the
 * shade on an offscreen layer and then erases a rectangle or circle over the target, so the screen
 * below shows through the hole. The target's position is looked up at draw time in window
 * coordinates and converted to this view's own coordinates.
 */
package com.renvoto.antlink.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renvoto.antlink.R;

/**
 * First-run coach mark: a shade over the whole activity with a hole over the target view, the
 * tip of the current step and a next button. The hole is worked out at draw time, so the target
 * may still be unlaid when show() is called from onCreate.
 */
public class GuideView extends FrameLayout {

    /**
     * Shape of the hole cut over the target.
     */
    public enum MyShape {
        CIRCULAR, RECTANGULAR
    }

    public interface OnClickCallback {
        void onClickedGuideView();
    }

    private View targetView;
    /**
     * Circle unless the builder picks a rectangle.
     */
    private MyShape shape = MyShape.CIRCULAR;
    /**
     * Only used for circles: chooses between a radius that reaches the target's corners and one of
     * half its longer side.
     */
    private boolean contain;
    /**
     * Defaults to 0, which is fully transparent, so a guide built without setBgColor shows no
     * shade.
     */
    private int bgColor;
    /**
     * The CLEAR mode sets the covered pixels of the layer to transparent, and that is what forms
     * the hole.
     */
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * A reused buffer for getLocationInWindow, so no array is allocated on each draw.
     */
    private final int[] location = new int[2];

    private GuideView(Context context) {
        super(context);
        // A ViewGroup skips onDraw by default; without this line neither the shade nor the hole is
        // drawn.
        setWillNotDraw(false);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // attachToRoot makes the layout's views children of this view, which lets the Builder find
        // guide_tip and guide_next with findViewById.
        LayoutInflater.from(context).inflate(R.layout.dialog_guide, this, true);
    }

    public void show() {
        // The context must be an Activity, or this cast throws. Showing a guide that is already
        // attached makes addView throw, because the view already has a parent.
        ViewGroup content = ((Activity) getContext()).findViewById(android.R.id.content);
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void hide() {
        // If the guide is not attached, hide does nothing.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // CLEAR must work on a separate layer so that it erases only the shade; restoreToCount
        // below composites the layer back onto the canvas.
        int save = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.drawColor(bgColor);
        // A target that has not been laid out yet has width 0, so only the shade is drawn.
        if (targetView != null && targetView.getWidth() > 0) {
            // Both positions are in window coordinates; subtracting this view's origin gives the
            // target's offset inside the guide. Example: guide at window y 75 and target at (40,
            // 300) puts the hole at (40, 225).
            getLocationInWindow(location);
            int ox = location[0];
            int oy = location[1];
            targetView.getLocationInWindow(location);
            float left = location[0] - ox;
            float top = location[1] - oy;
            float w = targetView.getWidth();
            float h = targetView.getHeight();
            if (shape == MyShape.RECTANGULAR) {
                canvas.drawRect(left, top, left + w, top + h, clearPaint);
            } else {
                // contain: the circle takes in the target's corners, otherwise it spans its longer side.
                float r = contain ? (float) Math.hypot(w, h) / 2 : Math.max(w, h) / 2;
                // A target of 80 by 60 gives r 50 with contain and 40 without, centred at
                // (left+40, top+30).
                canvas.drawCircle(left + w / 2, top + h / 2, r, clearPaint);
            }
        }
        canvas.restoreToCount(save);
    }

    /**
     * Every setter writes into the single GuideView made in the constructor, and build returns
     * that same instance.
     */
    public static class Builder {
        private final GuideView guideView;

        private Builder(Context context) {
            guideView = new GuideView(context);
        }

        public static Builder newInstance(Context context) {
            return new Builder(context);
        }

        public Builder setTargetView(View target) {
            guideView.targetView = target;
            return this;
        }

        public Builder setShape(MyShape shape) {
            guideView.shape = shape;
            return this;
        }

        public Builder setContain(boolean contain) {
            guideView.contain = contain;
            return this;
        }

        public Builder setBgColor(int color) {
            guideView.bgColor = color;
            return this;
        }

        /**
         * Step 1..5, the index into the guide_tips array.
         */
        public Builder setTipIndex(int index) {
            // The index counts from 1; 0, or a value past the length of the array, throws
            // ArrayIndexOutOfBoundsException.
            String[] tips = guideView.getResources().getStringArray(R.array.guide_tips);
            ((TextView) guideView.findViewById(R.id.guide_tip)).setText(tips[index - 1]);
            return this;
        }

        /**
         * A tap anywhere on the shade.
         */
        public Builder setOnclickListener(final OnClickCallback callback) {
            // Setting a click listener makes the guide clickable, so it takes the taps on the
            // shade.
            guideView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onClickedGuideView();
                }
            });
            return this;
        }

        public Builder setOnNextclickListener(final OnClickCallback callback) {
            // A tap on the next button goes to this callback, not to the shade's listener.
            guideView.findViewById(R.id.guide_next).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onClickedGuideView();
                }
            });
            return this;
        }

        public GuideView build() {
            return guideView;
        }
    }
}
