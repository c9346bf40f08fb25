/*
 * A title bar view that inflates its own layout, reads its XML attributes in the constructor, and
 * applies them to its child views once inflation finishes. onFinishInflate looks up the children,
 * sets the title, left and right text and icons, and hooks up click handlers. It can also inflate
 * an extra layout into a right-side container. Each icon toggles between a normal and a selected
 * image on every click before it calls the listener for its side. Most setters use the child views
 * directly, so they only work after onFinishInflate has run. T is the type that the extra layout's
 * first child is cast to.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.a.b;

import xm.com.xmuilibrary.R;

/**
 * 泛型 类型 主要是 默认右侧展示 view
 * @param <T>
 */
public class XTitleBar<T> extends RelativeLayout {

    /**
     * initView fills these child views at the start of onFinishInflate. They stay null until then.
     */
    private TextView mTitle;
    private TextView mLeftTv;
    private ImageView mLeftIv;
    private TextView mRightTv;
    private ImageView mRightIv;
    private ImageView mSecondRightIv;

    private RelativeLayout rl;

    /**
     * One listener per side. The left icon and the left text share mOnLeftClick, and both right
     * views share mOnRightClick, so setting one replaces the other.
     */
    private OnLeftClickListener mOnLeftClick;
    private OnRightClickListener mOnRightClick;
    private OnSecondRightClickListener mOnSecondRightClick;

    private String _titleText;
    private int _titleColor = 0;
    private float _titleSize = 0;

    private String _leftText;
    /**
     * Two-entry arrays: index 0 holds the normal image and index 1 the selected image. A 0 entry
     * means the attribute was not given.
     */
    private int _leftImageID[] = new int[2];
    private int _leftTextColor = 0;
    private float _leftTextSize = 0;

    private String _rightText;
    private int _rightImageID[] = new int[2];
    private int _secondRightImageID[] = new int[2];
    private int _rightTextColor = 0;
    private float _rightTextSize = 0;
    private int _btnValue = 0;
    private int _rightBtnValue = 0;
    private int _secondRightBtnValue = 0;

    private int _rightTextMaxEms = 10;
    private boolean _rightTextSingleLine = false;
    private String _rightTextEllipsize;

    /**
     * 0 counts as no background, so a colour of fully transparent 0 is never applied either.
     */
    private int _bgColor = 0;

    /**
     * Layout resource for the right-side extra view, or 0 when none is set.
     */
    private int rightExViewId ;
    private FrameLayout rightExtraViewLayout ;
    /**
     * First child of the inflated extra layout, cast unchecked to T. It stays null when
     * rightExViewId is 0.
     */
    private T rightExView ;


