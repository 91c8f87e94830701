/*
 * Displays an image loaded through UltimateImageLoaderHelper, with a spinner and a percentage text
 * shown over it while the download runs. init stacks the image, the ProgressBar and the TextView,
 * all centered, and starts both indicators hidden. During a load, the library's progress callbacks
 * reach setTextProgress through DefImageLoadingProgressListener, which reveals the indicators and
 * updates the text. DefImageLoadingListener hides them again with loadComplete once the load ends
 * in success, failure or cancellation.
 */
package com.bellebex.ultimatefram.view.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

public class ProgressImageView extends RelativeLayout {
    private ImageView mIv;
    private ProgressBar mPro;
    private TextView mTvPro;

    public ProgressImageView(Context context) {
        this(context, null);
    }

    public ProgressImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        Context mContext = getContext();
        mIv = new ImageView(mContext);
        mPro = new ProgressBar(mContext, null, android.R.attr.progressBarStyleInverse);
        mTvPro = new TextView(mContext);

        RelativeLayout.LayoutParams ivLp = new LayoutParams(-2, -2);
        ivLp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        mIv.setLayoutParams(ivLp);
        // Adjusting the view bounds with these maxima keeps the image's aspect ratio while capping
        // it at 160dp wide and 350dp high.
        mIv.setAdjustViewBounds(true);
        mIv.setMaxHeight((int) ScreenInfo.dip2Px(350f));
        mIv.setMaxWidth((int) ScreenInfo.dip2Px(160f));

        RelativeLayout.LayoutParams TvLp = new LayoutParams(-2, -2);
        TvLp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        mTvPro.setLayoutParams(TvLp);
        mTvPro.setTextSize(Compatible.compatTextSize(13));
        mTvPro.setTextColor(Color.WHITE);
        mTvPro.setText("0%");
        mTvPro.setVisibility(View.INVISIBLE);

        RelativeLayout.LayoutParams ProLp = new LayoutParams((int) ScreenInfo.dip2Px(35), (int) ScreenInfo.dip2Px(35));
        ProLp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        mPro.setLayoutParams(ProLp);
        mPro.setVisibility(View.INVISIBLE);

        addView(mIv);
        addView(mPro);
        addView(mTvPro);
    }

    public void setTextProgress(int progress) {
        // Only INVISIBLE is checked, so after loadComplete has set the views GONE, later calls
        // change the text but leave both views hidden.
        if (mPro.getVisibility() == View.INVISIBLE) {
            mPro.setVisibility(View.VISIBLE);
        }
        if (mTvPro.getVisibility() == View.INVISIBLE) {
            mTvPro.setVisibility(View.VISIBLE);
        }

        if (progress < 100) {
            // For 45 the format string is "45%%", which prints "45%"; the pattern does not use the
            // extra argument.
            mTvPro.setText(String.format(progress + "%%", progress));
        } else {
            mTvPro.setVisibility(View.INVISIBLE);
            mPro.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 默认使用http加载图片
     * @param url
     */
    public void loadImage(Object url) {
        loadImage(url, UltimateImageLoaderHelper.LoadType.HTTP, new DefImageLoadingProgressListener());
    }

    /**
     * 默认使用http加载图片
     * @param url
     */
    public void loadImage(Object url, ImageLoadingProgressListener listener) {
        loadImage(url, UltimateImageLoaderHelper.LoadType.HTTP, listener);
    }

    /**
     * Whatever progress listener is passed, the loading listener is always
     * DefImageLoadingListener, so the indicators are hidden when the load ends; a passed listener
     * that never calls setTextProgress leaves them unshown throughout.
     */
    public void loadImage(Object url, UltimateImageLoaderHelper.LoadType type, ImageLoadingProgressListener listener) {
        UltimateImageLoaderHelper.loadImage(url, mIv, type, null, new DefImageLoadingListener(),listener);
    }


    /**
     * 提供imageView改变属性
     */
    public ImageView getImageView(){
        return mIv;
    }

    public void loadComplete(){
        mPro.setVisibility(GONE);
        mTvPro.setVisibility(GONE);
    }


    private class DefImageLoadingProgressListener implements ImageLoadingProgressListener{

        @Override
        public void onProgressUpdate(String imageUri, View view, int current, int total) {
            // A total of zero or less, as for a download of unknown length, is skipped so the
            // division cannot fail.
            if (total > 0) {
                // The long multiplication avoids int overflow on large byte counts: 30,000,000 of
                // 40,000,000 bytes gives 3,000,000,000 / 40,000,000 = 75, where int arithmetic
                // would overflow.
                setTextProgress((int) (current * 100L / total));
            }
        }
    }

    private class DefImageLoadingListener implements ImageLoadingListener{

        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            loadComplete();
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            loadComplete();
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            loadComplete();
        }
    }
}
