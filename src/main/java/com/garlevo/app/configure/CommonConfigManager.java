/*
 * Holds the app-wide CommonConfig as a lazily created singleton, loaded from config.json or its
 * cached copy, with this class's full name as its module key.
 */
package com.garlevo.app.configure;

import com.google.auto.service.AutoService;
import com.garlevo.app.configure.entity.CommonConfig;
import com.garlevo.app.utility.manager.lib.IAppConfig;

@AutoService(IAppConfig.class)
public class CommonConfigManager extends AbstractConfigManager<CommonConfig> {

	private static final String configSuffix = "config.json";

	private static volatile CommonConfigManager mInstance = null;

	private CommonConfigManager(String fileName, String spField, Class<CommonConfig> cls) {
		super(fileName, spField, cls);
	}

	@Override
	public void onFetchDataComplete() {

	}

	public static CommonConfigManager getInstance() {
		if (mInstance == null) {
			synchronized (CommonConfigManager.class) {
				if (mInstance == null) {
					// Double-checked locking on the volatile field creates the instance once. The
					// class name serves as both the preference key and the module name for version
					// entries.
					mInstance = new CommonConfigManager(configSuffix, CommonConfigManager.class.getName(), CommonConfig.class);
				}
			}
		}
		return mInstance;
	}
}