    /**
     * The layout is inflated before the attributes are read because the default colours come from
     * the inflated TextViews' current text colours.
     */
    public XTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.item_title_bar, this, true);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.XTitleBar);
        _titleText = a.getString(R.styleable.XTitleBar_TitleText);
        // An absent colour keeps the layout's text colour rather than transparent 0.
        _titleColor = a.getColor(R.styleable.XTitleBar_TitleTextColor, ((TextView) findViewById(R.id.title)).getCurrentTextColor());
        // getDimension returns pixels, and onFinishInflate applies the size with COMPLEX_UNIT_PX
        // so it is not scaled a second time.
        _titleSize = a.getDimension(R.styleable.XTitleBar_TitleTextSize, b.a(context, 18));

        // Index into the two-entry image arrays: 0 picks the _Nor image, 1 the _Sel image. Any
        // other value throws ArrayIndexOutOfBoundsException wherever it is used as an index.
        // Each icon keeps its own index, all starting from ImageValue.
        _btnValue = a.getInteger(R.styleable.XTitleBar_ImageValue, 0);
        _rightBtnValue = a.getInteger(R.styleable.XTitleBar_ImageValue, 0);
        _secondRightBtnValue = a.getInteger(R.styleable.XTitleBar_ImageValue, 0);
        // getResourceId returns 0 for a missing attribute. onFinishInflate checks only index 0, so
        // a selected image without a normal one is never shown.
        _leftImageID[0] = a.getResourceId(R.styleable.XTitleBar_LeftBtn_Nor, 0);
        _leftImageID[1] = a.getResourceId(R.styleable.XTitleBar_LeftBtn_Sel, 0);
        _leftText = a.getString(R.styleable.XTitleBar_LeftText);
        _leftTextColor = a.getColor(R.styleable.XTitleBar_LeftTextColor, ((TextView) findViewById(R.id.left_tv)).getCurrentTextColor());
        _leftTextSize = a.getDimension(R.styleable.XTitleBar_LeftTextSize, b.a(context, 18));
        _rightImageID[0] = a.getResourceId(R.styleable.XTitleBar_RightBtn_Nor, 0);
        _rightImageID[1] = a.getResourceId(R.styleable.XTitleBar_RightBtn_Sel, 0);
        _secondRightImageID[0] = a.getResourceId(R.styleable.XTitleBar_SecondRightBtn_Nor, 0);
        _secondRightImageID[1] = a.getResourceId(R.styleable.XTitleBar_SecondRightBtn_Sel, 0);
        _rightText = a.getString(R.styleable.XTitleBar_RightText);
        _rightTextColor = a.getColor(R.styleable.XTitleBar_RightTextColor, ((TextView) findViewById(R.id.right_tv)).getCurrentTextColor());
        _rightTextSize = a.getDimension(R.styleable.XTitleBar_RightTextSize, b.a(context, 18));

        _rightTextMaxEms = a.getInt(R.styleable.XTitleBar_RightTextMaxEms, 10);
        _rightTextSingleLine = a.getBoolean(R.styleable.XTitleBar_RightTextSingleLine, false);
        _rightTextEllipsize = a.getString(R.styleable.XTitleBar_RightTextEllipsize);

        // Reads the standard android:background attribute through the XTitleBar styleable.
        _bgColor = a.getColor(R.styleable.XTitleBar_android_background, 0);

        rightExViewId = a.getResourceId(R.styleable.XTitleBar_TitleRightExtraViewLayout ,0) ; // 默认 0

        // Recycled only after every read; the TypedArray must not be touched after this.
        a.recycle();
    }

    /**
     * 初始化视图 ==  查找
     */
    private void initView() {
        // The lookups succeed because the constructor already inflated item_title_bar into this
        // view.
        rl = findViewById(R.id.item_title_bar);

        mLeftIv = findViewById(R.id.left_ib);
        mLeftTv = findViewById(R.id.left_tv);
        mTitle = findViewById(R.id.title);
        mRightIv = findViewById(R.id.right_ib);
        mRightTv = findViewById(R.id.right_tv);
        mSecondRightIv = findViewById(R.id.second_right_Iv);
    }


    public ImageView getLeftBtn() {
        return mLeftIv;
    }

    public ImageView getRightBtn() {
        return mRightIv;
    }

    public String getRightTitleText() {
        // Returns trimmed text, so " Save " comes back as "Save". getTitleText does not trim.
        return mRightTv.getText().toString().trim(); // trim 去空格
    }

    public ImageView getSecondRightBtn() {
        return mSecondRightIv;
    }


    /**
     * Returns the current image index, which flips on every click of the second right icon.
     */
    public int getSecondRightValue() {
        return _secondRightBtnValue;
    }

    public String getTitleText() {
        return mTitle.getText().toString();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();

        //title
        if (_titleText != null && mTitle != null) {
            mTitle.setText(_titleText);
            mTitle.setTextColor(_titleColor);
            mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, _titleSize);
        }

        //left
        if (_leftText != null) {
            // The left text view is made visible only when text is supplied.
            if (mLeftTv.getVisibility() != VISIBLE)
                mLeftTv.setVisibility(VISIBLE);
            mLeftTv.setText(_leftText);
            mLeftTv.setTextColor(_leftTextColor);
            mLeftTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, _leftTextSize);
        }
        if (_leftImageID[0] != 0 && mLeftIv != null) {
            // Icons are set as backgrounds, not image sources, here and in every later image
            // update.
            mLeftIv.setBackgroundResource(_leftImageID[_btnValue]);
        }

        //right
        if (_rightText != null) {
            mRightTv.setText(_rightText);
            mRightTv.setTextColor(_rightTextColor);
            mRightTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, _rightTextSize);
            mRightTv.setMaxEms(_rightTextMaxEms);
            // Truncation always uses END. With the default maxEms of 10, longer text is cut with
            // an ellipsis.
            mRightTv.setEllipsize(TextUtils.TruncateAt.END);
            mRightTv.setSingleLine(_rightTextSingleLine);
        }
        if (_rightImageID[0] != 0 && mRightIv != null) {
            mRightIv.setBackgroundResource(_rightImageID[_rightBtnValue]);
        }
        if (_secondRightImageID[0] != 0 && mSecondRightIv != null) {
            mSecondRightIv.setBackgroundResource(_secondRightImageID[_secondRightBtnValue]);
        }

        if (mLeftIv != null) {
            mLeftIv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The left icon flips its own index; the image is swapped before the listener
                    // runs.
                    _btnValue = (_btnValue == 0) ? 1 : 0;
                    mLeftIv.setBackgroundResource(_leftImageID[_btnValue]);

                    if (mOnLeftClick != null) {
                        mOnLeftClick.onLeftclick();
                    }
                }
            });
        }
        // Clicking the text calls the same left listener but leaves the icon index unchanged.
        if (mLeftTv != null) {
            mLeftTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnLeftClick != null) {
                        mOnLeftClick.onLeftclick();
                    }
                }
            });
        }

        if (mRightIv != null) {
            mRightIv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    _rightBtnValue = (_rightBtnValue == 0) ? 1 : 0;
                    mRightIv.setBackgroundResource(_rightImageID[_rightBtnValue]);
                    if (mOnRightClick != null) {
                        mOnRightClick.onRightClick();
                    }
                }
            });
        }

        if (mRightIv != null) {
            // Returning false leaves the touch unconsumed, so the click handler above still fires.
            mRightIv.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
        }

        if (mSecondRightIv != null) {
            mSecondRightIv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    _secondRightBtnValue = (_secondRightBtnValue == 0) ? 1 : 0;
                    mSecondRightIv.setBackgroundResource(_secondRightImageID[_secondRightBtnValue]);

                    if (mOnSecondRightClick != null) {
                        mOnSecondRightClick.onSecondRightClick();
                    }
                }
            });
        }

        if (mRightTv != null) {
            mRightTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnRightClick != null) {
                        mOnRightClick.onRightClick();
                    }
                }
            });
        }


        // Overrides any background set by the layout, but only for a non-zero colour.
        if (0 != _bgColor) {
            setBackgroundColor(_bgColor);
        }

        rightExtraViewLayout = findViewById(R.id.right_ex_view_layout);

        // attachToRoot is true, so the inflated layout is added to rightExtraViewLayout.
        // getChildAt(0) then takes the container's first child, and the container is shown only in
        // this case.
        if(0 != rightExViewId ){
            LayoutInflater.from(getContext()).inflate( rightExViewId ,rightExtraViewLayout, true);
            rightExView =  (T)rightExtraViewLayout.getChildAt(0);
            rightExtraViewLayout.setVisibility(VISIBLE);
        }

    }

    /**
     * The new pair is shown at the left icon's current _btnValue.
     */
    public void setLeftBtnResource(int norResId, int selResId) {
        // The null check lets this be called before onFinishInflate; the ids are then stored and
        // shown once inflation completes.
        this._leftImageID[0] = norResId;
        this._leftImageID[1] = selResId;
        if (mLeftIv != null) {
            mLeftIv.setBackgroundResource(_leftImageID[_btnValue]);
        }
    }

    public void setLeftBtnValue(int value) {
        // The value is used directly as an index, so it must be 0 or 1. Later clicks toggle from
        // it.
        this._btnValue = value;
        mLeftIv.setBackgroundResource(_leftImageID[_btnValue]);
    }

    public void setLeftClick(OnLeftClickListener listener) {
        // Same field as setLeftTvClick, so either method sets the listener for both the left icon
        // and the left text.
        mOnLeftClick = listener;
    }

    public void setLeftTitleText(String leftTitleText) {
        mLeftTv.setText(leftTitleText);
    }

    public void setLeftTvClick(OnLeftClickListener listener) {
        mOnLeftClick = listener;
    }

    public void setLeftVisible(int visibility) {
        // Affects only the left icon, not the left text.
        mLeftIv.setVisibility(visibility);
    }

    public void setRightBtnValue(int value) {
        _rightBtnValue = value;
        // Same 0-or-1 rule as setLeftBtnValue, for the right icon's pair.
        mRightIv.setBackgroundResource(_rightImageID[_rightBtnValue]);
    }

    public void setRightIvClick(OnRightClickListener listener) {
        mOnRightClick = listener;
    }

    public void setRightTitleText(String rightTitleText) {
        mRightTv.setText(rightTitleText);
    }

    public void setRightTvClick(OnRightClickListener listener) {
        mOnRightClick = listener;
    }

    public void setSecondRightIvVisible(int visibility) {
        // The second right icon is not in ViewName, so this is the only method that changes its
        // visibility.
        mSecondRightIv.setVisibility(visibility);
    }

    public void setSecondRightTvClick(OnSecondRightClickListener listener) {
        mOnSecondRightClick = listener;
    }

    public void setSecondRightValue(int value) {
        _secondRightBtnValue = value;
        // Same 0-or-1 rule, for the second right icon's pair.
        mSecondRightIv.setBackgroundResource(_secondRightImageID[_secondRightBtnValue]);
    }

    public void setTitleText(String titleText) {
        mTitle.setText(titleText);
    }

    /**
     * 设置  View 可视性
     * @param viewName
     * @param visibility
     */
    public void setViewVisibility(ViewName viewName , int visibility){
        // A null viewName does nothing.
        if(null != viewName){
            switch (viewName){
                case mLeftIv:
                    mLeftIv.setVisibility(visibility);
                    break;
                case mLeftTv:
                    mLeftTv.setVisibility(visibility);
                    break;
                case mTitle :
                    mTitle.setVisibility(visibility);
                    break;
                case mRightIv :
                    mRightIv.setVisibility(visibility);
                    break;
                case mRightTv :
                    mRightTv.setVisibility(visibility);
                    break;
            }

        }
    }

    /**
     * View 名称标识
     */
    public enum ViewName{
        /**
         * Names five of the six child views; the second right icon is not included.
         */
        mLeftIv , mLeftTv , mTitle,mRightIv ,mRightTv
    }

    /**
     * Called from a click on the left icon or the left text, after the icon's image has been
     * swapped.
     */
    public interface OnLeftClickListener {
        void onLeftclick();
    }

    /**
     * Called from a click on the right icon or the right text.
     */
    public interface OnRightClickListener {
        void onRightClick();
    }

    public interface OnSecondRightClickListener {
        void onSecondRightClick();
    }


}
