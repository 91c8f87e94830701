/*
 * Formats a double with exactly two decimals and no grouping; for example, 12.5 becomes "12.50".
 */
package com.bellebex.ultimatefram.util;

import java.text.DecimalFormat;

public class NumberFormat {
    private static final DecimalFormat mDf = new DecimalFormat("#0.00");
    public static String formatDouble(double price) {
        String result = mDf.format(price);
        if (result.equals(".00") || result.equals("-.00")) {
            return "0.00";
        }
        return result;
    }
}
