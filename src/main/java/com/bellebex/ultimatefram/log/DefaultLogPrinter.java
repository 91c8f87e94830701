/*
 * Writes each log call to Logcat as one message: the thread name if enabled, a chosen number of
 * caller frames printed outermost first, the formatted text, and any throwable's stack trace.
 * tag() stores a tag and a frame count in thread-locals that the next log call on the same thread
 * reads and then clears, so it has to be called right before the call it should affect. Every
 * level method goes through log(); json and xml print their text unchanged at debug level.
 * Defaults for the frame count, frame offset and thread info come from LogSettings.getSettings().
 */
package com.bellebex.ultimatefram.log;

import android.util.Log;

/**
 * 默认的日志打印者，按LogSettings输出调用方法栈和线程信息
 */
public class DefaultLogPrinter implements LogPrinter {
    private static final String DEFAULT_TAG = "UltimateLogger";

    // tag()只对当前线程的下一条日志有效
    private final ThreadLocal<String> localTag = new ThreadLocal<String>();
    private final ThreadLocal<Integer> localMethodCount = new ThreadLocal<Integer>();

    @Override
    public LogPrinter tag(String tag, int methodCount) {
        // A null tag keeps whatever tag this thread already set, while the method count is always
        // replaced.
        if (tag != null)
            localTag.set(tag);
        localMethodCount.set(methodCount);
        return this;
    }

    @Override
    public void debug(String message, Object... args) {
        log(Log.DEBUG, null, message, args);
    }

    @Override
    public void error(Throwable throwable, String message, Object... args) {
        log(Log.ERROR, throwable, message, args);
    }

    @Override
    public void info(String message, Object... args) {
        log(Log.INFO, null, message, args);
    }

    @Override
    public void verbose(String message, Object... args) {
        log(Log.VERBOSE, null, message, args);
    }

    @Override
    public void warn(String message, Object... args) {
        log(Log.WARN, null, message, args);
    }

    @Override
    public void wtf(String message, Object... args) {
        log(Log.ASSERT, null, message, args);
    }

    @Override
    public void json(String message) {
        log(Log.DEBUG, null, message);
    }

    @Override
    public void xml(String message) {
        log(Log.DEBUG, null, message);
    }

    private void log(int priority, Throwable throwable, String message, Object... args) {
        LogSettings settings = LogSettings.getSettings();
        String tag = localTag.get();
        Integer methodCount = localMethodCount.get();
        // Both thread-locals are cleared before any formatting, so a tag override applies to one
        // message only, even if formatting later throws.
        localTag.remove();
        localMethodCount.remove();
        int count = methodCount == null ? settings.getMethodCount() : methodCount;

        StringBuilder sb = new StringBuilder();
        if (settings.isShowThreadInfo()) {
            sb.append("Thread: ").append(Thread.currentThread().getName()).append('\n');
        }
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        // The first frame outside the logger classes, shifted by the configured offset, becomes
        // the innermost frame printed.
        int offset = getStackOffset(trace) + settings.getMethodOffset();
        // 由外层到内层打印调用方法
        for (int i = count - 1; i >= 0; i--) {
            // Frames past the end of the stack are skipped, so a count deeper than the stack
            // simply prints fewer lines. For example, with count 2 and offset 5, trace[6] is
            // printed first, then trace[5].
            if (offset + i >= trace.length)
                continue;
            StackTraceElement element = trace[offset + i];
            String className = element.getClassName();
            sb.append(className.substring(className.lastIndexOf('.') + 1)).append('.')
                    .append(element.getMethodName()).append(" (").append(element.getFileName())
                    .append(':').append(element.getLineNumber()).append(")\n");
        }
        // The message goes through String.format only when args are given, so a message containing
        // '%' with no args is printed as written.
        sb.append(args == null || args.length == 0 ? message : String.format(message, args));
        if (throwable != null) {
            sb.append(" : ").append(Log.getStackTraceString(throwable));
        }
        Log.println(priority, tag == null ? DEFAULT_TAG : tag, sb.toString());
    }

    /**
     * 跳过日志类自身的栈帧，返回调用者所在的下标
     */
    private static int getStackOffset(StackTraceElement[] trace) {
        // Walks the stack from the top and returns the index just after the first run of frames
        // belonging to DefaultLogPrinter or UltimateLogger. If no such run ends, it returns
        // trace.length, and log() then prints no frames.
        boolean inLogger = false;
        for (int i = 0; i < trace.length; i++) {
            String name = trace[i].getClassName();
            boolean isLogger = name.equals(DefaultLogPrinter.class.getName())
                    || name.equals(UltimateLogger.class.getName());
            if (inLogger && !isLogger)
                return i;
            inLogger = isLogger;
        }
        return trace.length;
    }
}
