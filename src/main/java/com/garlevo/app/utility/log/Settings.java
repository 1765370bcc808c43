/*
 * Holds the per-printer logging configuration that LoggerPrinter reads on every log call. tag is
 * package-private so that LoggerPrinter.init can set it directly.
 */
package com.garlevo.app.utility.log;

import android.util.Log;

/**
 * 日志配置：默认tag、打印调用位置的方法层数、输出适配器
 */
public class Settings {

    String tag = "printf-log";
    /**
     * With 0, log calls append no caller frames unless t() supplies a count.
     */
    private int methodCount = 0;
    private LogAdapter logAdapter;

    public int getMethodCount() {
        return methodCount;
    }

    /**
     * Defaults to an adapter writing to android.util.Log.
     */
    public LogAdapter getLogAdapter() {
        // Built on the first request and cached in logAdapter, so later calls return the same
        // adapter.
        if (logAdapter == null) {
            logAdapter = new LogAdapter() {
                public void v(String tag, String message) { Log.v(tag, message); }
                public void d(String tag, String message) { Log.d(tag, message); }
                public void i(String tag, String message) { Log.i(tag, message); }
                public void w(String tag, String message) { Log.w(tag, message); }
                public void e(String tag, String message) { Log.e(tag, message); }
            };
        }
        return logAdapter;
    }
}
