package com.garlevo.app.utility.log;

/**
 * Static front for logging; every call goes to the current printerInstance, so replacing it
 * affects all later calls.
 */
public class LoggerTool {

    private static final String DEFAULT_TAG = "printf-log";

    /**
     * A default printer exists so logging works even if init is never called.
     */
    private static Printer printerInstance = new LoggerPrinter();

    private LoggerTool() {
        //no instance
    }

    /**
     * It is used to get the settings object in order to change settings
     *
     * @return the settings object
     */

    public static Settings init() {
        // Keeps the current printer and only rebinds it to the default tag.
        return init(printerInstance, DEFAULT_TAG);
    }


    /**
     * It replaces the printer and initializes it with the given tag
     *
     * @param tag is the given string which will be used in addition
     */

    public static Settings init(Printer printer, String tag) {
        // The replacement is global and applies to every caller from now on.
        printerInstance = printer;
        return printer.init(tag);
    }

    /**
     * It is used to send a verbose log message
     */

    public static void v(String tag, Object... args) {
        printerInstance.v(tag, args);
    }

    /**
     * It is used to send a verbose log message
     */
    public static void v(String tag, String message) {
        printerInstance.v(tag, message);
    }


    /**
     * It is used to send a debug log message
     */

    public static void d(String tag, Object... args) {
        printerInstance.d(tag, args);
    }

    /**
     * It is used to send a debug log message
     */

    public static void d(String tag, String message) {
        printerInstance.d(tag, message);
    }


    public static void d(Object object) {
        printerInstance.d(object);
    }

    /**
     * It is used to send a info log message
     */

    public static void i(String tag, Object... args) {
        printerInstance.i(tag, args);
    }

    /**
     * It is used to send a info log message
     */

    public static void i(String tag, String message) {
        printerInstance.i(tag, message);
    }


    /**
     * It is used to send a warning log message
     */

    public static void w(String tag, Object... args) {
        printerInstance.w(tag, args);
    }

    /**
     * It is used to send a warning log message
     */

    public static void w(String tag, String message) {
        printerInstance.w(tag, message);
    }


    /**
     * It is used to send a error log message
     */

    public static void e(Throwable throwable, String message, Object... args) {
        printerInstance.e(throwable, message, args);
    }

    /**
     * The tag is passed as the message of the throwable overload, with no throwable.
     */
    public static void e(String tag, Object... args) {
        printerInstance.e(null, tag, args);
    }

    /**
     * It is used to send a error log message
     */
    public static void e(String tag, String message) {
        printerInstance.e(tag, message);
    }

    /**
     * Goes through log at ERROR so the throwable is kept next to tag and message.
     */
    public static void e(String tag, String message, Throwable throwable) {
        log(LogLevel.ERROR, tag, message, throwable);
    }

    /**
     * Despite its name, json is any message text.
     */
    public static void log(LogLevel logLevel, String tag, String json, Throwable tr) {
        printerInstance.log(logLevel, tag, json, tr);
    }

}
