/*
 * Fills text cells of the bqmm_chat_item_emoji layout by writing each Emoji's code into its
 * itemEmoji TextView. convert is the override that does this for a row. It applies a typeface
 * loaded from the assets, but only when loading succeeded in the constructor.
 */
package com.ixdetec.bqmmsdk.adapter;

import android.graphics.Typeface;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.ixdetec.bqmmsdk.R;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.ui.holder.CommonAdapter;
import com.ixdetec.ui.holder.ViewHolder;

import java.util.Collection;

public final class EmojiItemAdapter extends CommonAdapter {
    private Typeface typeface;

    private EmojiItemAdapter(AbsListView absListView, Collection<Emoji> collection) {
        super(absListView, collection, R.layout.bqmm_chat_item_emoji);
        // When the manufacturer string is "smartisan", no typeface is loaded and the TextView
        // keeps its default one.
        if (!"smartisan".equals(Build.MANUFACTURER)) {
            try {
                // Any exception here is swallowed, which leaves typeface null. convert checks for
                // null before applying it.
                this.typeface = Typeface.createFromAsset(absListView.getContext().getAssets(), "");
            } catch (Exception e) {
            }
        }
    }

    private void bindEmoji(ViewHolder holder, Emoji emoji) {
        TextView textView = (TextView) holder.findView(R.id.itemEmoji);
        if (this.typeface != null) {
            textView.setTypeface(this.typeface);
        }
        textView.setText(emoji.getEmoCode());
    }

    @Override
    public final void convert(ViewHolder holder, Object item, boolean selected) {
        Emoji emoji = (Emoji) item;
        TextView textView = (TextView) holder.findView(R.id.itemEmoji);
        if (this.typeface != null) {
            textView.setTypeface(this.typeface);
        }
        textView.setText(emoji.getEmoCode());
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        return super.getView(position, convertView, parent);
    }
}
