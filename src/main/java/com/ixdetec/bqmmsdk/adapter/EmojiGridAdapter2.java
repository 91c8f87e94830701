/*
 * Grid adapter over a collection of Emoji that binds one image per cell. The entry whose emo code
 * is "delete_flag" gets an asset drawable as its background, and every other entry has its
 * thumbnail loaded into the image with Glide. The layout and view ids are looked up by resource
 * type and name through ResourceHelper, and CommonAdapter handles the row views.
 */
package com.ixdetec.bqmmsdk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ixdetec.bqmmsdk.ResourceHelper;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.codexml.DrawableFactory;
import com.ixdetec.ui.holder.CommonAdapter;
import com.ixdetec.ui.holder.ViewHolder;

import java.util.Collection;

/**
 * emoji adapter .
 *
 */
public final class EmojiGridAdapter2 extends CommonAdapter {
    private Context mContext;
    /**
     * emoji adapter construction.
     * @param context The context
     * @param listview listview
     * @param collection The collection
     */
    public EmojiGridAdapter2(Context context, AbsListView listview, Collection<Emoji> collection) {
        // The layout id is looked up by resource type and name at run time instead of coming from
        // a generated constant.
        super(listview, collection, ResourceHelper.getResourceId(context, "layout", ""));
        mContext = context;

    }

    @SuppressLint("NewApi")
    private void loadThumbnail(ViewHolder viewHolder, Emoji emoji) {
        ImageView imageView = (ImageView) viewHolder
                .findView(ResourceHelper.getResourceId(mContext, "", ""));
        if (emoji.getEmoCode().equals("delete_flag")) {
            imageView.setBackgroundDrawable(DrawableFactory.loadAssetDrawable("", mCxt));
        } else {
            Glide.with(mContext).load(emoji.getPathofThumb()).into(imageView);
        }

    }

    @Override
    public void convert(ViewHolder viewHolder, Object object, boolean isSelected) {
        // This cast requires every item in the collection to be an Emoji.
        final Emoji emoji = (Emoji) object;
        ImageView imageView = (ImageView) viewHolder
                .findView(ResourceHelper.getResourceId(mContext, "", ""));
        // Cells are matched by emo code, so getEmoCode must not return null for any item.
        if (emoji.getEmoCode().equals("delete_flag")) {
            imageView.setBackgroundDrawable(DrawableFactory.loadAssetDrawable("", mCxt));
        } else {
	    Glide.with(mContext).load(emoji.getPathofThumb()).into(imageView);
        }
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        return super.getView(position, convertView, parent);
    }

}
