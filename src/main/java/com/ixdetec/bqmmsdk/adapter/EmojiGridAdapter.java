/*
 * Supplies grid cells that each show one Emoticon thumbnail loaded with Glide. The first time a
 * cell is needed, getView builds it in code and caches its image view in a GridViewHolder stored
 * as the cell's tag. When a cell is reused, only the image is reloaded for the item at that
 * position. The list passed in is stored as given, so getCount and getItem read whatever it holds
 * at the time of the call.
 */
package com.ixdetec.bqmmsdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.ixdetec.bqmmsdk.ResourceHelper;
import com.ixdetec.b.a.model.entity.Emoticon;
import com.ixdetec.common.util.DensityUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class EmojiGridAdapter extends BaseAdapter {
    private Context mContext;
    private List<Emoticon> items;

    public EmojiGridAdapter(List<Emoticon> list, Context context) {
        this.mContext = context;
        this.items = list;
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The id is just the position, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        GridViewHolder holder;
        Emoticon item = (Emoticon) getItem(position);
        if (convertView == null) {
            Context context = this.mContext;
            // Maps a name to a view id and is set as a temporary tag so the holder can look up the
            // image view by name. The holder replaces it as the tag a few steps later.
            Map hashMap = new HashMap();
            RelativeLayout relativeLayout = new RelativeLayout(context);
            convertView = relativeLayout;
            relativeLayout.setLayoutParams(new AbsListView.LayoutParams(-1, -1));
            RelativeLayout imageFrame = new RelativeLayout(context);
            imageFrame.setLayoutParams(new RelativeLayout.LayoutParams(-1, DensityUtil.dip2px(context, 80.0f)));
            imageFrame.setPadding(DensityUtil.dip2px(context, 5.0f), DensityUtil.dip2px(context, 5.0f), DensityUtil.dip2px(context, 5.0f), DensityUtil.dip2px(context, 5.0f));
            imageFrame.setMinimumWidth(DensityUtil.dip2px(context, 65.0f));
            // The fixed id lets findViewById in the holder setup locate the image inside this
            // cell.
            int imageViewId = 701;
            ImageView imageView = new ImageView(context);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
            layoutParams.addRule(12);
            layoutParams.addRule(14);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setId(imageViewId);
            hashMap.put("grid_img", imageViewId);
            imageView.setLayoutParams(layoutParams);
            imageFrame.addView(imageView);
            relativeLayout.addView(imageFrame);
            relativeLayout.setTag(hashMap);
            holder = new GridViewHolder(this);
            // Reads the id back from the map tag. This must happen before setTag(holder)
            // overwrites that tag.
            holder.imageView = (ImageView) convertView.findViewById(((Integer) ((Map) convertView.getTag()).get("grid_img")).intValue());
            convertView.setTag(holder);
        } else {
            holder = (GridViewHolder) convertView.getTag();
        }
        // The load runs on every call, reused cells included. A recycled cell therefore shows the
        // placeholder and then the new item's thumbnail, not the previous one.
        RequestManager loader = Glide.with(this.mContext);
        String thumbnail = item.getThumbnail();
        int placeholderId = ResourceHelper.getResourceId(this.mContext, "drawable", "");
        loader.load(thumbnail).placeholder(placeholderId).into(holder.imageView);
        return convertView;
    }
}
