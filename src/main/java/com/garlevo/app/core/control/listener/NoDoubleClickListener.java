/*
 * Drops a click that comes within one second of the last accepted click; only accepted clicks
 * reset the timer and reach onNoDoubleClick, which subclasses implement.
 */
package com.garlevo.app.core.control.listener;

import android.view.View;

import java.util.Calendar;

public abstract class NoDoubleClickListener implements View.OnClickListener {

    // 最小点击间隔时间，单位毫秒
    private static final int MIN_CLICK_DELAY_TIME = 1000;

    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {

        long currentTime = Calendar.getInstance().getTimeInMillis();
        // The check is strictly greater, so a click exactly 1000 ms after the last accepted one is
        // still ignored.
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onNoDoubleClick(v);
        }
    }

    public abstract void onNoDoubleClick(View view);
}
