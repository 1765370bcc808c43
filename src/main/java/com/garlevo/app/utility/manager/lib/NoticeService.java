/*
 * Bound service that another process binds to in order to wake this app's messaging. If the
 * ModuleManager is not yet connected, it hands the manager this service's latch and messenger
 * reference, starts connect, and waits up to 2000 ms for the latch. It returns the binder of the
 * manager's local messenger whether the wait ended by release, timeout or exception.
 */
package com.garlevo.app.utility.manager.lib;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Messenger;

import androidx.annotation.Nullable;

import com.garlevo.app.utility.log.LoggerTool;
import com.garlevo.app.utility.manager.BaseAppModuleApp;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class NoticeService extends Service {

    /**
     * Count of 1: once the manager counts it down, later binds that reach await return at once.
     */
    private CountDownLatch wakeLatch = new CountDownLatch(1);
    private AtomicReference<Messenger> messengerRef = new AtomicReference<>();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        LoggerTool.i("Message", getPackageName() + " 收到唤醒通知");
        ModuleManager manager = BaseAppModuleApp.getInstance().moduleManager;
        if (!manager.connected.get()) {
            LoggerTool.i("Message", getPackageName() + " 我被唤醒啦");
            manager.setConnectLatch(wakeLatch, messengerRef);
            manager.connect();
            try {
                // The boolean result is ignored, so a timeout still falls through to returning the
                // binder.
                wakeLatch.await(2000L, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return manager.messageClient.messenger.getBinder();
    }
}
