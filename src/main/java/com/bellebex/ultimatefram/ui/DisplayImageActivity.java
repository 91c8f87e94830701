/*
 * Full-screen image pager with two modes, chosen by intent extras. Image paths arrive as a list or
 * as a JSON array, and each one is shown on its own PhotoView page loaded through
 * UltimateImageLoaderHelper. Each page change updates mCurrentPosition, the counter and the pick
 * icon. In load mode a download button saves the current image, and a tap on the image closes the
 * screen. In review mode a top bar toggles the current path in mPickDatum and a tap slides the
 * bars in or out; done, back or the bar's left button hand mPickDatum back under
 * PhotoAlbumActivity.PICK_IMG.
 */
package com.bellebex.ultimatefram.ui;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.util.ExternalFileHelper;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.FlexibleBar;
import com.bellebex.ultimatefram.view.viewpager.UltimatePagerAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 图片浏览界面
 */
public class DisplayImageActivity extends UltimateActivity implements View.OnClickListener, FlexibleBar.OnFlexibleBarClickListener {

    /**
     * Length in milliseconds of each slide animation in toggleBar.
     */
    private static final int ANIMATION_DURATION = 400;
    /**数据源类型*/
    public static final String DATA_TYPE = "s_data_type";

    /**
     * Value of DATA_TYPE saying the IMAGE_DATA extra is already a list of paths.
     */
    public static final String DATA_TYPE_LIST = "data_list";
    /**
     * Value of DATA_TYPE saying the IMAGE_DATA extra must be parsed with JsonFormat.formatArray.
     */
    public static final String DATA_TYPE_JSON = "data_json";
    /**图片数据源*/
    public static final String IMAGE_DATA = "c_data";
    /**加载方式类型*/
    public static final String LOAD_TYPE = "i_load_type";
    /**位置类型*/
    public static final String POSITION = "i_position";
    /**显示方式*/
    public static final String DISPLAY_MODE = "s_display_mode";
    /**
     * Default mode, used when DISPLAY_MODE is empty: shows the counter and the download button.
     */
    public static final String DISPLAY_LOAD = "load";
    /**
     * Mode in which the previewed paths can be unpicked and the result is returned to the caller.
     */
    public static final String DISPLAY_REVIEW = "review";

    /**数据源*/
    private List<String> mDatum;

    /**加载进行控制*/
    private DisplayImageOptions mDisplayImageOptions;

    /**展示模式*/
    private String mDisplayMode;

    /**当前显示位置*/
    private int mCurrentPosition;

    /**显示指示器*/
    private TextView tvIndicator;

    /**
     * Ordinal of UltimateImageLoaderHelper.LoadType; it is turned back into the enum with valueOf
     * wherever an image is loaded or saved.
     */
    private int mLoadType;

    /**
     * Created in code as a DisplayImageViewPager rather than inflated, so touch-intercept errors
     * are swallowed.
     */
    private ViewPager vp;

    /**
     * Tracks whether the review bars are in place, so toggleBar knows which way to slide them.
     */
    private boolean isBarShow = true;

    private TextView tvDone;

    private FlexibleBar flexibleBar;

    /**
     * Paths still picked in review mode; it starts as a copy of every previewed path. It is never
     * filled in load mode, so results sent from that mode carry a null list.
     */
    private ArrayList<String> mPickDatum;

    @Override
    public int setContentView() {
        return R.layout.lay_display_image;
    }

