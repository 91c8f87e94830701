/*
 * Builds a title bar with a left icon-font text showing a back glyph by default, a centered
 * single-line title and a right text, all at a fixed height. init reads styled attributes for the
 * background color and height, falls back to the theme's action bar size, and moves the bar's
 * horizontal padding onto the left and right texts. Clicks reach the listener only after
 * setOnFlexibleClickListener and are told apart by the ids given to the two side texts. The
 * centered title can be swapped for any view, after which the title text view is gone.
 */
package com.bellebex.ultimatefram.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.view.textview.BadgeTextView;
import com.bellebex.ultimatefram.view.textview.CompatTextView;

/**
 * flexible bar
 *
 */
public class FlexibleBar extends RelativeLayout implements View.OnClickListener {
    /**
     * Horizontal padding in dp used when the bar has no left or right padding of its own.
     */
    private static final float DEFAULT_PADDING = 16.0F;
    private BadgeTextView tvRight;
    private BadgeTextView tvLeft;
    private CompatTextView tvTitle;
    /**
     * Height in pixels forced onto every setLayoutParams call.
     */
    private float mFlexHeight;

    /**
     * Replacement title view set by setCustomFlexTitle; null until then.
     */
    private View mCustomTitle;

    private OnFlexibleBarClickListener mFlexListener;//点击监听器

    public FlexibleBar(Context context) {
        this(context, null);
    }

    public FlexibleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlexibleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // A zero left or right padding becomes 16dp; the values move to the side texts and the
        // bar's own horizontal padding is cleared, so the texts reach the edges. Example:
        // paddingLeft 10px and paddingRight 30px give the left text 10 and 30, the right text 30
        // and 30.
        int padding = (int) (getPaddingLeft() == 0 ? ScreenInfo.dip2Px(DEFAULT_PADDING) : getPaddingLeft());//左边距
        int paddingRight = (int) (getPaddingRight() == 0 ? ScreenInfo.dip2Px(DEFAULT_PADDING) : getPaddingRight());//右边距
        setPadding(0, getPaddingTop(), 0, getPaddingBottom());
        Context con = this.getContext();
        TypedArray typed = con.obtainStyledAttributes(attrs, R.styleable.FlexibleBar);

        // A background set in XML wins; otherwise flexBackgroundColor, or the default color when
        // that attribute is absent.
        if (getBackground() == null) {
            setBackgroundColor(typed.getColor(R.styleable.FlexibleBar_flexBackgroundColor, getResources().getColor(R.color.c_18b4ed)));
        }

        // A missing or zero flexHeight falls back to the theme's actionBarSize, which reads as 0
        // when the theme does not define it.
        this.mFlexHeight = typed.getDimension(R.styleable.FlexibleBar_flexHeight, 0);
        if (mFlexHeight == 0) {
            TypedArray tta = con.obtainStyledAttributes(attrs, new int[]{android.R.attr.actionBarSize});
            this.mFlexHeight = tta.getDimension(0, 0);
            tta.recycle();
        }
        // Both typed arrays are recycled once their values are read.
        typed.recycle();

        tvLeft = new BadgeTextView(con);
        tvTitle = new CompatTextView(con);
        tvRight = new BadgeTextView(con);

        // These ids let onClick tell the side texts apart; the title gets no id and falls to the
        // default branch.
        tvLeft.setId(android.R.id.text1);
        tvRight.setId(android.R.id.text2);

        LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp2.addRule(CENTER_IN_PARENT);
        // Sizes here are in sp, the default unit of TextView.setTextSize.
        tvTitle.setTextSize(60);
        tvTitle.setLayoutParams(lp2);
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        tvTitle.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)}); //限定标题字数
        tvTitle.setSingleLine();
        tvTitle.setTextColor(getResources().getColorStateList(R.color.bg_selector_status_while));
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
        lp.addRule(CENTER_VERTICAL);
        lp.addRule(ALIGN_PARENT_LEFT);

        tvLeft.setTypeface(Typeface.createFromAsset(con.getAssets(), "ultimateIconfont/iconfont.ttf"));
        tvLeft.setTextSize(50);
        tvLeft.setTextColor(getResources().getColorStateList(R.color.bg_selector_status_while));
        tvLeft.setText(R.string.text_icon_back);
        // The left text's right inset takes the larger of the two paddings.
        tvLeft.setPadding(padding, 0, Math.max(padding, paddingRight),0);
        tvLeft.setLayoutParams(lp);
        tvLeft.setBadgeVisible(false);

        LayoutParams lp3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp3.addRule(CENTER_VERTICAL);
        lp3.addRule(ALIGN_PARENT_RIGHT);

        tvRight.setPadding(paddingRight, 0, Math.max(padding, paddingRight), 0);
        tvRight.setLayoutParams(lp3);
        tvRight.setTextSize(50);
        tvRight.setTextColor(getResources().getColorStateList(R.color.bg_selector_status_while));
        tvRight.setBadgeVisible(false);

        addView(tvLeft);
        addView(tvTitle);
        addView(tvRight);
    }

    /**
     * Clicks are wired only here, and tvTitle must still exist, so call this before
     * setCustomFlexTitle.
     */
    public void setOnFlexibleClickListener(OnFlexibleBarClickListener flexListener) {
        tvLeft.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        tvTitle.setOnClickListener(this);
        this.mFlexListener = flexListener;
    }

    @Override
    public void onClick(View v) {
        // Without a listener taps are ignored; any view other than the two side texts counts as
        // the title.
        if (mFlexListener != null) {
            switch (v.getId()) {
                case android.R.id.text1:
                    mFlexListener.onLeftClickListener();
                    break;
                case android.R.id.text2:
                    mFlexListener.onRightClickListener();
                    break;
                default:
                    mFlexListener.onTitleClickListener();
                    break;
            }
        }
    }

    /**
     * 设置顶部最中间TextView标题
     * 
     */
    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    /**
     * 设置顶部最中间TextView标题
     */
    public void setTitle(int title) {
        tvTitle.setText(title);
    }

    /**
     * 获取顶部最中间TextView,标题
     * 
     */
    public String getTitle() {
        // Needs the title text view, so it is only usable before setCustomFlexTitle.
        return tvTitle.getText().toString();
    }

    /**
     * 设置顶部最右边TextView文字
     * 
     */
    public void setRightText(String txt) {
        tvRight.setText(txt);
    }

    public void setRightText(int txt) {
        tvRight.setText(txt);
    }

    /**
     * 设置顶部最左边TextView文字
     * 
     */
    public void setLeftText(String txt) {
        tvLeft.setText(txt);
    }

    public void setLeftText(int txt) {
        tvLeft.setText(txt);
    }

    /**
     * 设置顶部最中间TextView字体大小
     * 
     */
    public void setTitleTextSize(float size) {
        tvTitle.setTextSize(size);
    }

    /**
     * 设置顶部最右边TextView字体大小
     * 
     */
    public void setRightTextSize(float size) {
        tvRight.setTextSize(size);
    }

    /**
     * 设置顶部最左边TextView设置字体大小
     * 
     */
    public void setLeftTextSize(float size) {
        tvLeft.setTextSize(size);
    }

    /**
     * Replaces the padding that init gave the left text.
     */
    public void setLeftPadding(int left,int top,int right,int bottom){
        tvLeft.setPadding(left,top,right,bottom);
    }

    /**
     * 获取顶部最中间TextView
     * 
     */
    public CompatTextView getTitleTextView() {
        return tvTitle;
    }

    /**
     * 获取顶部最右边TextView
     * 
     */
    public BadgeTextView getRightTextView() {
        return tvRight;
    }

    /**
     * 获取顶部最左边TextView
     * 
     */
    public BadgeTextView getLeftTextView() {
        return tvLeft;
    }

    /**
     * 设置顶部最右边TextView enable
     * 
     */
    public void setRightTextEnable(boolean enable) {
        tvRight.setEnabled(enable);
    }

    /**
     * 设置顶部最右边TextView visible
     * 
     */
    public void setRightTextVisible(int visible) {
        // Takes a View visibility constant such as View.GONE.
        tvRight.setVisibility(visible);
    }

    public void setLeftTextColor(int color){
        tvLeft.setTextColor(color);
    }

    public void setLeftTextColor(ColorStateList list){
        tvLeft.setTextColor(list);
    }


    public void setRightTextColor(int color){
        tvRight.setTextColor(color);
    }

    public void setRightTextColor(ColorStateList list){
        tvRight.setTextColor(list);
    }

    /**
     * 设置顶部最左边badge显示右上角叠加数量
     * 
     */
    public void setLeftBadgeCount(int count) {
        tvLeft.setBadgeCount(count);
    }

    /**
     * @param customFlexTitle 某些界面可能需要一些特效,或者更复杂的顶部表现形式,使用自定义view替换顶部TextView
     *                        注意动态添加setLayoutParams 的class
     */
    public void setCustomFlexTitle(View customFlexTitle) {
        // Removes the text title and nulls tvTitle, so title text methods are no longer usable. A
        // RelativeLayout params object already on the view is reused with a center rule added;
        // anything else is replaced by centered wrap-content params. The custom view gets no click
        // routing from this bar.
        removeView(tvTitle);
        tvTitle = null;
        LayoutParams lp = null;
        ViewGroup.LayoutParams oldLp = customFlexTitle.getLayoutParams();
        if (oldLp instanceof LayoutParams) {
            lp = ((LayoutParams) oldLp);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else {
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        }
        customFlexTitle.setLayoutParams(lp);
        this.mCustomTitle = customFlexTitle;
        addView(mCustomTitle);
    }

    /**
     * 获取顶部title view
     * 
     */
    public View getCustomFlexTitle() {
        return mCustomTitle;
    }

    public void setLeftBadgeVisible(boolean visible) {
        tvLeft.setBadgeVisible(visible);
    }

    public void setRightBadgeVisible(boolean visible) {
        tvRight.setBadgeVisible(visible);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Any height from the parent or caller is replaced by mFlexHeight truncated to int, for
        // example 168.7f becomes 168; the passed params object itself is changed.
        params.height = (int) mFlexHeight;
        super.setLayoutParams(params);
    }

    /**
     * Callbacks for taps on the left text, the right text and the title text.
     */
    public interface OnFlexibleBarClickListener {
        void onLeftClickListener();

        void onRightClickListener();

        void onTitleClickListener();
    }

}
