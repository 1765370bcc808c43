/*
 * Priorities from lowest to highest; LoggerPrinter maps each one to the matching LogAdapter call.
 */
package com.garlevo.app.utility.log;

/**
 * 日志级别
 */
public enum LogLevel {
    VERBOSE, DEBUG, INFO, WARN, ERROR
}