    @Override
    public void initView() {
        ((ViewGroup) findViewById(R.id.frame_content)).addView(vp = new DisplayImageViewPager(this));
        tvIndicator = findViewById(R.id.tv_indicator);
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        // LOAD_TYPE and DATA_TYPE are read without defaults, while DISPLAY_MODE and POSITION fall
        // back to DISPLAY_LOAD and 0.
        Map<String, Object> extras = getExtras(LOAD_TYPE, DATA_TYPE, POSITION, DISPLAY_MODE);

        //获取显示方式
        mDisplayMode = UltimateUtils.isEmpty(extras.get(DISPLAY_MODE)) ? DISPLAY_LOAD : extras.get(DISPLAY_MODE).toString();

        //加载方式设置
        mLoadType = (int) extras.get(LOAD_TYPE);

        // If DATA_TYPE matches neither constant, mDatum stays null and getCount reports 0 pages.
        if (extras.get(DATA_TYPE).equals(DATA_TYPE_LIST)) {
            mDatum = (List<String>) getExtras(IMAGE_DATA).get(IMAGE_DATA);
        } else if (extras.get(DATA_TYPE).equals(DATA_TYPE_JSON)) {
            mDatum = JsonFormat.formatArray(getExtras(IMAGE_DATA).get(IMAGE_DATA));
        }

        // Clears both the drawable and the resource loading image on a cloned option set. Nothing
        // is drawn while a page loads, because each page shows its own progress bar instead.
        DisplayImageOptions.Builder builder = UltimateImageLoaderHelper.getCloneImageOptionsLoad();
        builder.showImageOnLoading((Drawable) null);
        builder.showImageOnLoading(0);
        mDisplayImageOptions = builder.build();

        //主页面设置
        ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(null);
        vp.setAdapter(pagerAdapter);
        vp.addOnPageChangeListener(new ImagePageChangeListener());

        //设置模式
        if (mDisplayMode.equals(DISPLAY_LOAD)) {
            TextView tvDownload = (TextView) findViewById(R.id.tv_ic_download);
            tvDownload.setVisibility(View.VISIBLE);
            setOnClick(this, tvDownload);
            tvDownload.setTypeface(Typeface.createFromAsset(getAssets(), "ultimateIconfont/iconfont.ttf"));
        }else if (mDisplayMode.equals(DISPLAY_REVIEW)) {
            findViewById(R.id.rl_load).setVisibility(View.GONE);
            tvIndicator.setVisibility(View.GONE);

            findViewById(R.id.rl_review).setVisibility(View.VISIBLE);
            tvDone = findViewById(R.id.tv_done);
            tvDone.setOnClickListener(this);

            flexibleBar = findViewById(R.id.flexible);
            flexibleBar.setOnFlexibleClickListener(this);

            TextView rightTextView = flexibleBar.getRightTextView();
            rightTextView.setTypeface(Typeface.createFromAsset(getAssets(),"ultimateIconfont/iconfont.ttf"));
            flexibleBar.setRightTextSize(70);

            // Copied rather than shared, so unpicking here never changes mDatum and paging over an
            // unpicked image still works.
            mPickDatum = new ArrayList<>();
            mPickDatum.addAll(mDatum);
        }

        //设置初始位置
        mCurrentPosition = UltimateUtils.isEmpty(extras.get(POSITION)) ? 0 : (int) extras.get(POSITION);
        // ViewPager only reports a selection when the item changes. Starting at 0 would fire no
        // onPageSelected, so the counter and pick icon are set directly; any other start position
        // reaches them through the listener.
        if(mCurrentPosition == 0){
            setIndicator(mCurrentPosition);
            setReviewPick();
        }else{
            vp.setCurrentItem(mCurrentPosition);
        }

        //添加vp滑动动画
        vp.setPageTransformer(true,new com.ToxicBakery.viewpager.transforms.BackgroundToForegroundTransformer());

        // With nine or fewer images every page is kept alive. For example, 5 images give a limit
        // of 5, so swiping never reloads a page.
        if(mDatum.size() <= 9){
            vp.setOffscreenPageLimit(mDatum.size());
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.tv_ic_download){
            // Saves the page now showing to the public Pictures directory, under a name made from
            // the current time in milliseconds plus ".png".
            ExternalFileHelper.saveBitmap(mDatum.get(vp.getCurrentItem()),
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath()
                            + (File.separator + System.currentTimeMillis() + ".png"), UltimateImageLoaderHelper.LoadType.valueOf(mLoadType));
        }else if(v.getId() == R.id.tv_done){
            onReviewFinish(Activity.RESULT_OK);
        }
    }

    /**
     * 设置指示器
     * @param position
     */
    private void setIndicator(int position) {
        if(!mDisplayMode.equals(DISPLAY_REVIEW)){
            // Shows a one-based counter; for example, the third of five pages passes 3 and 5 to
            // the format string.
            String indicator = getString(R.string.text_f_indicator,position + 1,vp.getAdapter().getCount());
            tvIndicator.setText(indicator);
        }
    }

    @Override
    public void onLeftClickListener() {
        onReviewFinish(Activity.RESULT_CANCELED);
    }

    /**
     * Shared by done, back and the bar's left button; only the result code differs between them.
     */
    private void onReviewFinish(int result){
        Intent intent = new Intent();
        intent.putStringArrayListExtra(PhotoAlbumActivity.PICK_IMG,mPickDatum);
        setResult(result,intent);
        finish();
    }

    @Override
    public void onTitleClickListener() {

    }

