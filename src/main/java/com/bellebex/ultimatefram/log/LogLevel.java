package com.bellebex.ultimatefram.log;

/**
 * 日志级别
 */
public enum LogLevel {
    /** 打印全部日志 */
    FULL
}
