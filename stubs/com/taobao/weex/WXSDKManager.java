// Stand-in for the Weex SDK's WXSDKManager (com.taobao.weex): posts work to the main thread.
package com.taobao.weex;

import android.os.Handler;
import android.os.Looper;

public class WXSDKManager {
    private static final WXSDKManager INSTANCE = new WXSDKManager();
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());

    public static WXSDKManager getInstance() { return INSTANCE; }

    public void postOnUiThread(Runnable runnable, long delayMillis) { mUiHandler.postDelayed(runnable, delayMillis); }
}
