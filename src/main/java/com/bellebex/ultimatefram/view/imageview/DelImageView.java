/*
 * Shows an image with a small delete icon pinned to its top-right corner; init builds both in code
 * as children of this RelativeLayout. The image is an UltimateImageView that fills the layout with
 * center-crop scaling, and the image setters and the corner and oval settings all forward to it. A
 * click on the icon reaches the listener given to setOnDelClickListener through the inner
 * OnDelClick handler, which reads the listener field at click time.
 */
package com.bellebex.ultimatefram.view.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;

public class DelImageView extends RelativeLayout {

    private final Context mContext;

    private UltimateImageView mIv;
    private ImageView mIvDel;
    private OnDelClickListener mDelClickListener;

    public DelImageView(Context context) {
        this(context, null);
    }

    public DelImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DelImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        // Built with the context-only constructor, which reads no XML attributes, so its display
        // attribute is never applied here.
        mIv = new UltimateImageView(mContext);
        mIvDel = new ImageView(mContext);

        RelativeLayout.LayoutParams ivLp = new LayoutParams(-1, -1);
        ivLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        mIv.setLayoutParams(ivLp);
        mIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A corner radius of 0 gives square corners until setBorderRadius is called with a larger
        // value.
        setBorderRadius(0);

        // The icon side is 53 multiplied by ScreenInfo.getScale(); with a scale of 2 that is 106
        // pixels square.
        RelativeLayout.LayoutParams IvDelIvDel = new LayoutParams((int) (53f * ScreenInfo.getScale()), (int) (53f * ScreenInfo.getScale()));
        IvDelIvDel.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        IvDelIvDel.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        IvDelIvDel.topMargin = (int) ScreenInfo.dip2Px(2f);
        IvDelIvDel.rightMargin = (int) ScreenInfo.dip2Px(2f);
        mIvDel.setLayoutParams(IvDelIvDel);
        UltimateImageLoaderHelper.loadImageByNormalOption(R.drawable.icon_x, mIvDel, UltimateImageLoaderHelper.LoadType.DRAWABLE);


        // The icon is added second, so it draws above the image.
        addView(mIv);
        addView(mIvDel);
    }

    public ImageView getImageView(){
        return mIv;
    }

    public ImageView getDelView(){
        return mIvDel;
    }

    public void setDelViewVisibility(int visibility){
        mIvDel.setVisibility(visibility);
    }

    public void setImageResource(int resId){
        mIv.setImageResource(resId);
    }

    public void setImageBitmap(Bitmap bitmap){
        mIv.setImageBitmap(bitmap);
    }

    public void setImageDrawable(Drawable drawable){
        mIv.setImageDrawable(drawable);
    }

    public void setImageMatrix(Matrix matrix){
        mIv.setImageMatrix(matrix);
    }

    public void setBorderRadius(float corner){
        mIv.setCornerRadius(corner);
    }
    public void setBorderType(boolean oval){
        mIv.setOval(oval);
    }

    /**
     * The click handler is installed on every call, even with a null listener; the null check in
     * OnDelClick then makes a click do nothing.
     */
    public void setOnDelClickListener(OnDelClickListener listener){
        mDelClickListener = listener;
        mIvDel.setOnClickListener(new OnDelClick());
    }

    private class OnDelClick implements OnClickListener {

        @Override
        public void onClick(View v) {
            if (mDelClickListener != null){
                // The callback receives the delete icon view, not the image.
                mDelClickListener.onDelClick(mIvDel);
            }
        }
    }

    public interface OnDelClickListener{
        void onDelClick(ImageView v);
    }
}
