/*
 * Fills face cells of the bqmm_item_face layout. convert loads each Emoji's thumbnail path into
 * the keyboard_face_iv image with Glide and writes its text into the bqmm_imageText label. The
 * layout and view ids are resolved by name through ResourceHelper using the stored context, and
 * the view ids are looked up again on every bind.
 */
package com.ixdetec.bqmmsdk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixdetec.bqmmsdk.ResourceHelper;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.ui.holder.CommonAdapter;
import com.ixdetec.ui.holder.ViewHolder;

import java.util.Collection;

public final class FaceAdapter extends CommonAdapter {
    private Context mContext;

    public FaceAdapter(Context context, AbsListView absListView, Collection<Emoji> collection) {
        super(absListView, collection, ResourceHelper.getResourceId(context, "layout", "bqmm_item_face"));
        this.mContext = context;
    }

    @SuppressLint("NewApi")
    private void bindFace(ViewHolder holder, Emoji emoji) {
        ImageView imageView = (ImageView) holder.findView(ResourceHelper.getResourceId(this.mContext, "", "keyboard_face_iv"));
        TextView textView = (TextView) holder.findView(ResourceHelper.getResourceId(this.mContext, "", "bqmm_imageText"));
        Glide.with(this.mContext).load(emoji.getPathofThumb()).into(imageView);
        if (emoji.getEmoText() != null) {
            textView.setText(emoji.getEmoText().toString());
        } else {
            textView.setText("");
        }
    }

    @Override
    public final void convert(ViewHolder holder, Object item, boolean selected) {
        Emoji emoji = (Emoji) item;
        ImageView imageView = (ImageView) holder.findView(ResourceHelper.getResourceId(this.mContext, "", "keyboard_face_iv"));
        TextView textView = (TextView) holder.findView(ResourceHelper.getResourceId(this.mContext, "", "bqmm_imageText"));
        // Glide loads into the view on every bind, reused views included, so a recycled cell
        // switches to the new emoji's thumbnail.
        Glide.with(this.mContext).load(emoji.getPathofThumb()).into(imageView);
        // The else branch also sets the label, so a recycled cell never keeps the previous emoji's
        // text.
        if (emoji.getEmoText() != null) {
            textView.setText(emoji.getEmoText().toString());
        } else {
            textView.setText("");
        }
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        return super.getView(position, convertView, parent);
    }
}
