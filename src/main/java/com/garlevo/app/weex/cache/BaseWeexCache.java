package com.garlevo.app.weex.cache;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Observable;

/**
 * Those classes which acts as both {@link WeexCacheSource} and {@link Observable} could extends
 * this class.
 *
 *Weex缓存基类。
 */
public abstract class BaseWeexCache extends Observable implements WeexCacheSource {

    /**
     * Listener for callbacks
     *
     */
    private WeexCacheListener listener;

    /**
     * A handler bound to the main looper.
     *
     */
    class CacheHandler extends Handler {
        CacheHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

        }
    }

    public BaseWeexCache() {
        new CacheHandler(Looper.getMainLooper());
    }

    /**
     * Stores the listener for subclasses to reach through getListener. Passing null clears it.
     */
    @Override
    public void setListener(WeexCacheListener listener) {
        this.listener = listener;
    }

    public WeexCacheListener getListener() {
        return listener;
    }

}
