package com.ixdetec.bqmmsdk;

import com.ixdetec.bqmmsdk.bean.Emoji;

import java.util.List;

/**
 * Splits a message text into its text pieces (String) and the emojis (Emoji) it names.
 */
public interface IMessageParser {
    List<Object> parse(String text, List<Emoji> emojis);
}
