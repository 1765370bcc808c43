/*
 * Each service instance builds its own MessageClient. onBind returns that client's Messenger
 * binder, so bound clients can send messages that end up posted to EventManager.
 */
package com.garlevo.app.utility.manager.lib;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 组件消息服务：绑定方拿到本进程的Messenger
 */
public class MessengerService extends Service {

    private final ModuleManager.MessageClient client = new ModuleManager.MessageClient();

    @Override
    public IBinder onBind(Intent intent) {
        return client.messenger.getBinder();
    }
}
