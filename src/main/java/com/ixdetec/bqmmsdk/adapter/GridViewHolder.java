/*
 * Holds the image view of one EmojiGridAdapter cell so that reused cells can skip findViewById.
 */
package com.ixdetec.bqmmsdk.adapter;

import android.widget.ImageView;

final class GridViewHolder {
    final EmojiGridAdapter adapter;
    ImageView imageView;

    GridViewHolder(EmojiGridAdapter emojiGridAdapter) {
        this.adapter = emojiGridAdapter;
    }
}
