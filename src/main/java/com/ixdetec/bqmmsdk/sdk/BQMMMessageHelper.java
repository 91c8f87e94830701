package com.ixdetec.bqmmsdk.sdk;

import com.ixdetec.bqmmsdk.EmojiMessageParser;
import com.ixdetec.bqmmsdk.bean.Emoji;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the msg_data of a received message: a JSON array of [text, "0"] and [emoji code, "1"]
 * pairs, in message order.
 */
public final class BQMMMessageHelper {

    /**
     * The emoji codes of a big-emoji message.
     */
    public static List<String> parseFaceMsgData(JSONArray data) {
        return findEmojiFormMixedMsg(parseMixedMsgData(data));
    }

    /**
     * The pairs of the message, each a JSONArray.
     */
    public static List<Object> parseMixedMsgData(JSONArray data) {
        List<Object> pairs = new ArrayList<Object>();
        for (int i = 0; data != null && i < data.length(); i++) {
            pairs.add(data.optJSONArray(i));
        }
        return pairs;
    }

    /**
     * The message as text, each emoji written as [code].
     */
    public static String parseMixedMsgToString(List<Object> pairs) {
        StringBuilder sb = new StringBuilder();
        for (Object pair : pairs) {
            JSONArray item = (JSONArray) pair;
            sb.append(isEmoji(item) ? "[" + item.optString(0) + "]" : item.optString(0));
        }
        return sb.toString();
    }

    public static boolean isMixedMessage(List<Object> pairs) {
        return !findEmojiFormMixedMsg(pairs).isEmpty();
    }

    public static List<String> findEmojiFormMixedMsg(List<Object> pairs) {
        List<String> codes = new ArrayList<String>();
        for (Object pair : pairs) {
            if (isEmoji((JSONArray) pair)) {
                codes.add(((JSONArray) pair).optString(0));
            }
        }
        return codes;
    }

    /**
     * Splits text at the [code] of each given emoji: text pieces as String, emojis as Emoji.
     */
    public static List<Object> parseMixedMsg(String text, List<Emoji> emojis) {
        return new EmojiMessageParser().parse(text, emojis);
    }

    private static boolean isEmoji(JSONArray pair) {
        return pair != null && "1".equals(pair.optString(1));
    }
}
