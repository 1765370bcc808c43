/*
 * Holds the PersonalConfig singleton, loaded from config_personal.json or its cache, and exposes
 * the about-page entries and the app description it contains.
 */
package com.garlevo.app.configure;

import com.google.auto.service.AutoService;
import com.garlevo.app.configure.entity.PersonalConfig;
import com.garlevo.app.utility.manager.lib.IAppConfig;

import java.util.List;

@AutoService(IAppConfig.class)
public class PersonalConfigManager extends AbstractConfigManager<PersonalConfig> {

	private static final String configSuffix = "config_personal.json";

	private static PersonalConfigManager mInstance = null;

	protected PersonalConfigManager(String fileName, String spField, Class<PersonalConfig> cls) {
		super(fileName, spField, cls);
	}

	public static PersonalConfigManager getInstance() {
		if (mInstance == null) {
			synchronized (PersonalConfigManager.class) {
				if (mInstance == null) {
					// The class's full name is the module key used for the preference entry and
					// for lookups in the version index.
					mInstance = new PersonalConfigManager(configSuffix, PersonalConfigManager.class.getName(), PersonalConfig.class);
				}
			}
		}
		return mInstance;
	}


	public List<PersonalConfig.AboutInfoConfig> getAboutInfoConfigList() {
		// Both getters read config directly, so the cache or the asset must have parsed to a
		// non-null config.
		return config.aboutInfoConfigList;
	}

	public String getAppInfoDesc() {
		return config.appInfoDesc;
	}
}
