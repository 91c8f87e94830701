/*
 * Inflates a list item layout once and caches its child views by id, so adapter calls can reuse
 * both. get returns the holder stored in a recycled view's tag. Without a recycled view, it
 * inflates a new view and tags it with a new holder.
 */
package com.ixdetec.ui.holder;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * View持有者，用于减少List列表中的创建view过程
 */
public class ViewHolder {

    private final SparseArray<View> views;
    private final View convertView;
    private final int position;

    private ViewHolder(ViewGroup parent, int layoutId, int position) {
        this.position = position;
        this.views = new SparseArray<>();
        convertView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        // The tag is how get finds this holder again when the view is recycled.
        convertView.setTag(this);
    }

    public static ViewHolder get(View view, ViewGroup parent, int layoutId, int position) {
        if (view == null) {
            return new ViewHolder(parent, layoutId, position);
        } else {
            // A reused holder keeps the position it was built with.
            return (ViewHolder) view.getTag();
        }
    }

    public View getItemView() {
        return convertView;
    }

    /**
     * 通过viewId获取控件
     */
    public <T extends View> T findView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            // The first lookup searches the view tree; later calls for the same id use the cached
            // view.
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        // The cast is unchecked, so a wrong type fails only where the result is used.
        return (T) view;
    }

}
