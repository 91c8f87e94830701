/*
 * Wraps one inflated list row for a BaseAdapter and caches its child views by id, so that binding
 * a recycled row skips repeated findViewById searches. The holder tags itself onto the row view,
 * and getHolder recovers it when the adapter is handed a convertView. Each id-based setter looks
 * up the child through getView(id) and passes it to its View overload, which does the work, mostly
 * by casting to TextView or ImageView. Image setters all end in
 * UltimateImageLoaderHelper.loadImage, and the item-count helpers read the count from the adapter
 * supplied at construction.
 */
package com.bellebex.ultimatefram.view.listview.adapter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.util.UltimateViewHelper;
import com.bellebex.ultimatefram.view.textview.CompatTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class UltimateHolder implements Holder {
    /**
     * Root view of the row; it carries this holder as its tag, so getHolder can find the holder
     * again when the row is recycled.
     */
    private final View             mConvertView;
    /**
     * Cache of child views keyed by view id, filled lazily by getView.
     */
    private final SparseArray<View> mViews;
    /**
     * Read only by getItemCount, so position checks see the adapter's current data.
     */
    private final BaseAdapter mAdapter;

    public UltimateHolder(LayoutInflater inflater, ViewGroup parent, int id
            , BaseAdapter adapter) {
        // Inflates with attachToRoot false, so the row gets the parent's layout params but is not
        // added to it; the adapter's host view adds the row itself.
        this(inflater.inflate(id, parent, false), adapter);
    }

    public UltimateHolder(View contentView, BaseAdapter adapter) {
        mConvertView = contentView;
        // Setting the tag is what lets both getHolder overloads recover this instance, and it
        // replaces any tag the view already had.
        mConvertView.setTag(this);
        mViews = new SparseArray<View>();
        mAdapter = adapter;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T getContentView() {
        // The cast is unchecked, so asking for the wrong type fails with a ClassCastException at
        // the caller's assignment, not here.
        return (T) mConvertView;
    }

    public static UltimateHolder getHolder(LayoutInflater inflater
            , View view, ViewGroup parent, int id, BaseAdapter adapter) {
        // A non-null recycled view must have been tagged by this class: any other tag makes the
        // cast throw, and a null tag returns null. The inflater, id and adapter arguments are
        // ignored for a recycled view, so the holder keeps its original adapter.
        return view == null ? new UltimateHolder(inflater, parent, id, adapter) :
                (UltimateHolder) view.getTag();
    }

    public static UltimateHolder getHolder(View view, BaseAdapter adapter) {
        // Unlike the overload above, any view not already holding an UltimateHolder tag is wrapped
        // in a new holder instead of failing.
        return view.getTag() instanceof UltimateHolder ?
                (UltimateHolder) view.getTag() :
                new UltimateHolder(view, adapter);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T getView(int id) {
        // SparseArray.get returns null both for an absent key and for a stored null, so an id
        // missing from the row is searched again on every call.
        View view = mViews.get(id);
        if (view == null) {
            // The search is limited to this row's subtree.
            view = mConvertView.findViewById(id);
            mViews.put(id, view);
        }
        return (T) view;
    }

    @Override
    public void setText(int id, Object obj) {
        setText(getView(id), obj);
    }

    @Override
    public void setText(View view, Object obj) {
        ((TextView) view).setText(UltimateUtils.getString(obj));
    }

    @Override
    public void setTypeFace(int id, String typeFaceResID) {
        setTypeFace(getView(id), typeFaceResID);
    }

    @Override
    public void setTypeFace(View view, String typeFaceResID) {
        // An empty resource name clears the text rather than leaving the old value from a recycled
        // row.
        if (UltimateUtils.isEmpty(typeFaceResID)) {
            setText(view, "");
        } else {
            // Strips every '&', '#' and ';' so that an entity-style value resolves as a plain
            // resource name; for example "&#icon_home;" becomes "icon_home", which is then looked
            // up as a string resource in the app package.
            typeFaceResID = typeFaceResID.replaceAll("&", "").replaceAll("#",
                    "").replaceAll(";", "");
            int id = view.getResources()
                         .getIdentifier(typeFaceResID, "string", view
                                 .getContext().getPackageName());
            // getIdentifier returns 0 when no resource has that name, and the text is then
            // cleared.
            if (id == 0) {
                setText(view, "");
                return;
            }
            ((TextView) view).setText(id);
        }
    }

    @Override
    public void setForegroundColorSpanText(int id, Object obj, int[] start,
                                           int[] end, int[] flag,
                                           int[] valuesColor) {
        setForegroundColorSpanText(getView(id), obj, start, end, flag,
                valuesColor);
    }

    @Override
    public void setForegroundColorSpanText(View view, Object obj, int[] start,
                                           int[] end, int[] flag,
                                           int[] valuesColor) {
        // Wraps the four arrays into a single ForegroundColorSpan TextSpanSet and reuses the
        // generic span path.
        setTextSpanSet(view, obj, new UltimateViewHelper.TextSpanSet(
                UltimateViewHelper.SpanType
                        .ForegroundColorSpan, start, end, flag, valuesColor));
    }

    @Override
    public void setTextSpanSet(int id, Object text,
                               UltimateViewHelper.TextSpanSet... textSpanSet) {
        setTextSpanSet(getView(id), text, textSpanSet);
    }

    @Override
    public void setTextSpanSet(View view, Object text,
                               UltimateViewHelper.TextSpanSet... textSpanSet) {
        UltimateViewHelper.setTextSpanSet(view, text, textSpanSet);
    }

    @Override
    public void setTextColor(int id, String argb) {
        setTextColor(getView(id), argb);
    }

    @Override
    public void setTextColor(int id, int color) {
        setTextColor(getView(id), color);
    }

    @Override
    public void setTextColor(View view, String argb) {
        if (!UltimateUtils.isEmpty(argb)) {
            // An empty string leaves the colour unchanged; otherwise Color.parseColor accepts
            // forms such as "#FF0000" or "#80FF0000" and throws IllegalArgumentException for any
            // it cannot parse.
            setTextColor(view, Color.parseColor(argb));
        }
    }

    @Override
    public void setTextColor(View view, int color) {
        ((TextView) view).setTextColor(color);
    }

    @Override
    public void setTextSize(int id, float size) {
        setTextSize(getView(id), size);
    }

    @Override
    public void setTextSize(View view, float size) {
        // A CompatTextView receives the raw value through setTextSize(float), which the platform
        // reads as sp, while any other TextView receives a pixel size produced by
        // Compatible.compatTextSize.
        if (view instanceof CompatTextView) {
            ((TextView) view).setTextSize(size);
        } else {
            ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, Compatible.compatTextSize(size));
        }
    }

    @Override
    public void setImageResource(int id, int resId) {
        setImageResource(getView(id), resId);
    }

    @Override
    public void setImageResource(View view, int resId) {
        // A drawable resource is routed through the image loader with type DRAWABLE and no
        // thumbnail size, not through ImageView.setImageResource.
        setImageViewByAddress(resId, (ImageView) view, UltimateImageLoaderHelper.LoadType.DRAWABLE, null);
    }

    @Override
    public void setBackgroundResource(int id, int resId) {
        setBackgroundResource(getView(id), resId);
    }

    @Override
    public void setBackgroundResource(View view, int resId) {
        view.setBackgroundResource(resId);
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
    public void setBackgroundDrawable(int id, Drawable resId) {
        setBackgroundDrawable(getView(id), resId);
    }

    @Override
    public void setBackgroundDrawable(View view, Drawable resId) {
        view.setBackgroundDrawable(resId);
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
    public void setVisibility(int id, int visibility) {
        setVisibility(getView(id), visibility);
    }

    @Override
    public void setVisibility(View view, int visibility) {
        // Skips the call when nothing would change, avoiding needless invalidation of a recycled
        // row.
        if (view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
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
    public void setPadding(View view, int left, int top, int right,
                           int bottom) {
        // Arguments are treated as dip and converted by ScreenInfo.dip2Px; the cast truncates the
        // float result, so 16.75 px becomes 16.
        view.setPadding((int) ScreenInfo.dip2Px(left),
                (int) ScreenInfo.dip2Px(top),
                (int) ScreenInfo.dip2Px(right),
                (int) ScreenInfo.dip2Px(bottom));
    }

    @Override
    public void setImageViewByAddress(Object address, int id,
                                      UltimateImageLoaderHelper.LoadType type, UltimateImageLoaderHelper.THUMBNAIL width) {
        // Each shorter setImageViewByAddress overload fills the missing options and listener with
        // null and forwards one step down the chain.
        setImageViewByAddress(address, id, type, width, null);
    }

    @Override
    public void setImageViewByAddress(Object address, ImageView imageView,
                                      UltimateImageLoaderHelper.LoadType type, UltimateImageLoaderHelper.THUMBNAIL width) {
        setImageViewByAddress(address, imageView, type, width, null);
    }

    @Override
    public void setImageViewByAddress(Object address, int id,
                                      UltimateImageLoaderHelper.LoadType type, UltimateImageLoaderHelper.THUMBNAIL width, DisplayImageOptions options) {
        setImageViewByAddress(address, id, type, width, options, null);
    }

    @Override
    public void setImageViewByAddress(Object address, ImageView imageView,
                                      UltimateImageLoaderHelper.LoadType type, UltimateImageLoaderHelper.THUMBNAIL width, DisplayImageOptions options) {
        setImageViewByAddress(address, imageView, type, width, options, null);
    }

    @Override
    public void setImageViewByAddress(Object address, int id,
                                      UltimateImageLoaderHelper.LoadType type, UltimateImageLoaderHelper.THUMBNAIL width, DisplayImageOptions options,
                                      ImageLoadingListener imageListener) {
        // The child found by id is cast to ImageView, so an id naming any other view type throws
        // ClassCastException.
        setImageViewByAddress(address, (ImageView) getView(id), type, width, options, imageListener);
    }

    @Override
    public void setImageViewByAddress(Object address,
                                      ImageView imageView, UltimateImageLoaderHelper.LoadType type, UltimateImageLoaderHelper.THUMBNAIL width,
                                      DisplayImageOptions options, ImageLoadingListener imageListener) {
        // Every setImageViewByAddress overload, and setImageResource, finishes here.
        UltimateImageLoaderHelper.loadImage(address, imageView,
                type, width, options, imageListener);
    }

    @Override
    public void setOnClickListener(int id, View.OnClickListener listener) {
        setOnClickListener(getView(id), listener);
    }

    @Override
    public void setOnClickListener(View view, View.OnClickListener listener) {
        view.setOnClickListener(listener);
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
        // With 5 items, only position 4 returns true; with an empty adapter the target is -1,
        // which no valid position matches.
        return position == getItemCount() - 1;
    }

    @Override
    public int getItemCount() {
        // Read on every call rather than stored, so the result follows changes to the adapter's
        // data.
        return mAdapter.getCount();
    }
}
