/*
 * Logging contract behind LoggerTool's static calls: level methods in string, varargs and object
 * forms, JSON and XML output, settings returned by init(tag), and log() with an explicit level and
 * throwable. LoggerTool.init swaps the Printer that all of its static calls go to.
 */
package com.garlevo.app.utility.log;

public interface Printer {

    Printer t(String tag, int methodCount);

    void d(String tag, String message);

    void d(String tag, Object... args);

    void d(Object object);

    void e(String tag, String message);

    void e(String tag, Object... args);

    void e(Throwable throwable, String message, Object... args);

    void w(String tag, String message);

    void w(String tag, Object... args);

    void i(String tag, String message);

    void i(String tag, Object... args);

    void v(String tag, String message);

    void v(String tag, Object... args);

    void json(String json);

    void xml(String xml);

    Settings init(String tag);

    Settings getSettings();

    void resetSettings();

    void log(LogLevel priority, String tag, String message, Throwable throwable);
}
