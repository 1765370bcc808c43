/*
 * Manages the version index, which lists for each module its remote file name, version code, app
 * name and client version range. isNeedUpdate always returns true here, so every connected
 * update() fetches it. After each update run, onFetchDataComplete loads each listed module class
 * by name and queues a background update for it, and those modules consult getModuleConfig to
 * choose their file and decide whether to refetch.
 */
package com.garlevo.app.configure;

import android.text.TextUtils;

import com.garlevo.app.configure.entity.VersionConfig;
import com.garlevo.app.util.font.UiUtils;
import com.garlevo.app.task.TaskExecutor;
import com.garlevo.app.utility.log.LoggerTool;
import com.garlevo.app.utility.manager.lib.IAppConfig;

public class VersionConfigManager extends AbstractConfigManager<VersionConfig> {

	/**
	 * 上次拉取的时间戳
	 */
	private long lastUpdateConfigFileTime;

	private static final String configSuffix = "versionconfig.json";

	private static volatile VersionConfigManager versionConfigManager = null;

	private VersionConfigManager(String fileName, String spField, Class cls) {
		super(fileName, spField, cls);
	}

	public static void initialize() {
		// 在后台任务中更新版本配置
		TaskExecutor.getInstance().submit(new ConfigUpdateTask(VersionConfigManager.getInstance()));
	}

	public static VersionConfigManager getInstance() {
		if (versionConfigManager == null) {
			synchronized (VersionConfigManager.class) {
				if (versionConfigManager == null) {
					versionConfigManager = new VersionConfigManager(configSuffix, VersionConfigManager.class
							.getName(), VersionConfig.class);
				}
			}
		}
		return versionConfigManager;
	}

	public long getLastUpdateConfigFileTime() {
		return lastUpdateConfigFileTime;
	}

	/**
	 * 根据模块名称去获取模块配置信息
	 *
	 * @param moduleName 模块名称
	 */
	public VersionConfig.ConfigItem getModuleConfig(String moduleName) {
		// Returns the first item whose moduleName equals the key, whose app name is empty or
		// equals the fixed name below, and whose client version spec covers 1.9; returns null when
		// none fits.
		if (config == null) {
			return null;
		}
		if (config.configItems == null || config.configItems.size() == 0) {
			return null;
		}
		if (TextUtils.isEmpty(moduleName)) {
			return null;
		}
		for (VersionConfig.ConfigItem item : config.configItems) {
			String clientVersions = item.clientVersion;
			String appNames = item.appName;
			String targetModuleName = item.moduleName;
			// Items for another app are skipped, and an item with an empty app name applies to any
			// app.
			if (!TextUtils.isEmpty(appNames) && !TextUtils.equals(appNames, "tianmao")) {
				continue;
			}
			if (!TextUtils.isEmpty(targetModuleName) && TextUtils.equals(targetModuleName, moduleName)) {
				boolean matched = false;
				try {
					// The loop body runs at most once; the breaks only act as early exits.
					while (true) {
						if (TextUtils.isEmpty(clientVersions)) {
							matched = true;
							break;
						}
						// Example: "1.5-2.0" matches when compareVersion places 1.9 at or above
						// 1.5 and at or below 2.0, while "1.9" alone must compare equal. A spec
						// that splits into more than two parts never matches, and a comparison
						// that throws also counts as no match.
						String vers[] = clientVersions.split("-");
						// 1.9 位于版本区间内
						if (vers.length == 2) {
							String left = vers[0];
							String right = vers[1];
							int leftCompareResult = UiUtils.compareVersion("1.9", left);
							int rightCompareResult = UiUtils.compareVersion("1.9", right);
							if (leftCompareResult >= 0 && rightCompareResult <= 0) {
								matched = true;
								LoggerTool.d("version  match.");
								break;
							}
							// 等于1.9
						} else if (vers.length == 1) {
							int leftCompareResult = UiUtils.compareVersion("1.9", vers[0]);
							if (leftCompareResult == 0) {
								matched = true;
								LoggerTool.d("version  match.");
								break;
							}
						}
						break;
					}
				} catch (Exception e) {
					// 版本比较出错时视为不匹配
				}
				if (matched) {
					return item;
				}
			}
		}
		return null;
	}

	@Override
	protected void onFetchDataComplete() {
		if (config == null) {
			return;
		}
		if (config.configItems == null || config.configItems.size() == 0) {
			return;
		}

		for (VersionConfig.ConfigItem item : config.configItems) {
			try {
				// moduleName must name a class with a static no-argument getInstance that returns
				// an IAppConfig; any failure is logged and that item is skipped.
				Class<?> targetClass = Class.forName(item.moduleName);
				if (targetClass == null) {
					continue;
				}
				IAppConfig iAppConfig = (IAppConfig) targetClass.getMethod("getInstance").invoke
						(targetClass);
				TaskExecutor.getInstance().submit(new ConfigUpdateTask(iAppConfig));
			} catch (Exception e) {
				LoggerTool.d(e.getMessage());
			}
		}
		// The timestamp is set even when some modules could not be loaded, and also after update()
		// ran out of fetch attempts.
		setLastUpdateConfigFileTime(System.currentTimeMillis());
	}

	/**
	 * 设置上次拉取配置文件的时间
	 *
	 * @param lastUpdateConfigFileTime 上次拉取配置文件的时间
	 */
	public void setLastUpdateConfigFileTime(long lastUpdateConfigFileTime) {
		this.lastUpdateConfigFileTime = lastUpdateConfigFileTime;
	}

	@Override
	public boolean isNeedUpdate() {
		// This skips the base version comparison, so the index is fetched on every update() run
		// that has a network.
		return true;
	}
}
