/*
 * Splits message text into an ordered list of plain String segments and Emoji objects, putting an
 * Emoji in place of each bracketed code that equals one of the given emojis' emoCode.
 */
package com.ixdetec.bqmmsdk;

import com.ixdetec.bqmmsdk.bean.Emoji;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情解析器
 */
public final class EmojiMessageParser implements IMessageParser {

    @Override
    public final List<Object> parse(String text, List<Emoji> emojis) {
        List<Object> items = new ArrayList<Object>();
        // Matches [ ... ] holding at least one character and no inner brackets; for "hi[smile]!"
        // and an emoji coded smile the result is "hi", that Emoji, "!".
        Matcher m = Pattern.compile("\\[([^\\[\\]]+)\\]", Pattern.CASE_INSENSITIVE).matcher(text);
        int last = 0;
        while (m.find()) {
            for (int i = 0; i < emojis.size(); i++) {
                // Codes with no equal emoCode stay in the text and come out as part of the next
                // String segment.
                if (m.group(1).equals(emojis.get(i).getEmoCode())) {
                    if (!text.substring(last, m.start()).equals("")) {
                        items.add(text.substring(last, m.start()));
                    }
                    items.add(emojis.get(i));
                    last = m.end();
                    break;
                }
            }
        }
        // Appends the tail after the last emoji; empty text yields an empty list.
        if (last < text.length()) {
            items.add(text.substring(last));
        }
        return items;
    }

}
