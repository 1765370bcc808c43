/*
 * serviceConnection tracks the bound state in connected. When setConnectLatch was called first, it
 * also stores the remote Messenger and releases the waiting latch. connect asks BaseAppModuleApp
 * to bind, and MessageClient turns incoming Messages into EventManager posts on the main thread.
 */
package com.garlevo.app.utility.manager.lib;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;

import com.garlevo.app.utility.manager.BaseAppModuleApp;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 跨进程组件管理：连接组件服务，收到的消息转入本进程的EventManager
 */
public class ModuleManager implements IModule {

    public final AtomicBoolean connected = new AtomicBoolean(false);
    public final MessageClient messageClient = new MessageClient();
    private CountDownLatch connectLatch;
    private AtomicReference<Messenger> messengerRef;

    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            connected.set(true);
            // Both fields stay null until setConnectLatch runs; a connection that arrives earlier
            // only flips connected.
            if (messengerRef != null) messengerRef.set(new Messenger(service));
            if (connectLatch != null) connectLatch.countDown();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // messengerRef keeps the old Messenger after a disconnect; only the connected flag
            // reports the loss.
            connected.set(false);
        }
    };

    @Override
    public void init() {
    }

    /**
     * Call before connect so that onServiceConnected can fill ref and count down latch.
     */
    public void setConnectLatch(CountDownLatch latch, AtomicReference<Messenger> ref) {
        connectLatch = latch;
        messengerRef = ref;
    }

    public void connect() {
        BaseAppModuleApp.getInstance().connectService();
    }

    /**
     * The local messenger; each incoming message is posted as an event named by its "eventId" data.
     */
    public static class MessageClient {
        public final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), msg -> {
            EventParams params = new EventParams();
            // Every Bundle entry, including eventId itself, is copied into the params.
            for (String key : msg.getData().keySet()) params.put(key, msg.getData().get(key));
            // A message without an eventId is posted under a null id, which EventManager files
            // under code 0.
            EventManager.getInstance().post(msg.getData().getString("eventId"), params);
            return true;
        }));
    }
}
