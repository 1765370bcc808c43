/*
 * Logging contract with five levels, each call taking a tag and a message.
 */
package com.garlevo.app.utility.log;

public interface LogAdapter {

    void v(String tag, String message);

    void d(String tag, String message);

    void i(String tag, String message);

    void w(String tag, String message);

    void e(String tag, String message);

}
