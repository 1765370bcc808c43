/*
 * Wraps one IAppConfig so a background executor can call its update() and hand the manager back;
 * the finish and failure callbacks do nothing.
 */
package com.garlevo.app.configure;

import com.garlevo.app.task.AsyncTaskCallback;
import com.garlevo.app.utility.manager.lib.IAppConfig;

public class ConfigUpdateTask implements AsyncTaskCallback<IAppConfig> {

	/**
	 * 1 * 60 * 1000 is 60,000 ms, which is one minute.
	 */
	public static final long UPDATE_CONFIG_FILE_INTERVAL = 1 * 60 * 1000;

	private final IAppConfig mConfigManager;

	public ConfigUpdateTask(IAppConfig configManager) {
		mConfigManager = configManager;
	}

	@Override
	public int hashCode() {
		// The hash follows the wrapped manager, so tasks for the same manager share a hash code.
		return mConfigManager.hashCode();
	}

	@Override
	public IAppConfig doInBackground() {
		mConfigManager.update();
		return mConfigManager;
	}

	@Override
	public void onFinish(IAppConfig result) {

	}

	@Override
	public void onFailure(Exception error) {

	}
}
