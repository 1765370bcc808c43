/*
 * Loads one Weex module off the main thread by way of WeexCacheManager. loadInBackground first
 * requires getModules to find some configuration, then lets needsRemoteUpdate choose between
 * fetchModule, which can save the module and notify listeners, and getCachedModule. errorMessage
 * records which path ran, so a caller can explain a null result. deliverResult drops results after
 * a reset or while the loader is not started.
 */
package com.garlevo.app.weex.cache;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.garlevo.app.utility.log.LoggerTool;

/**
 * A AsyncTaskLoader for loading Weex modules remotely or locally, if it's necessary.
 * 获取加载Weex模块的加载器。 远程或本地
 */

public class WeexModuleLoader extends AsyncTaskLoader<WeexModule> {
    private String moduleName;
    private WeexCacheManager cacheManager;
    private String version;

    /**
     * Set on every path, even when a module is found, so it is only meaningful when the result is
     * null.
     */
    private String errorMessage = "";

    public WeexModuleLoader(String moduleName, String version, Context context, @NonNull WeexCacheManager cacheManager) {
        super(context);
        this.moduleName = moduleName;
        this.cacheManager = cacheManager;
        this.version = version;
    }

    @Override
    protected void onStartLoading() {
    }


    public String getErrorMessage() {
        return errorMessage;
    }

    //重置时停止加载
    @Override
    protected void onReset() {
        onStopLoading();
    }

    @Override
    public void deliverResult(WeexModule data) {
        // A reset loader must not deliver results, and a stopped one keeps them back.
        if (isReset()) {
            return;
        }


        if (isStarted()) {
            // The loader is currently started.

            super.deliverResult(data);
        }


    }


    /*
    加载逻辑
     */
    @Override
    public WeexModule loadInBackground() {
        LoggerTool.d("start loadInBackground");
        // Null means neither the local nor the remote source had a configuration for this module.
        if (cacheManager.getModules(moduleName) == null) {
            errorMessage = "远程和本地都没有匹配的配置";
            return null;
        }
        WeexModule weexModule;
        if (cacheManager.needsRemoteUpdate(moduleName, version)) {

            weexModule = cacheManager.fetchModule(moduleName, version);

            LoggerTool.d("fetchWeexModule");
            errorMessage = "读取远程配置文件失败";
        } else {
            LoggerTool.d("Load local.");
            weexModule = cacheManager.getCachedModule(moduleName, version);

            errorMessage = "读取本地缓存配置失败";
            LoggerTool.d("getCacheWeexModule");
        }


        return weexModule;
    }
}
