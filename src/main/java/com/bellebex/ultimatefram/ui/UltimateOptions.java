/*
 * Stores two Class references in public static fields, set through the two static setters and
 * shared by every reader in the process.
 */
package com.bellebex.ultimatefram.ui;

public class UltimateOptions {

    public static Class singleFragClass;
    public static Class entryActClass;

    public static void setOnStartSingleClass(Class singleFragClass) {
        UltimateOptions.singleFragClass = singleFragClass;
    }

    public static void setOnStartEntryActClass(Class entryActClass) {
        UltimateOptions.entryActClass = entryActClass;
    }
}
