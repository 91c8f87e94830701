package com.bellebex.ultimatefram.log;

/**
 * 定义日志的基本接口
 */
public interface LogPrinter {
    /**
     * 设置tag及方法个数
     */
    LogPrinter tag(String tag, int methodCount);

    /**
     * 调试日志
     *
     * @param message log消息
     * @param args    参数数组
     */
    void debug(String message, Object... args);

    /**
     * 异常日志
     *
     * @param throwable 异常
     * @param message   log消息
     * @param args      参数数组
     */
    void error(Throwable throwable, String message, Object... args);

    /**
     * 信息日志
     *
     * @param message log消息
     * @param args    参数数组
     */
    void info(String message, Object... args);

    /**
     * 详细日志
     *
     * @param message log消息
     * @param args    参数数组
     */
    void verbose(String message, Object... args);

    /**
     * 警告日志
     *
     * @param message log消息
     * @param args    参数数组
     */
    void warn(String message, Object... args);

    /**
     * What a terrible failure
     *
     * @param message log消息
     * @param args    参数数组
     */
    void wtf(String message, Object... args);

    /**
     * 打印json字符串
     */
    void json(String message);

    /**
     * 打印XML字符串
     */
    void xml(String message);
}
