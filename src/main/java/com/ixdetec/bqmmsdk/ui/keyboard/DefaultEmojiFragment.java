/*
 * Small-emoji keyboard page that adds a delete key after the package's emojis. getItems copies the
 * parent's list and appends an Emoji with the code "delete_flag". showEmoji and onItemClick both
 * test for that code: showEmoji draws the platform delete icon for it, and onItemClick calls the
 * face listener instead of inserting. Every other tap goes to the inherited keyBoardListener.
 */
package com.ixdetec.bqmmsdk.ui.keyboard;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.widget.EmojiPackageFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Keyboard page of a small-emoji package: a tap writes the emoji into the text; the last key
 * (code "delete_flag") deletes.
 */
public class DefaultEmojiFragment extends EmojiPackageFragment {
    /**
     * Optional; while it is null, a tap on the delete key does nothing.
     */
    private IFaceFragmentListener faceListener;

    public void setFaceListener(IFaceFragmentListener listener) {
        this.faceListener = listener;
    }

    public void setEmojis(List<Emoji> emojis) {
        this.emojis = emojis;
    }

    @Override
    protected List<Emoji> getItems() {
        // The parent's items are copied, so the delete key goes onto a new list on each call and
        // the list the parent returned is left unchanged.
        List<Emoji> items = new ArrayList<Emoji>(super.getItems());
        Emoji delete = new Emoji();
        delete.setEmoCode("delete_flag");
        items.add(delete);
        return items;
    }

    @Override
    protected int getColumns() {
        return 7;
    }

    @Override
    protected void showEmoji(ImageView image, Emoji emoji, int size) {
        if ("delete_flag".equals(emoji.getEmoCode())) {
            image.setImageResource(android.R.drawable.ic_input_delete);
        } else {
            super.showEmoji(image, emoji, size);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Emoji emoji = (Emoji) parent.getItemAtPosition(position);
        if ("delete_flag".equals(emoji.getEmoCode())) {
            if (faceListener != null) {
                faceListener.onDeleteEmoji();
            }
        } else if (keyBoardListener != null) {
            keyBoardListener.onInsertEmoji(emoji);
        }
    }
}
