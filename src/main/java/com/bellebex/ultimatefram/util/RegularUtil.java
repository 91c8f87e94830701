/*
 * Checks an email against a regex: a local part, '@', dot-separated domain labels, and a final
 * label of two or more letters; null gives false.
 */
package com.bellebex.ultimatefram.util;

/**
 * 正则校验工具
 */
public class RegularUtil {

    /**
     * 是否为合法的邮箱地址
     */
    public static boolean isValidEmail(String email) {
        return email != null && email.matches("^[\\w.%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    }
}
