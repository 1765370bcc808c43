/*
 * Application subclass that, on creation, publishes itself as the static instance, loads a
 * ModuleManager through ServiceLoader and initialises it. It then binds to MessengerService in a
 * fixed package using the manager's ServiceConnection. NoticeService reaches the manager through
 * getInstance, so onCreate has to run first.
 */
package com.garlevo.app.utility.manager;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.garlevo.app.utility.log.LoggerTool;
import com.garlevo.app.utility.manager.lib.IModule;
import com.garlevo.app.utility.manager.lib.MessengerService;
import com.garlevo.app.utility.manager.lib.ModuleManager;

import java.util.ServiceLoader;

public class BaseAppModuleApp extends Application {

    public ModuleManager moduleManager;

    public static BaseAppModuleApp instance;

    public static BaseAppModuleApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        //使用JAVA的ServiceLoader获取模块信息的实例化对象
        moduleManager = (ModuleManager) ServiceLoader.load(IModule.class).iterator().next();
        moduleManager.init();
        //连接服务
        connectService();
    }

    public void connectService() {
        // The action is MessengerService's canonical name, and setting the package makes the
        // intent explicit, which bindService requires; a false result is only logged.
        Intent intent = new Intent(MessengerService.class.getCanonicalName());
        intent.setPackage("com.huoli.componentmanager.module_service");
        boolean bound = bindService(intent, moduleManager.serviceConnection, Context.BIND_AUTO_CREATE);
        LoggerTool.i("Message connectService", " ServiceConnection-->bindService  mIsBound: " + bound);
    }
}
