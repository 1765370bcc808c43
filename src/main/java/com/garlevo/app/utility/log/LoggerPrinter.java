/*
 * Every overload funnels into log, which picks a tag, appends caller stack frames and any
 * throwable trace, and hands the text to the adapter from Settings. t() stores a tag and a method
 * count in thread-locals that log reads and clears. init and resetSettings replace the Settings
 * object outright, so any configuration held by the previous object is dropped.
 */
package com.garlevo.app.utility.log;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Printer writing through the LogAdapter of its Settings; a tag set with t() applies to the next call only.
 */
public class LoggerPrinter implements Printer {

    /**
     * Replaced, not changed in place, by init and resetSettings; callers still holding the old
     * reference keep changing a discarded object.
     */
    private Settings settings = new Settings();
    /**
     * Thread-local, so a t() call on one thread cannot retag a log call made on another.
     */
    private final ThreadLocal<String> onceTag = new ThreadLocal<>();
    private final ThreadLocal<Integer> onceMethodCount = new ThreadLocal<>();

    @Override
    public Printer t(String tag, int methodCount) {
        onceTag.set(tag);
        onceMethodCount.set(methodCount);
        return this;
    }

    private static String join(Object... args) {
        // A null varargs array prints "null", and null elements print as "null" through
        // StringBuilder.append. Elements are separated by spaces, so ("a", 1, null) gives "a 1
        // null".
        if (args == null) return "null";
        StringBuilder sb = new StringBuilder();
        for (Object arg : args) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(arg);
        }
        return sb.toString();
    }

    public void d(String tag, String message) { log(LogLevel.DEBUG, tag, message, null); }
    public void d(String tag, Object... args) { log(LogLevel.DEBUG, tag, join(args), null); }
    public void d(Object object) { log(LogLevel.DEBUG, null, String.valueOf(object), null); }
    public void e(String tag, String message) { log(LogLevel.ERROR, tag, message, null); }
    public void e(String tag, Object... args) { log(LogLevel.ERROR, tag, join(args), null); }
    public void e(Throwable throwable, String message, Object... args) {
        // Extra args are appended after a space only when present, so e(t, "failed") logs exactly
        // "failed".
        log(LogLevel.ERROR, null, args == null || args.length == 0 ? message : message + " " + join(args), throwable);
    }
    public void w(String tag, String message) { log(LogLevel.WARN, tag, message, null); }
    public void w(String tag, Object... args) { log(LogLevel.WARN, tag, join(args), null); }
    public void i(String tag, String message) { log(LogLevel.INFO, tag, message, null); }
    public void i(String tag, Object... args) { log(LogLevel.INFO, tag, join(args), null); }
    public void v(String tag, String message) { log(LogLevel.VERBOSE, tag, message, null); }
    public void v(String tag, Object... args) { log(LogLevel.VERBOSE, tag, join(args), null); }

    /**
     * Pretty-prints a JSON object or array; other text is logged as it is.
     */
    @Override
    public void json(String json) {
        String text = json == null ? "null" : json.trim();
        try {
            // Pretty-prints with an indent of 2 per level. Malformed JSON throws, the exception is
            // caught, and the trimmed original text is logged instead.
            if (text.startsWith("{")) text = new JSONObject(text).toString(2);
            else if (text.startsWith("[")) text = new JSONArray(text).toString(2);
        } catch (Exception ignore) {
        }
        log(LogLevel.DEBUG, null, text, null);
    }

    @Override
    public void xml(String xml) {
        log(LogLevel.DEBUG, null, xml, null);
    }

    /**
     * Returns the new Settings so the caller can chain further configuration on it.
     */
    @Override
    public Settings init(String tag) {
        settings = new Settings();
        settings.tag = tag;
        return settings;
    }

    @Override
    public Settings getSettings() {
        return settings;
    }

    @Override
    public void resetSettings() {
        settings = new Settings();
    }

    @Override
    public void log(LogLevel priority, String tag, String message, Throwable throwable) {
        // Tag precedence is the one-shot tag from t(), then the explicit argument, then the
        // settings default. For example, t("A", 0).d("B", "x") logs under A.
        String t = onceTag.get() != null ? onceTag.get() : tag != null ? tag : settings.tag;
        Integer count = onceMethodCount.get();
        // Cleared before any further work, so the override applies to this call only, even if a
        // later step throws.
        onceTag.remove();
        onceMethodCount.remove();
        StringBuilder text = new StringBuilder(message == null ? "null" : message);
        // A fresh Throwable captures the current call stack, starting at this method.
        StackTraceElement[] trace = new Throwable().getStackTrace();
        int methods = count != null ? count : settings.getMethodCount();
        for (int k = 0, n = 0; k < trace.length && n < methods; k++) {
            String cls = trace[k].getClassName();
            // Frames of this class and of LoggerTool are skipped so the count covers only the
            // caller's frames. With the default method count of 0, no frames are appended.
            if (cls.equals(LoggerPrinter.class.getName()) || cls.equals(LoggerTool.class.getName())) continue;
            text.append("\n    at ").append(trace[k]);
            n++;
        }
        if (throwable != null) text.append('\n').append(Log.getStackTraceString(throwable));
        LogAdapter adapter = settings.getLogAdapter();
        // A null priority is logged as DEBUG, and ERROR falls through to the default branch.
        switch (priority == null ? LogLevel.DEBUG : priority) {
            case VERBOSE: adapter.v(t, text.toString()); break;
            case DEBUG: adapter.d(t, text.toString()); break;
            case INFO: adapter.i(t, text.toString()); break;
            case WARN: adapter.w(t, text.toString()); break;
            default: adapter.e(t, text.toString()); break;
        }
    }
}
