/*
 * A static facade over one shared DefaultLogPrinter. Each level method (d, e, i, v, w, wtf, json,
 * xml) forwards to the printer only when UltimateApplication.IS_DEBUG is true, so with that flag
 * off those calls do nothing. The t overloads are not gated by the flag; they hand back whatever
 * printer.tag returns, with the method count taken from LogSettings when the caller gives only a
 * tag.
 */
package com.bellebex.ultimatefram.log;

import com.bellebex.ultimatefram.app.UltimateApplication;

/**
 * 日志操作类
 *
 */
public final class UltimateLogger {
    /**
     * One printer shared by every caller and thread.
     */
    private static final LogPrinter printer = new DefaultLogPrinter(); //日志打印者

    private UltimateLogger() {
    }

    /**
     * 以默认方法个数打印
     */
    public static LogPrinter t(String tag) {
        // With the default settings this is the same as t(tag, 2).
        return printer.tag(tag, LogSettings.getSettings().getMethodCount());
    }

    public static LogPrinter t(int methodCount) {
        // No tag is given here, only the method count.
        return printer.tag(null, methodCount);
    }

    public static LogPrinter t(String tag, int methodCount) {
        return printer.tag(tag, methodCount);
    }

    /**
     * 调试日志
     */
    public static void d(String message, Object... args) {
        if (UltimateApplication.IS_DEBUG) {
            printer.debug(message, args);
        }
    }

    /**
     * 异常日志
     */
    public static void e(String message, Object... args) {
        if (UltimateApplication.IS_DEBUG) {
            // Passes a null throwable, so the printer receives only the message and arguments.
            printer.error(null, message, args);
        }
    }

    /**
     * 异常日志
     */
    public static void e(Throwable throwable, String message, Object... args) {
        if (UltimateApplication.IS_DEBUG) {
            printer.error(throwable, message, args);
        }
    }

    /**
     * 信息日志
     */
    public static void i(String message, Object... args) {
        if (UltimateApplication.IS_DEBUG) {
            printer.info(message, args);
        }
    }

    /**
     * 详细日志
     */
    public static void v(String message, Object... args) {
        if (UltimateApplication.IS_DEBUG) {
            printer.verbose(message, args);
        }
    }

    /**
     * 警告日志
     */
    public static void w(String message, Object... args) {
        if (UltimateApplication.IS_DEBUG) {
            printer.warn(message, args);
        }
    }

    /**
     * What a Terrible Failure
     */
    public static void wtf(String message, Object... args) {
        if (UltimateApplication.IS_DEBUG) {
            printer.wtf(message, args);
        }
    }

    /**
     * JSON字符串
     */
    public static void json(String json) {
        if (UltimateApplication.IS_DEBUG) {
            printer.json(json);
        }
    }

    /**
     * XML字符串
     */
    public static void xml(String xml) {
        if (UltimateApplication.IS_DEBUG) {
            printer.xml(xml);
        }
    }

}
