/*
 * Declares a single init method, which ModuleManager implements as a no-op.
 */
package com.garlevo.app.utility.manager.lib;

/**
 * 组件模块接口，由ServiceLoader加载
 */
public interface IModule {

    void init();
}
