/*
 * Keeps the Weex URL config and, after each update() run, schedules a Weex cache refresh on an IO
 * thread.
 */
package com.garlevo.app.configure;

import com.google.auto.service.AutoService;
import com.garlevo.app.AppContext;
import com.garlevo.app.configure.entity.WeexContextConfig;
import com.garlevo.app.activity.ActivityStackManager;
import com.garlevo.app.jrpc.page.weex.CommonWeexActivity;
import com.garlevo.app.extensions.RxUtils;
import com.garlevo.app.utility.manager.lib.IAppConfig;
import com.garlevo.app.weex.cache.WeexCacheManager;

@AutoService(IAppConfig.class)
public class WeexUrlConfigManager extends AbstractConfigManager<WeexContextConfig> {

	private static final String configSuffix = "weex_url_config.json";

	private static WeexUrlConfigManager weexUrlConfigManager = null;

	private WeexUrlConfigManager(String fileName, String spField, Class<WeexContextConfig> cls) {
		super(fileName, spField, cls);
	}

	public static WeexUrlConfigManager getInstance() {
		if (weexUrlConfigManager == null) {
			synchronized (WeexUrlConfigManager.class) {
				if (weexUrlConfigManager == null) {
					weexUrlConfigManager = new WeexUrlConfigManager(configSuffix, WeexUrlConfigManager.class.getName(), WeexContextConfig.class);
				}
			}
		}
		return weexUrlConfigManager;
	}

	@Override
	protected void onFetchDataComplete() {
		super.onFetchDataComplete();
		// This runs after update() whether the fetch succeeded or all three attempts failed, so
		// the refresh can also happen on an unchanged config.
		RxUtils.subscribeOnIo((params) -> {
			WeexCacheManager weexCacheManager = AppContext.getDefaultWeexCache();
			// The cache is refreshed only while at most one CommonWeexActivity is on the activity
			// stack; with two or more open, the refresh is skipped.
			int activityCount = ActivityStackManager.getInstance().countActivities(CommonWeexActivity.class.getName());
			if (activityCount <= 1) {
				weexCacheManager.refresh();
			}
		});

	}
}
