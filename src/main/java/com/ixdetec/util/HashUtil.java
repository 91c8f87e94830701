package com.ixdetec.util;

import java.security.MessageDigest;

/**
 * 签名摘要Util
 */
public final class HashUtil {

    /**
     * SHA-1 digest of the UTF-8 text as lower-case hex; ApiRequest.sign upper-cases it.
     */
    public static String hash(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
