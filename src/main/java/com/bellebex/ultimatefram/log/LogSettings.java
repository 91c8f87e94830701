/*
 * Holds the logging defaults as a lazily created singleton: getSettings builds the single instance
 * under the class lock on its first call, and the constructor sets a method count of 2, no thread
 * info, a method offset of 0 and the FULL log level.
 */
package com.bellebex.ultimatefram.log;

/**
 * Log配置参数
 *
 */
public final class LogSettings {
    private static LogSettings instance;
    //方法个数
    private int methodCount;
    //是否显示线程信息
    private boolean showThreadInfo;
    private int methodOffset;
    private LogLevel logLevel;

    private LogSettings() {
        methodCount = 2;
        showThreadInfo = false;
        methodOffset = 0;
        logLevel = LogLevel.FULL;
    }

    /**
     * The check and the creation both sit inside the lock, so two threads calling at once still
     * share one instance.
     */
    public static LogSettings getSettings() {
        synchronized (LogSettings.class) {
            if (null == instance) {
                instance = new LogSettings();
            }
            return instance;
        }
    }

    public int getMethodCount() {
        return methodCount;
    }

    public boolean isShowThreadInfo() {
        return showThreadInfo;
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }

    public int getMethodOffset() {
        return methodOffset;
    }
}
