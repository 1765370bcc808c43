/*
 * Keeps the PermissionConfig singleton, read from native_permission_config.json or its cache, and
 * exposes its permission prompt settings and its phone-number check.
 */
package com.garlevo.app.configure;

import com.google.auto.service.AutoService;
import com.garlevo.app.configure.entity.PermissionConfig;
import com.garlevo.app.utility.manager.lib.IAppConfig;
import com.garlevo.app.utility.permission.entity.PermissionPromptConfig;

@AutoService(IAppConfig.class)
public class NativePermissionManager extends AbstractConfigManager<PermissionConfig> {

	private static final String configSuffix = "native_permission_config.json";

	private static volatile NativePermissionManager mInstance = null;

	private NativePermissionManager(String fileName, String spField, Class<PermissionConfig> cls) {
		super(fileName, spField, cls);
	}

	public static NativePermissionManager getInstance() {
		if (mInstance == null) {
			synchronized (NativePermissionManager.class) {
				if (mInstance == null) {
					mInstance = new NativePermissionManager(configSuffix, NativePermissionManager.class.getName(), PermissionConfig.class);
				}
			}
		}
		return mInstance;
	}

	/**
	 * This reads config directly, so it requires that the cache or the asset has parsed to a
	 * non-null config.
	 */
	public PermissionPromptConfig getPermissionConfig() {
		return config.permissionPromptConfig;
	}

	public boolean isCanSendPhone(String phoneNumber) {
		// The decision is delegated to PermissionConfig; like the getter above, it needs a
		// non-null config.
		return config.isCanSendPhone(phoneNumber);
	}
}
