/*
 * A settings-row widget that inflates a fixed layout with a left icon, a title, a tip, a right
 * value text, a right icon or custom right view, a divider line and an optional expandable seek
 * bar or roller. The constructor only reads XML attributes into fields. onFinishInflate then finds
 * the child views, applies those values and wires the click listeners, so the fields must be
 * filled before it runs. Both icons draw from two-entry resource pairs indexed by one shared
 * state, _rightValue, which icon clicks, setLeftImage, setRightImage and toggleExtraView all
 * rewrite. Seek bar and roller changes are echoed into the right value text.
 */
package com.xm.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.a.b;
import com.xm.ui.widget.rollerradiogroup.RollerRadioGroup;

import xm.com.xmuilibrary.R;

/**
 * 自定义控件，布局：
 * 1. 左边图标：{@link R.id#icon}
 * 2. 标题：{@link R.id#tv}
 * 3. 副文本（提示文字）：{@link R.id#tv_tip}
 * 4. 右边的文本/值：{@link R.id#tv_right}
 * 5. 分割线：{@link R.id#line1}
 *
 * @param <T> 右边扩展视图
 */
public class ListSelectItem<T extends android.view.View> extends LinearLayout {

    /**
     * Holds the layout inflated from the RightExtraViewLayout attribute; it is made visible only
     * when that attribute is set.
     */
    private FrameLayout rightExtraViewLayout;
    private View mLine1;
    private View mLine2;
    /**
     * First child of rightExtraViewLayout after inflation, cast unchecked to T; stays null when no
     * extra layout is given.
     */
    private T rightExView;
    private ImageView _imageLeft = null;

    private ImageView _imageRight = null;

    /**
     * Background resources for state 0 and state 1 of each icon; an entry is 0 when its attribute
     * is absent.
     */
    private int[] _imgLeftId = new int[2];
    private int[] _imgRightId = new int[2];

    /**
     * Shared 0/1 state for both icons. It indexes _imgLeftId and _imgRightId, so any other value
     * throws ArrayIndexOutOfBoundsException when it is applied.
     */
    private int _rightValue;

    private String _text;
    private int _textColor;
    private float _textSize;

    private String _tip;
    private int _tipColor;
    private float _tipSize;

    private String _right;
    private int _rightColor;
    private float _rightSize;

    private int _lineColor;
    private float _lineMargin;

    /**
     * Gates both icon click handlers; while false, clicks neither change the state nor reach the
     * listeners.
     */
    private Boolean mEnableFlag = true;

    private LinearLayout leftContent;
    /**
     * 0 for none, or EXTRA_MODE_SEEKBAR or EXTRA_MODE_ROLLER; decides whether the extra stub is
     * inflated at all.
     */
    private int extraMode = 0;
    private ViewStub extraViewStub;
    /**
     * These are found only after the stub is inflated, so they stay null unless extraMode is 1 or
     * 2.
     */
    private FrameLayout extraFrame;
    private SeekBar extraSeekbar;
    private RollerRadioGroup extraRoller;

    public ListSelectItem(Context context) {
        this(context, null);
    }

