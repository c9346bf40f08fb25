/*
 * Draws an icon-and-label button whose look comes from one of two attribute-given pairs: the
 * normal and selected image, and the normal and selected text colour. btnValue picks which pair
 * shows when the button is at rest. Pressing always shows the selected pair. Releasing or
 * cancelling returns to the btnValue pair, and a release after at most eight move events calls the
 * listener with mPosition. The constructor only reads attributes, onFinishInflate then finds the
 * child views and applies them, and setValue needs those views to exist.
 */
package com.xm.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.a.b;

import xm.com.xmuilibrary.R;

public class ButtonTouch extends LinearLayout {

    private OnTabClickListener mOnTabClickListener;
    private LinearLayout mLayout;
    private ImageView mImage = null;
    private TextView mText = null;
    private ImageView mRedTip = null;
    private static final float TEXT_DEFAULT_SIZE = 12f;
    /**
     * Returned unchanged to the listener so one listener can tell several buttons apart.
     */
    private int mPosition;

    /**
     * Index 0 holds the normal look and index 1 the selected look, for both imageIds and
     * textColors.
     */
    private int[] imageIds = new int[2];
    private int[] textColors = new int[2];
    /**
     * Used directly as an index into both two-entry arrays, so any value other than 0 or 1 throws.
     */
    private int btnValue = 0;// 0 - 1

    private float textSize;
    private String text;
    private int maxLines;

    /**
     * Counts move events, not distance, since the last press; the ninth move marks the gesture as
     * a drag.
     */
    private int mMoveTimes;
    private boolean mIsIntercept;

    public ButtonTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing this as root attaches the children at once, so the findViewById calls below
        // already find btn_tv.
        inflater.inflate(R.layout.bottom_touch_btn, this);

        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.ButtonTouch);
        btnValue = typedArray.getInteger(R.styleable.ButtonTouch_BtValue, 0);
        imageIds[0] = typedArray.getResourceId(R.styleable.ButtonTouch_BtImageNormalBg,
                0);
        imageIds[1] = typedArray.getResourceId(
                R.styleable.ButtonTouch_BtImageSelectedBg, 0);
        // An absent colour keeps the layout's text colour rather than transparent 0.
        textColors[0] = typedArray.getColor(
                R.styleable.ButtonTouch_BtTextNormalColor, ((TextView) findViewById(R.id.btn_tv)).getCurrentTextColor());
        textColors[1] = typedArray.getColor(
                R.styleable.ButtonTouch_BtTextSelectedColor, ((TextView) findViewById(R.id.btn_tv)).getCurrentTextColor());

        this.textSize = typedArray.getDimension(
                R.styleable.ButtonTouch_BtTextSize, b.a(context,TEXT_DEFAULT_SIZE));
        text = typedArray.getString(R.styleable.ButtonTouch_BtText);
        // With no BtMaxLines attribute the label has no line limit.
        maxLines = typedArray.getInt(R.styleable.ButtonTouch_BtMaxLines,
                Integer.MAX_VALUE);

        typedArray.recycle();

    }

    public int getValue() {
        return btnValue;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mLayout = findViewById(R.id.ll);
        mImage = findViewById(R.id.btn_iv);
        mText = findViewById(R.id.btn_tv);
        mRedTip = findViewById(R.id.red_tip);

        // The label is styled only when BtText is given; otherwise the layout's own text and
        // colour stay as they are.
        if (text != null) {
            mText.setText(text);
            mText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    textSize);
            mText.setTextColor(textColors[btnValue]);
            mText.setMaxLines(maxLines);
            mText.setEllipsize(TextUtils.TruncateAt.END);
        }
        // A missing image attribute yields id 0, and setBackgroundResource(0) clears the
        // background.
        mImage.setBackgroundResource(imageIds[btnValue]);

        mLayout.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                System.out.println("event.getAction()--" + event.getAction());
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mIsIntercept = false;
                        mMoveTimes = 0;
                        // Pressing shows the selected pair even when btnValue is 0, which gives
                        // visible feedback on touch.
                        mImage.setBackgroundResource(imageIds[1]);
                        mText.setTextColor(textColors[1]);

                        break;
                    case MotionEvent.ACTION_MOVE:
                        mMoveTimes++;
                        if (mMoveTimes > 8) {
                            mIsIntercept = true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // UP and CANCEL restore the look of the current btnValue.
                        mImage.setBackgroundResource(imageIds[btnValue]);
                        mText.setTextColor(textColors[btnValue]);

                        // The click does not change btnValue, so the caller must call setValue to
                        // keep the selected look after release.
                        if (mOnTabClickListener != null && !mIsIntercept) {
                            mOnTabClickListener.onTabClick(v, mPosition);
                        }

                        break;
                    case MotionEvent.ACTION_CANCEL:
                        mImage.setBackgroundResource(imageIds[btnValue]);
                        mText.setTextColor(textColors[btnValue]);
                        break;
                    default:
                        break;
                }
                // Consuming every event, including DOWN, is what keeps the later MOVE and UP
                // events coming to this listener.
                return true;
            }
        });

    }

    public void setOnClick(OnTabClickListener listener) {
        mOnTabClickListener = listener;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    public void setShowRightTopRedTip(boolean isNeedShow) {
        // Before onFinishInflate mRedTip is null, so the call does nothing then.
        if (mRedTip != null) {
            mRedTip.setVisibility(isNeedShow ? View.VISIBLE : View.GONE);
        }
    }

    public interface OnTabClickListener {
        void onTabClick(View v, int position);
    }

    /**
     * Unlike onFinishInflate, this always sets the text colour, even without BtText, and throws
     * NullPointerException if called before the child views are found.
     */
    public void setValue(int value) {
        this.btnValue = value;
        mText.setTextColor(textColors[btnValue]);
        mImage.setBackgroundResource(imageIds[btnValue]);
    }

}
