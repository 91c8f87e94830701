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
import com.ixdetec.b.a.model.entity.ProductInfo;
import com.ixdetec.common.util.DensityUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class EmojiGridAdapter extends BaseAdapter {
    private Context mContext;
    private List<ProductInfo> items;

    public EmojiGridAdapter(List<ProductInfo> list, Context context) {
        this.mContext = context;
        this.items = list;
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int i) {
        return this.items.get(i);
    }

    @Override
    public final long getItemId(int i) {
        return i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        GridViewHolder holder;
        ProductInfo item = (ProductInfo) getItem(i);
        if (view == null) {
            Context context = this.mContext;
            Map hashMap = new HashMap();
            RelativeLayout relativeLayout = new RelativeLayout(context);
            view = relativeLayout;
            relativeLayout.setLayoutParams(new AbsListView.LayoutParams(-1, -1));
            RelativeLayout relativeLayout2 = new RelativeLayout(context);
            relativeLayout2.setLayoutParams(new RelativeLayout.LayoutParams(-1, DensityUtil.dip2px(context, 80.0f)));
            relativeLayout2.setPadding(DensityUtil.dip2px(context, 5.0f), DensityUtil.dip2px(context, 5.0f), DensityUtil.dip2px(context, 5.0f), DensityUtil.dip2px(context, 5.0f));
            relativeLayout2.setMinimumWidth(DensityUtil.dip2px(context, 65.0f));
            int i2 = 701;
            ImageView imageView = new ImageView(context);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
            layoutParams.addRule(12);
            layoutParams.addRule(14);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setId(i2);
            hashMap.put("grid_img", i2);
            imageView.setLayoutParams(layoutParams);
            relativeLayout2.addView(imageView);
            relativeLayout.addView(relativeLayout2);
            relativeLayout.setTag(hashMap);
            holder = new GridViewHolder(this);
            holder.imageView = (ImageView) view.findViewById(((Integer) ((Map) view.getTag()).get("grid_img")).intValue());
            view.setTag(holder);
        } else {
            holder = (GridViewHolder) view.getTag();
        }
        RequestManager loader = Glide.with(this.mContext);
        String description = item.getDescription();
        int i3 = ResourceHelper.getResourceId(this.mContext, "drawable", "");
        loader.load(description).placeholder(i3).into(holder.imageView);
        return view;
    }
}