    public ListSelectItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListSelectItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout is attached before the attributes are read so that the fallback colors below
        // can be taken from its text views.
        LayoutInflater
                .from(context)
                .inflate(R.layout.list_select_item, this, true);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ListSelectItem);

        _imgLeftId[0] = array.getResourceId(R.styleable.ListSelectItem_ImageLeft1, 0);
        _imgLeftId[1] = array.getResourceId(R.styleable.ListSelectItem_ImageLeft2, 0);
        _imgRightId[0] = array.getResourceId(R.styleable.ListSelectItem_ImageRight1, 0);
        _imgRightId[1] = array.getResourceId(R.styleable.ListSelectItem_ImageRight2, 0);
        _rightValue = array.getInt(R.styleable.ListSelectItem_IconValue, 0);

        _text = array.getString(R.styleable.ListSelectItem_Title);
        // An absent colour keeps the layout's text colour rather than transparent 0.
        _textColor = array.getColor(R.styleable.ListSelectItem_ItemTitleColor, ((TextView) findViewById(R.id.tv)).getCurrentTextColor());
        // Sizes come back as pixel dimensions; all three text sizes are later applied with
        // COMPLEX_UNIT_PX, so the attribute's unit is resolved here.
        _textSize = array.getDimension(R.styleable.ListSelectItem_ItemTitleSize, b.a(context, TITLE_TEXT_DEFAULT_SIZE));
        _tipColor = array.getColor(R.styleable.ListSelectItem_ItemTipColor, ((TextView) findViewById(R.id.tv_tip)).getCurrentTextColor());
        _tip = array.getString(R.styleable.ListSelectItem_Tip);
        _tipSize = array.getDimension(R.styleable.ListSelectItem_ItemTipSize, b.a(context, TIP_TEXT_DEFAULT_SIZE));

        _right = array.getString(R.styleable.ListSelectItem_Cap);
        _rightColor = array.getColor(R.styleable.ListSelectItem_CapColor, ((TextView) findViewById(R.id.tv_right)).getCurrentTextColor());
        _rightSize = array.getDimension(R.styleable.ListSelectItem_CapSize, b.a(context, RIGHT_TEXT_DEFAULT_SIZE));
        // A line color of 0 stands for no attribute, and onFinishInflate then leaves the divider's
        // own background.
        _lineColor = array.getColor(R.styleable.ListSelectItem_LineColor, 0);
        _lineMargin = array.getDimension(R.styleable.ListSelectItem_LineMargin, 0);

        extraMode = array.getInt(R.styleable.ListSelectItem_ExtraMode, 0);
        // The default left inset is 8 dp, e.g. 16 px on a screen with density 2.0.
        leftMargin = array.getDimension(R.styleable.ListSelectItem_leftMargin, dp2px(8));

        rightExViewId = array.getResourceId(R.styleable.ListSelectItem_RightExtraViewLayout, 0);
        rightClickable = array.getBoolean(R.styleable.ListSelectItem_RightClickable, true);

        // A size of 0 means unset; the size setters apply width and height only when both are
        // non-zero.
        rightImgWidth = array.getDimension(R.styleable.ListSelectItem_ImageRightWidth, 0);
        rightImgHeight = array.getDimension(R.styleable.ListSelectItem_ImageRightHeight, 0);
        leftImgWidth = array.getDimension(R.styleable.ListSelectItem_ImageLeftWidth, 0);
        leftImgHeight = array.getDimension(R.styleable.ListSelectItem_ImageLeftHeight, 0);
        array.recycle();
    }

    /**
     * Converts dp to whole pixels by truncation, e.g. 15 dp at density 1.5 gives 22.5, which
     * becomes 22.
     */
    private int dp2px(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Must run after the stub is inflated, because it uses extraSeekbar and extraRoller. In seek
     * bar mode the listener is added only if isShowSeekBarResult is true at that moment.
     */
    private void setupExtraView() {
        if (extraMode == EXTRA_MODE_SEEKBAR) {
            if (isShowSeekBarResult) {
                extraSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        TextView textView = findViewById(R.id.tv_right);
                        if (textView != null) {
                            // Shows the raw progress as text, e.g. progress 37 becomes "37", and
                            // reveals the right text even when no Cap was set.
                            textView.setText(progress + "");
                            textView.setVisibility(VISIBLE);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
            }
        } else if (extraMode == EXTRA_MODE_ROLLER) {
            extraRoller.setOnRollerListener(new RollerRadioGroup.OnRollerListener() {
                @Override
                public void onItemSelected(RollerRadioGroup radioGroup, int index, int checkedId) {
                    // The roller's data entry at the chosen index is cast to String, so a
                    // non-String entry throws ClassCastException here.
                    String s = (String) radioGroup.getData().get(index);
                    TextView textView = findViewById(R.id.tv_right);
                    if (textView != null) {
                        textView.setText(s + "");
                        textView.setVisibility(VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Resource id of a layout to inflate into the right-side frame; 0 means none, and the right
     * icon stays.
     */
    private int rightExViewId;
    /**
     * When false, the right icon gets no click handler and is made non-clickable.
     */
    private boolean rightClickable;
    private float rightImgWidth;
    private float rightImgHeight;
    private float leftImgWidth;
    private float leftImgHeight;
    private float leftMargin;

    /**
     * Throws unless extraMode is the roller mode, since the roller exists only after the stub was
     * inflated for that mode; the seek bar getter below follows the same rule.
     */
    public RollerRadioGroup getExtraRoller() {
        if(extraMode != EXTRA_MODE_ROLLER)
            throw new RuntimeException("extraMode = " + extraMode + "，不应该获取ExtraRoller");
        return extraRoller;
    }

    public SeekBar getExtraSeekbar() {
        if(extraMode != EXTRA_MODE_SEEKBAR)
            throw new RuntimeException("extraMode = " + extraMode + " ，不应该获取ExtraSeekbar");
        return extraSeekbar;
    }

    public ImageView getImageLeft() {
        return _imageLeft;
    }

    public T getRightExtraView() {
        return rightExView;
    }

    /**
     * Reads whatever is displayed, which may come from Cap, setRightText, the seek bar or the
     * roller; returns null only if the view is absent.
     */
    public String getRightText() {
        TextView view = findViewById(R.id.tv_right);
        if (view != null) {
            return view.getText().toString();
        }
        return null;
    }

    /**
     * Current shared icon state, 0 or 1, as last set by an icon click, a setter or
     * toggleExtraView.
     */
    public int getRightValue() {
        return this._rightValue;
    }

    public View getRightView() {
        return findViewById(R.id.tv_right);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (extraMode == EXTRA_MODE_ROLLER || extraMode == EXTRA_MODE_SEEKBAR) {
            extraViewStub = findViewById(R.id.extra_view_stub);
            // One stub holds both the seek bar and the roller; only the one that matches extraMode
            // stays visible.
            extraViewStub.inflate();
            extraFrame = findViewById(R.id.extra_content);
            extraSeekbar = findViewById(R.id.extra_seekbar);
            extraRoller = findViewById(R.id.extra_roller);
            extraSeekbar.setVisibility(extraMode == EXTRA_MODE_SEEKBAR ? VISIBLE : GONE);
            extraRoller.setVisibility(extraMode == EXTRA_MODE_ROLLER ? VISIBLE : GONE);
            setupExtraView();
        }

        leftContent = findViewById(R.id.left_content);
        MarginLayoutParams params = (MarginLayoutParams) leftContent.getLayoutParams();
        params.leftMargin = (int) leftMargin;

        _imageLeft = findViewById(R.id.icon);
        if (_imageLeft != null) {
            // Both icons start from the same state index, e.g. IconValue 1 shows ImageLeft2 and
            // ImageRight2.
            _imageLeft.setBackgroundResource(this._imgLeftId[_rightValue]);
        }
        _imageRight = findViewById(R.id.icon2);
        if (_imageRight != null) {
            _imageRight.setBackgroundResource(this._imgRightId[_rightValue]);
        }
        _imageRight.setClickable(rightClickable);

        rightExtraViewLayout = findViewById(R.id.right_ex_view_layout);
        // A custom right view replaces the right icon on screen: the icon is hidden but still
        // exists and still takes state changes.
        if (rightExViewId != 0) {
            LayoutInflater.from(getContext()).inflate(rightExViewId, rightExtraViewLayout, true);
            rightExView = (T) rightExtraViewLayout.getChildAt(0);
            rightExtraViewLayout.setVisibility(View.VISIBLE);
            _imageRight.setVisibility(View.GONE);
        }

        TextView tvTitle = findViewById(R.id.tv);
        // Color and size are applied only together with a title, so without a Title attribute the
        // layout's own styling stays.
        if (this._text != null && tvTitle != null) {
            tvTitle.setText(_text);
            tvTitle.setTextColor(_textColor);
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, _textSize);
        }

        TextView tvTip = findViewById(R.id.tv_tip);
        if (this._tip != null && tvTip != null) {
            tvTip.setVisibility(View.VISIBLE);
            tvTip.setText(_tip);
            tvTip.setTextColor(_tipColor);
            tvTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, _tipSize);
        }
        TextView tvRight = findViewById(R.id.tv_right);
        // Without a Cap the right text starts hidden; setRightText or the extra views reveal it
        // later.
        if (this._right != null && tvRight != null) {
            tvRight.setText(_right);
            tvRight.setTextColor(_rightColor);
            tvRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, _rightSize);
        }
        else {
            tvRight.setVisibility(GONE);
        }
        mLine1 = findViewById(R.id.line1);
        // The same margin is applied to both sides of the divider, e.g. LineMargin 16 px insets it
        // 16 px on the left and on the right.
        if (this._lineColor != 0 && mLine1 != null) {
            mLine1.setBackgroundColor(_lineColor);
        }
        if (this._lineMargin != 0 && mLine1 != null) {
            ((ViewGroup.MarginLayoutParams) (mLine1.getLayoutParams())).leftMargin = (int) this._lineMargin;
            ((ViewGroup.MarginLayoutParams) (mLine1.getLayoutParams())).rightMargin = (int) this._lineMargin;
        }

        _imageLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEnableFlag) {
                    // Flips the shared state, e.g. 1 to 0, and redraws only the left icon; the
                    // right icon keeps its drawable until something redraws it.
                    _rightValue = (_rightValue == 0) ? 1 : 0;
                    _imageLeft.setBackgroundResource(_imgLeftId[_rightValue]);
                    if (mOnLeftImageClickListener != null) {
                        mOnLeftImageClickListener.onClick(ListSelectItem.this, v);
                    }
                }
            }
        });

        if (rightClickable) {
            _imageRight.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mEnableFlag) {
                        _rightValue = (_rightValue == 0) ? 1 : 0;
                        _imageRight.setBackgroundResource(_imgRightId[_rightValue]);
                        // After the flip, a new state of 0 hides the extra frame and 1 shows it.
                        // For example, 0 flips to 1, then toggleExtraView(false) shows the frame
                        // and keeps 1.
                        toggleExtraView(_rightValue == 0);
                        if (mOnRightImageClickListener != null) {
                            mOnRightImageClickListener.onClick(ListSelectItem.this, v);
                        }
                    }
                }
            });
        }
        // The sizes are applied last, once both icons have been found.
        setRightImageWidthHeight(rightImgWidth, rightImgHeight);
        setLeftImagWidthHeight(leftImgWidth, leftImgHeight);
    }

    /**
     * Read only once, in setupExtraView during onFinishInflate, so later calls to
     * setShowSeekBarResult do not add or remove the seek bar listener.
     */
    private boolean isShowSeekBarResult = true;

    /**
     * Changes no view's enabled state; it only gates the two icon click handlers.
     */
    public void setCheckBoxEnable(Boolean enableFlag) {
        mEnableFlag = enableFlag;
    }

    /**
     * 设置所有控件的启用状态
     */
    @Override
    public void setEnabled(boolean enabled) {
        _imageRight = findViewById(R.id.icon2);
        _imageRight.setEnabled(enabled);

        _imageLeft = findViewById(R.id.icon);
        _imageLeft.setEnabled(enabled);

        TextView title = findViewById(R.id.tv);
        title.setEnabled(enabled);
        if (title != null) {
            // Enabled colors come from the values stored at construction, so a color set later
            // through setTitleColor or setRightTextColor is replaced on the next call; disabled
            // text uses line_color.
            title.setTextColor(enabled ? _textColor : getResources().getColor(R.color.line_color));
        }
        TextView tvTip = findViewById(R.id.tv_tip);
        tvTip.setEnabled(enabled);
        if (tvTip != null) {
            tvTip.setTextColor(enabled ? _tipColor : getResources().getColor(R.color.line_color));
        }
        TextView value = findViewById(R.id.tv_right);
        value.setEnabled(enabled);
        if (value != null) {
            value.setTextColor(enabled ? _rightColor : getResources().getColor(R.color.line_color));
        }
        if (rightExView != null) {
            rightExView.setEnabled(enabled);
        }
        super.setEnabled(enabled);
    }

    public void setLeftImagWidthHeight(float leftImgWidth, float leftImgHeight) {
        this.leftImgWidth = leftImgWidth;
        this.leftImgHeight = leftImgHeight;
        // Both sizes must be non-zero, and the float pixel values are truncated, e.g. 24.8 becomes
        // 24.
        if (this.leftImgWidth != 0 && this.leftImgHeight != 0) {
            ViewGroup.LayoutParams layoutParams = _imageLeft.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = (int) this.leftImgWidth;
                layoutParams.height = (int) this.leftImgHeight;
            }
        }
    }

    /**
     * state must be 0 or 1. It also sets the shared state, so the right icon's next toggle starts
     * from it.
     */
    public void setLeftImage(int state) {
        this._rightValue = state;
        this._imageLeft.setBackgroundResource(this._imgLeftId[state]);
    }

    public void setOnLeftClick(OnLeftImageClickListener listener) {
        mOnLeftImageClickListener = listener;
    }

    public void setOnRightClick(OnRightImageClickListener listener) {
        mOnRightImageClickListener = listener;
    }

    /**
     * Follows the same rule as setLeftImage: state must be 0 or 1, and it also becomes the left
     * icon's starting state.
     */
    public void setRightImage(int state) {
        this._rightValue = state;
        this._imageRight.setBackgroundResource(this._imgRightId[state]);
    }

    /**
     * Sets the image content, which is drawn over the state background rather than replacing it.
     */
    public void setRightImage(Bitmap bitmap) {
        this._imageRight.setImageBitmap(bitmap);
    }

    public void setRightImageWidthHeight(float rightImgWidth, float rightImgHeight) {
        this.rightImgWidth = rightImgWidth;
        this.rightImgHeight = rightImgHeight;
        if (this.rightImgWidth != 0 && this.rightImgHeight != 0) {
            ViewGroup.LayoutParams layoutParams = _imageRight.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = (int) this.rightImgWidth;
                layoutParams.height = (int) this.rightImgHeight;
            }
        }
    }

    /**
     * A null text is ignored and the current text stays. A text shows the right value view, which
     * is hidden while an item has no Cap.
     */
    public void setRightText(String text) {
        TextView textView = findViewById(R.id.tv_right);
        if (text != null && textView != null) {
            textView.setText(text);
            textView.setVisibility(VISIBLE);
        }
    }

    /**
     * Lasts only until setEnabled, which writes the stored Cap color back.
     */
    public void setRightTextColor(int color) {
        TextView value = findViewById(R.id.tv_right);
        value.setTextColor(color);
    }

    public void setShowSeekBarResult(boolean showSeekBarResult) {
        isShowSeekBarResult = showSeekBarResult;
    }

    /**
     * Every call reapplies the stored tip color and size; null hides the tip instead of clearing
     * its text.
     */
    public void setTip(String text) {
        TextView tv = findViewById(R.id.tv_tip);
        if (text != null) {
            tv.setVisibility(View.VISIBLE);
            tv.setTextColor(_tipColor);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, _tipSize);
            tv.setText(text);
        } else {
            tv.setVisibility(GONE);
        }
    }

    /**
     * Null leaves the title unchanged; color and size are never touched here.
     */
    public void setTitle(String Title) {
        if (Title != null) {
            ((TextView) findViewById(R.id.tv)).setText(Title);
        }
    }

    public void setTitleColor(int color) {
        TextView tvTitle = findViewById(R.id.tv);
        tvTitle.setTextColor(color);
    }

    /**
     * Flips based on the frame's visibility, not on _rightValue: a visible frame becomes hidden
     * with state 0, and a hidden one becomes shown with state 1. Does nothing in mode 0, where
     * extraFrame is null.
     */
    public void toggleExtraView() {
        if (extraMode == EXTRA_MODE_ROLLER || extraMode == EXTRA_MODE_SEEKBAR) {
            boolean expandFlag =  extraFrame.getVisibility() == VISIBLE;
            extraFrame.setVisibility(expandFlag ? GONE : VISIBLE);
            _rightValue = expandFlag ? 0 : 1;
            _imageRight.setBackgroundResource(_imgRightId[_rightValue]);
        }
    }

    /**
     * true hides the frame and sets state 0; false shows it and sets state 1. Only the right icon
     * is redrawn.
     */
    public void toggleExtraView(boolean isExpand) {
        if (extraMode == EXTRA_MODE_ROLLER || extraMode == EXTRA_MODE_SEEKBAR) {
            extraFrame.setVisibility(isExpand ? GONE : VISIBLE);
            _rightValue = isExpand ? 0 : 1;
            _imageRight.setBackgroundResource(_imgRightId[_rightValue]);
        }
    }

    private OnRightImageClickListener mOnRightImageClickListener;

    private OnLeftImageClickListener mOnLeftImageClickListener;

    /**
     * These match the ExtraMode attribute values, where 0 means no extra view.
     */
    private static final int EXTRA_MODE_SEEKBAR = 1;

    private static final int EXTRA_MODE_ROLLER = 2;

    /**
     * Fallback text sizes used when the size attributes are absent.
     */
    private static final float RIGHT_TEXT_DEFAULT_SIZE = 14;

    private static final float TIP_TEXT_DEFAULT_SIZE = 12;

    private static final float TITLE_TEXT_DEFAULT_SIZE = 14;

    /**
     * Called after the shared state has flipped and the left icon has redrawn, and only while
     * mEnableFlag is true; view is this item and v is the icon.
     */
    public interface OnLeftImageClickListener {
        void onClick(ListSelectItem view, View v);
    }

    /**
     * Called only when RightClickable is true and mEnableFlag is true, after the state flip and
     * the extra view toggle.
     */
    public interface OnRightImageClickListener {
        void onClick(ListSelectItem view, View v);
    }
}
