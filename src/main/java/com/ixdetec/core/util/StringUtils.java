package com.ixdetec.core.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class StringUtils {

    /**
     * Doubles single quotes, for a value written between quotes in a where clause.
     */
    public static String escapeSql(String value) {
        return value == null ? "" : value.replace("'", "''");
    }

    /**
     * Percent-encodes the spaces and non-ASCII characters of a URL and keeps the rest.
     */
    public static String encodeUrl(String url) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < url.length(); i = url.offsetByCodePoints(i, 1)) {
            int cp = url.codePointAt(i);
            try {
                sb.append(cp == ' ' ? "%20" : cp > 127 ? URLEncoder.encode(new String(Character.toChars(cp)), "UTF-8") : String.valueOf((char) cp));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return sb.toString();
    }
}
