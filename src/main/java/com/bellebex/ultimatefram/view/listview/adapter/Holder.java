/*
 * Declares the row binding operations that the adapters hand to their convert methods. Every
 * setter exists in two forms: one takes a view id and the other takes a View already at hand.
 * Alongside the setters, it offers child view lookup, the row's root view, and position queries.
 * CommonAdapter.getView returns getContentView as the row view, so an implementation must return
 * the inflated row from it.
 */
package com.bellebex.ultimatefram.view.listview.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateViewHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public interface Holder {

    /**
     * Takes Object rather than CharSequence, so callers can pass values other than strings.
     */
    void setText(int resID, Object text);

    void setText(View view, Object text);

    void setTextColor(int resID, int color);

    void setTextSize(int resID, float size);

    void setBackgroundColor(int resID, int color);

    void setBackgroundColor(View view, int color);

    /**
     * Fonts are named by a string, and turning that name into a Typeface is left to the
     * implementation.
     */
    void setTypeFace(View view, String fontName);

    void setTypeFace(int resID, String fontName);

    void setTextColor(View view, int color);

    /**
     * The String forms of setTextColor take the color as text rather than as a packed int.
     */
    void setTextColor(int resID, String color);

    void setTextColor(View view, String color);

    void setTextSize(View view, float size);

    /**
     * The six setImageViewByAddress overloads differ only in whether the target is an id or an
     * ImageView, and in whether DisplayImageOptions and an ImageLoadingListener are also supplied;
     * imageTag is typed as Object.
     */
    void setImageViewByAddress(Object imageTag, int resID, UltimateImageLoaderHelper.LoadType load_type, UltimateImageLoaderHelper.THUMBNAIL thumbnail);

    void setImageViewByAddress(Object imageTag, int resID, UltimateImageLoaderHelper.LoadType load_type, UltimateImageLoaderHelper.THUMBNAIL thumbnail, DisplayImageOptions options);

    void setImageViewByAddress(Object imageTag, ImageView imageView, UltimateImageLoaderHelper.LoadType load_type, UltimateImageLoaderHelper.THUMBNAIL thumbnail);

    void setImageViewByAddress(Object imageTag, ImageView imageView, UltimateImageLoaderHelper.LoadType load_type, UltimateImageLoaderHelper.THUMBNAIL thumbnail, DisplayImageOptions options);

    void setImageViewByAddress(Object imageTag, int resID, UltimateImageLoaderHelper.LoadType load_type, UltimateImageLoaderHelper.THUMBNAIL thumbnail, DisplayImageOptions options, ImageLoadingListener listener);

    void setImageViewByAddress(Object imageTag, ImageView imageView, UltimateImageLoaderHelper.LoadType load_type, UltimateImageLoaderHelper.THUMBNAIL thumbnail, DisplayImageOptions options, ImageLoadingListener listener);

    void setImageBitmap(int resID, Bitmap bitmap);

    void setImageBitmap(View view, Bitmap bitmap);

    void setImageResource(int resID, int imageResID);

    void setImageResource(View view, int imageResID);

    void setBackgroundDrawable(int resID, Drawable drawable);

    void setBackgroundDrawable(View view, Drawable drawable);

    void setBackgroundResource(int resID, int drawable);

    void setBackgroundResource(View view, int drawable);

    void setVisibility(int resID, int visibility);

    void setVisibility(View view, int visibility);   //visibility  (View.GONE, INVISIBLE ,VISIBLE)

    void setOnClickListener(View view, View.OnClickListener listener);

    void setOnClickListener(int resID, View.OnClickListener listener);

    void setEnable(int resID, boolean enable);

    void setEnable(View view, boolean enable);

    void setPadding(int resID, int left, int top, int right, int bottom);

    void setPadding(View view, int left, int top, int right, int bottom);

    /**
     * Takes the text as Object plus any number of TextSpanSet values, so it can also be called
     * with none.
     */
    void setTextSpanSet(int resID, Object contentObj, UltimateViewHelper.TextSpanSet... textSpanSets);

    void setTextSpanSet(View view, Object contentObj, UltimateViewHelper.TextSpanSet... textSpanSets);

    void setForegroundColorSpanText(int resID, Object contentObj, int[] colors, int[] starts, int[] ends, int[] flags);  // flags Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,

    void setForegroundColorSpanText(View view, Object contentObj, int[] colors, int[] starts, int[] ends, int[] flags);

    <T extends View> T getView(int resID);

    <T extends View> T getContentView();

    int getVisibility(View view);//  View.GONE, INVISIBLE ,VISIBLE

    int getVisibility(int resID);

    /**
     * Position queries that binding code can use without holding a reference to the adapter.
     */
    int getItemCount();

    boolean isLastItem(int position);

}
