package com.ixdetec.bqmmsdk.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.common.image.BitmapUtils;

/**
 * The chat's edit box. A small emoji is written as "[code]" and shown as its picture.
 */
public class BQMMEditView extends EditText {
    private int emojiSize;

    public BQMMEditView(Context context) {
        this(context, null);
    }

    public BQMMEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        emojiSize = (int) getTextSize();
    }

    /**
     * Size of the emoji pictures, in the TypedValue unit given (0 is pixels).
     */
    public void setBQMMEditViewEmojiSize(int unit, int size) {
        emojiSize = (int) TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics());
    }

    public void insertEmoji(Emoji emoji) {
        SpannableString code = new SpannableString("[" + emoji.getEmoCode() + "]");
        Bitmap picture = BitmapUtils.loadBitmap(emoji.getPathofThumb(), emojiSize, emojiSize);
        if (picture != null) {
            code.setSpan(new ImageSpan(getContext(), picture), 0, code.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        getText().replace(getSelectionStart(), getSelectionEnd(), code);
    }
}