    @Override
    public synchronized void onRightClickListener() {
        String path = mDatum.get(mCurrentPosition);
        if(mPickDatum.contains(path)){
            mPickDatum.remove(path);
        }else{
            mPickDatum.add(path);
        }

        setReviewPick();
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Every focus change in review mode flips the bars, so they slide out when the window
        // first gains focus.
        if (mDisplayMode.equals(DISPLAY_REVIEW)) {
            toggleBar();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void toggleBar() {
        if (isBarShow) {
            isBarShow = false;
            // Slides done down and the top bar up by their own heights, moving both off their
            // edges; the else branch runs the same animations in reverse.
            ObjectAnimator.ofFloat(tvDone, "translationY", 0, tvDone.getHeight()).setDuration(ANIMATION_DURATION).start();
            ObjectAnimator.ofFloat(flexibleBar, "translationY", 0, -flexibleBar.getHeight()).setDuration(ANIMATION_DURATION).start();
        } else {
            isBarShow = true;
            ObjectAnimator.ofFloat(tvDone, "translationY", tvDone.getHeight(), 0).setDuration(ANIMATION_DURATION).start();
            ObjectAnimator.ofFloat(flexibleBar, "translationY", -flexibleBar.getHeight(), 0).setDuration(ANIMATION_DURATION).start();
        }
    }

    private void setReviewPick(){
        if(mDisplayMode.equals(DISPLAY_REVIEW)){
            // Picked shows the R.string.xe60e glyph in color c_18b4ed; unpicked shows
            // R.string.xe60d in white.
            if(mPickDatum.contains(mDatum.get(mCurrentPosition))){
                flexibleBar.setRightText(R.string.xe60e);
                flexibleBar.setRightTextColor(getResources().getColor(R.color.c_18b4ed));
            }else{
                flexibleBar.setRightText(R.string.xe60d);
                flexibleBar.setRightTextColor(Color.WHITE);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here in every mode, so the caller always gets RESULT_CANCELED together
        // with the current pick list.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            onReviewFinish(Activity.RESULT_CANCELED);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 图片pageradapter
     */
    private class ImagePagerAdapter extends UltimatePagerAdapter {

        public ImagePagerAdapter(List<View> views) {
            super(views);
        }

        @Override
        public int getCount() {
            // Guards against mDatum being null when DATA_TYPE matched neither source.
            return mDatum == null ? 0 : mDatum.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            View detail = getLayoutInflater().inflate(R.layout.lay_display_image_detail, null);
            PhotoView imageView = detail.findViewById(R.id.iv_img);
            ProgressBar pro = detail.findViewById(R.id.pro_bar);
            // In review mode a tap toggles the bars; in any other mode a tap closes the screen.
            imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

                @Override
                public void onViewTap(View arg0, float arg1, float arg2) {
                    if (mDisplayMode.equals(DISPLAY_REVIEW)) {
                        toggleBar();
                    } else {
                        finish();
                    }
                }
            });

            // Each page gets its own listener tied to its own progress bar, so parallel loads do
            // not hide each other's spinner.
            UltimateImageLoaderHelper.loadImage(mDatum.get(position), imageView,
                    UltimateImageLoaderHelper.LoadType.valueOf(mLoadType), null, mDisplayImageOptions, new LoadingListener(pro));
            view.addView(detail);

            return detail;
        }

        /**
         * 图片加载监听器
         */
        private class LoadingListener extends SimpleImageLoadingListener {

            private final ProgressBar mPro;

            public LoadingListener(ProgressBar pro) {
                this.mPro = pro;
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                mPro.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                String message = null;
                // Picks a toast text for each failure type; a type with no case leaves the message
                // null.
                switch (failReason.getType()) {
                    case IO_ERROR:
                        message = "下载错误";
                        break;
                    case DECODING_ERROR:
                        message = "图片无法显示";
                        break;
                    case NETWORK_DENIED:
                        message = "网络有问题，无法下载";
                        break;
                    case OUT_OF_MEMORY:
                        message = "图片太大无法显示";
                        break;
                    case UNKNOWN:
                        message = "未知的错误";
                        break;
                }
                MessageHandler.sendMessage(MessageHandler.MessageInfo.getMessageInfo(null, message, null), MessageHandler.WHAT_TOAST);
                mPro.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                mPro.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 拦截触摸事件时忽略异常
     */
    private static class DisplayImageViewPager extends ViewPager {

        public DisplayImageViewPager(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public DisplayImageViewPager(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent arg0) {
            // Any exception thrown while the pager decides whether to intercept is dropped, and
            // false leaves the gesture to the page's PhotoView.
            try {
                return super.onInterceptTouchEvent(arg0);
            } catch (IllegalArgumentException e) {

            } catch (Exception e) {

            }
            return false;
        }
    }

    private class ImagePageChangeListener implements ViewPager.OnPageChangeListener {
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /**
         * The single point where paging updates state: the position used by the pick toggle, the
         * counter and the pick icon.
         */
        public void onPageSelected(int position) {
            mCurrentPosition = position;
            setIndicator(position);
            setReviewPick();
        }

        public void onPageScrollStateChanged(int state) {

        }
    }
}
