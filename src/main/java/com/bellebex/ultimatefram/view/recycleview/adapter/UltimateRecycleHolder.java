/*
 * A RecyclerView view holder that caches child views by id and offers setters for text, typeface,
 * color, size, images, backgrounds, visibility, padding, click listeners and enabled state. Each
 * id-based overload resolves its child through getView and forwards to the matching View-based
 * overload, which does the work. getView looks a child up in itemView once and then serves it from
 * a SparseArray. The image overloads fill in nulls and end in UltimateImageLoaderHelper.loadImage,
 * and item-count queries go through the adapter given at construction.
 */
package com.bellebex.ultimatefram.view.recycleview.adapter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.util.UltimateViewHelper;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.textview.CompatTextView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class UltimateRecycleHolder extends UltimateRecyclerviewViewHolder implements Holder {
    /**
     * Child views keyed by view id, filled lazily by getView; the cache lives as long as the
     * holder, so a recycled holder reuses the same lookups for the same itemView.
     */
    private final SparseArray<View> mViews = new SparseArray<>();
    /**
     * Adapter passed at construction; getItemCount, and through it isLastItem, reads the count
     * from it.
     */
    private final RecyclerView.Adapter mAdapter;

    public UltimateRecycleHolder(View itemView, RecyclerView.Adapter adapter) {
        super(itemView);
        this.mAdapter = adapter;
    }

    @Override
    public <T extends View> T getView(int viewId) {
        // A miss costs one findViewById. A null result is stored too, but SparseArray.get also
        // returns null for it, so an id that is not in the layout is searched again on every call.
        View view = mViews.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // Unchecked cast: the caller's T must match the real view type, or a ClassCastException
        // surfaces at the call site rather than here.
        return (T) view;
    }

    @Override
    public <T extends View> T getContentView() {
        return (T) itemView;
    }

    @Override
    public void setText(int id, Object text) {
        setText(getView(id), text);
    }

    /**
     * UltimateUtils.getString turns the object into the shown text; the view must be a TextView or
     * the cast throws.
     */
    @Override
    public void setText(View view, Object text) {
        ((TextView) view).setText(UltimateUtils.getString(text));
    }

    @Override
    public void setTypeFace(int id, String strId) {
        setTypeFace(getView(id), strId);
    }

    /**
     * Treats strId as the name of a string resource: every '&', '#' and ';' is removed, the
     * remaining name is looked up among this app's string resources, and the found string is
     * shown. Example: "&#abc;" is looked up as "abc". Empty input or an unknown name clears the
     * text instead.
     */
    @Override
    public void setTypeFace(View view, String strId) {
        if (UltimateUtils.isEmpty(strId)) {
            setText(view, "");
        } else {
            int resId = view.getResources().getIdentifier(strId.replaceAll("&", "").replaceAll("#", "").replaceAll(";", ""), "string", view.getContext().getPackageName());
            // getIdentifier returns 0 when no string resource has that name.
            if (resId == 0) {
                setText(view, "");
            } else {
                ((TextView) view).setText(resId);
            }
        }
    }

    @Override
    public void setForegroundColorSpanText(int id, Object text, int[] highlight, int[] normal, int[] paintExclude, int[] exclude) {
        setForegroundColorSpanText(getView(id), text, highlight, normal, paintExclude, exclude);
    }

    @Override
    public void setForegroundColorSpanText(View view, Object text, int[] highlight, int[] normal, int[] paintExclude, int[] exclude) {
        // Wraps the four index arrays in a single foreground-color TextSpanSet and hands it to the
        // general span setter.
        setTextSpanSet(view, text, new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.ForegroundColorSpan, highlight, normal, paintExclude, exclude));
    }

    @Override
    public void setTextSpanSet(int id, Object text, UltimateViewHelper.TextSpanSet... spanSets) {
        setTextSpanSet(getView(id), text, spanSets);
    }

    @Override
    public void setTextSpanSet(View view, Object text, UltimateViewHelper.TextSpanSet... spanSets) {
        UltimateViewHelper.setTextSpanSet(view, text, spanSets);
    }


    @Override
    public void setTextColor(int id, String color) {
        setTextColor(getView(id), color);
    }

    @Override
    public void setTextColor(int id, int color) {
        setTextColor(getView(id), color);
    }

    @Override
    public void setTextColor(View view, String color) {
        // An empty color string leaves the current color unchanged; otherwise Color.parseColor
        // parses it and throws IllegalArgumentException on a string it cannot parse.
        if (!UltimateUtils.isEmpty(color))
            setTextColor(view, Color.parseColor(color));
    }

    @Override
    public void setTextColor(View view, int color) {
        ((TextView) view).setTextColor(color);
    }

    @Override
    public void setTextSize(int id, float sizeDp) {
        setTextSize(getView(id), sizeDp);
    }

    @Override
    public void setTextSize(View view, float sizeDp) {
        // CompatTextView overrides setTextSize to scale the size itself, so it gets the raw value.
        // Any other TextView gets the value scaled here by Compatible.compatTextSize and set in
        // pixels, so both paths end at the same pixel size.
        if (view instanceof CompatTextView) {
            ((TextView) view).setTextSize(sizeDp);
        } else {
            ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, Compatible.compatTextSize(sizeDp));
        }
    }

    @Override
    public void setImageResource(int id, int resouceId) {
        setImageResource(getView(id), resouceId);
    }

    @Override
    public void setImageResource(View view, int resouceId) {
        // Drawable resources also go through the image loader, as a DRAWABLE load, instead of
        // ImageView.setImageResource.
        setImageViewByAddress(resouceId, (ImageView) view, UltimateImageLoaderHelper.LoadType.DRAWABLE, null);
    }

    @Override
    public void setBackgroundResource(int id, int resouceId) {
        setBackgroundResource(getView(id), resouceId);
    }

    @Override
    public void setBackgroundResource(View view, int resouceId) {
        view.setBackgroundResource(resouceId);
    }

    @Override
    public void setBackgroundColor(int id, int color) {
        setBackgroundColor(getView(id), color);
    }

    @Override
    public void setBackgroundColor(View view, int color) {
        view.setBackgroundColor(color);
    }

    @Override
    public void setBackgroundDrawable(int id, Drawable drawable) {
        setBackgroundDrawable(getView(id), drawable);
    }

    @Override
    public void setBackgroundDrawable(View view, Drawable drawable) {
        view.setBackgroundDrawable(drawable);
    }

    @Override
    public void setImageBitmap(int id, Bitmap bitmap) {
        setImageBitmap(getView(id), bitmap);
    }

    @Override
    public void setImageBitmap(View view, Bitmap bitmap) {
        ((ImageView) view).setImageBitmap(bitmap);
    }

    @Override
    public void setVisibility(int id, int visible) {
        setVisibility(getView(id), visible);
    }

    @Override
    public void setVisibility(View view, int visible) {
        // The setter is skipped when the view already has the requested visibility.
        if (view.getVisibility() != visible)
            view.setVisibility(visible);
    }

    @Override
    public int getVisibility(int id) {
        return getVisibility(getView(id));
    }

    @Override
    public int getVisibility(View view) {
        return view.getVisibility();
    }

    @Override
    public void setPadding(int id, int left, int top, int right, int bottom) {
        setPadding(getView(id), left, top, right, bottom);
    }

    @Override
    public void setPadding(View view, int left, int top, int right, int bottom) {
        // Arguments are in dp. Each one is converted to pixels with ScreenInfo.dip2Px and
        // truncated toward zero by the int cast.
        view.setPadding((int) ScreenInfo.dip2Px(left), (int) ScreenInfo.dip2Px(top), (int) ScreenInfo.dip2Px(right), (int) ScreenInfo.dip2Px(bottom));
    }

    /**
     * The setImageViewByAddress overloads pass null for a missing options or listener argument and
     * resolve an id to an ImageView, so every one of them ends in the six-argument ImageView
     * version.
     */
    @Override
    public void setImageViewByAddress(Object displayObject, int id, UltimateImageLoaderHelper.LoadType type, UltimateImageLoaderHelper.THUMBNAIL bannerlist) {
        setImageViewByAddress(displayObject, id, type, bannerlist, null);
    }

    @Override
    public void setImageViewByAddress(Object displayObject, ImageView view, UltimateImageLoaderHelper.LoadType type, UltimateImageLoaderHelper.THUMBNAIL smalllist) {
        setImageViewByAddress(displayObject, view, type, smalllist, null);
    }

    @Override
    public void setImageViewByAddress(Object displayObject, int imgId, UltimateImageLoaderHelper.LoadType type, UltimateImageLoaderHelper.THUMBNAIL thumbnail, DisplayImageOptions displayImageOptions) {
        setImageViewByAddress(displayObject, imgId, type, thumbnail, displayImageOptions, null);
    }

    @Override
    public void setImageViewByAddress(Object displayObject, ImageView view, UltimateImageLoaderHelper.LoadType type, UltimateImageLoaderHelper.THUMBNAIL smalllist, DisplayImageOptions displayImageOptions) {
        setImageViewByAddress(displayObject, view, type, smalllist, displayImageOptions, null);
    }

    @Override
    public void setImageViewByAddress(Object displayObject, int imgId, UltimateImageLoaderHelper.LoadType type, UltimateImageLoaderHelper.THUMBNAIL thumbnail, DisplayImageOptions displayImageOptions, ImageLoadingListener imageLoadingListener) {
        setImageViewByAddress(displayObject, (ImageView) getView(imgId), type, thumbnail, displayImageOptions, imageLoadingListener);
    }

    @Override
    public void setImageViewByAddress(Object displayObject, ImageView view, UltimateImageLoaderHelper.LoadType type, UltimateImageLoaderHelper.THUMBNAIL smalllist, DisplayImageOptions displayImageOptions, ImageLoadingListener imageLoadingListener) {
        UltimateImageLoaderHelper.loadImage(displayObject, view, type, smalllist, displayImageOptions, imageLoadingListener);
    }

    @Override
    public void setOnClickListener(int id, View.OnClickListener onclicklistener) {
        setOnClickListener(getView(id), onclicklistener);
    }

    @Override
    public void setOnClickListener(View view, View.OnClickListener onclicklistener) {
        view.setOnClickListener(onclicklistener);
    }

    @Override
    public void setEnable(int id, boolean enable) {
        setEnable(getView(id), enable);
    }

    @Override
    public void setEnable(View view, boolean enable) {
        view.setEnabled(enable);
    }

    @Override
    public boolean isLastItem(int position) {
        // Compares against getItemCount, so with a count of 5 only position 4 is true; with zero
        // items no valid position matches.
        return position == (getItemCount() - 1);
    }

    @Override
    public int getItemCount() {
        // For an UltimateRecycleAdapter the count comes from getAdapterItemCount rather than
        // getItemCount, so isLastItem measures against that count.
        return mAdapter instanceof UltimateRecycleAdapter ? ((UltimateRecycleAdapter) mAdapter).getAdapterItemCount() : mAdapter.getItemCount();
    }
}
