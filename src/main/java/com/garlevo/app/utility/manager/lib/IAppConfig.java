/*
 * Project configuration: version code, name, label and update checks.
 */
package com.garlevo.app.utility.manager.lib;

/**
 * 工程配置接口
 */
public interface IAppConfig {

    boolean update();

    boolean isNeedUpdate();

    int getVersionCode();

    String getVersionName();

    String getName();
}
