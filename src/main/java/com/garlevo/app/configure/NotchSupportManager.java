/*
 * Loads a per-device notch table, and on every init copies the entry for the running device model
 * into NotchProvider's static fields.
 */
package com.garlevo.app.configure;

import android.os.Build;

import com.google.auto.service.AutoService;
import com.garlevo.app.configure.entity.NotchSupport;
import com.garlevo.app.util.TypeUtils;
import com.garlevo.app.util.notch.NotchProvider;
import com.garlevo.app.utility.manager.lib.IAppConfig;

import java.util.Map;

@AutoService(IAppConfig.class)
public class NotchSupportManager extends AbstractConfigManager<NotchSupport> {

	/**
	 * The same string serves as the asset path and as the remote file name.
	 */
	private static final String configSuffix = "assets/notchconfig.json";

	private static NotchSupportManager mInstance = null;

	protected NotchSupportManager(String fileName, String spField, Class<NotchSupport> cls) {
		super(fileName, spField, cls);
	}

	public static NotchSupportManager getInstance() {
		if (mInstance == null) {
			synchronized (NotchSupportManager.class) {
				if (mInstance == null) {
					mInstance = new NotchSupportManager(configSuffix, NotchSupportManager.class.getName(), NotchSupport.class);
				}
			}
		}
		return mInstance;
	}

	@Override
	public void init() {
		// Parsing follows super.init(), so it runs at construction and again after each update()
		// run, including runs whose fetch failed.
		super.init();
		parserConfig();
	}

	private void parserConfig() {
		try {
			String model = Build.MODEL;
			// A missing config, table or model entry leaves NotchProvider's current values
			// untouched.
			if (config == null || config.phones == null || config.phones.isEmpty()) {
				return;
			}
			Map<String, String> info = config.phones.get(model);
			if (info == null) {
				return;
			}

			String hasNotchInScreen = info.get("hasNotchInScreen");
			String width = info.get("width");
			String height = info.get("height");
			// parseBoolean yields false for null or for anything other than "true" in any letter
			// case.
			NotchProvider.hasNotch = Boolean.parseBoolean(hasNotchInScreen);
			NotchProvider.notchWidth = TypeUtils.parseIntOrNegative(width);
			NotchProvider.notchHeight = TypeUtils.parseIntOrNegative(height);
		} catch (Exception e) {
			//ignore
		}
	}
}
