/*
 * Turns each character of a string into the lowercase pinyin initial of that character when it is
 * a first-level GB2312 character, and leaves every other character as it is. getFirstLetter
 * encodes the char in GB2312, builds the area-position code from the two bytes, and finds the
 * POSITIONS interval that holds the code; LETTERS gives the letter for that interval.
 */
package com.bellebex.ultimatefram.util;

import java.io.UnsupportedEncodingException;

/**
 * 汉字转拼音首字母，按GB2312一级汉字的区位码范围查表
 */
public class CharacterParser {
    // 一级汉字按拼音排序，各字母起始的区位码，最后一个为一级汉字的结束
    private static final int[] POSITIONS = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106,
            3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};
    private static final String LETTERS = "abcdefghjklmnopqrstwxyz";
    private static CharacterParser instance;

    public static CharacterParser getInstance() {
        if (null == instance)
            instance = new CharacterParser();
        return instance;
    }

    /**
     * 每个一级汉字转为其拼音首字母，其他字符保持不变
     */
    public String getSelling(String chs) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < chs.length(); i++) {
            char c = chs.charAt(i);
            // ASCII characters below 128 are copied without being encoded.
            sb.append(c < 128 ? c : getFirstLetter(c));
        }
        return sb.toString();
    }

    private char getFirstLetter(char c) {
        try {
            byte[] bytes = String.valueOf(c).getBytes("GB2312");
            if (bytes.length == 2) {
                // Each byte minus 160 gives the area and the position. For example, bytes 0xB0 and
                // 0xA1 give (176-160)*100 + (161-160) = 1601, which is POSITIONS[0] and maps to
                // 'a'.
                int code = ((bytes[0] & 0xff) - 160) * 100 + (bytes[1] & 0xff) - 160;
                for (int i = 0; i < LETTERS.length(); i++) {
                    // POSITIONS has one more entry than LETTERS, so i + 1 stays in range. Codes
                    // below 1601, or at 5590 and above, fall in no interval, and the char is
                    // returned unchanged, as are characters that do not encode to two bytes.
                    if (code >= POSITIONS[i] && code < POSITIONS[i + 1])
                        return LETTERS.charAt(i);
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return c;
    }
}
