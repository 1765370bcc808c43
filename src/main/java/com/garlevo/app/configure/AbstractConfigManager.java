/*
 * Loads a typed JSON config for one module from SharedPreferences, falling back to a bundled
 * asset, and refreshes it from a remote URL. The constructor runs init(), so the public config
 * field is filled before any subclass constructor returns. update() checks connectivity and
 * isNeedUpdate(), fetches with up to three attempts, stores the raw JSON under the module key,
 * re-runs init() and then calls the onFetchDataComplete() hook. The module key mSpFieldName is
 * both the preference key and the name looked up in VersionConfigManager to pick the remote file
 * and the required version.
 */
package com.garlevo.app.configure;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.garlevo.app.AppContext;
import com.garlevo.app.configure.entity.IConfigEntity;
import com.garlevo.app.configure.entity.VersionConfig;
import com.garlevo.app.extensions.NetworkUtilsKt;
import com.garlevo.app.init.network.HttpClientHolder;
import com.garlevo.app.util.TypeUtils;
import com.garlevo.app.storage2.SharedPrefs;
import com.garlevo.app.utility.log.LoggerTool;
import com.garlevo.app.utility.manager.lib.IAppConfig;

/**
 * 配置管理器抽象类
 * 拉取Assets文件、线上文件
 * 用SharedPreference保存线上文件
 */
public abstract class AbstractConfigManager<T extends IConfigEntity> implements IAppConfig {

	public final String TAG = this.getClass().getName();

	/**
	 * Preference file shared by all these managers; each one keeps its raw JSON under its own
	 * mSpFieldName key.
	 */
	public static final String SP_CONFIG = "sp_config";

	private final String fileName;

	private final String mSpFieldName;

	private final Class<T> mClass;

	public T config = null;

	protected AbstractConfigManager(final String fileName, final String spField, Class<T> cls) {
		this.fileName = fileName;
		this.mSpFieldName = spField;
		this.mClass = cls;
		// init() is overridable and runs here, so a subclass override executes before that
		// subclass's own field initializers.
		init();
	}

	protected String fetchData() {
		String url = generateUrl();
		String response = null;
		try {
			LoggerTool.d(url);
			response = HttpClientHolder.get(url).execute().string();
			LoggerTool.d("Response :" + response);
			// A body containing "code":-999 is handled like a failed request, and the empty string
			// it returns makes update() retry.
			if (response.contains("\"code\":-999")) {
				return "";
			}
		} catch (Exception e) {
			return "";
		}
		return response;
	}

	protected String generateUrl() {
		// The garlevo.config.url system property can replace the base URL, and a file name from
		// the module's version entry takes precedence over the default fileName.
		StringBuilder url = new StringBuilder(System.getProperty("garlevo.config.url", "https://config.example/ridehailing/android/"));
		VersionConfig.ConfigItem configItem = VersionConfigManager.getInstance().getModuleConfig(mSpFieldName);
		if (configItem != null && !TextUtils.isEmpty(configItem.fileName)) {
			url.append(configItem.fileName);
		} else {
			url.append(fileName);
		}
		return url.toString();
	}

	protected void getConfigFromAssets() {
		try {
			if (!TextUtils.isEmpty(fileName)) {
				String json = TypeUtils
						.readStreamToString(AppContext.getContext().getResources().getAssets().open(fileName));
				config = new Gson().fromJson(json, this.mClass);
			}
		} catch (Exception e) {
			LoggerTool.e(e.getMessage());
		}
	}

	protected String getConfigFromSp() {
		return SharedPrefs.getString2(SP_CONFIG, mSpFieldName);
	}

	@Override
	public String getName() {
		return mSpFieldName;
	}

	@Override
	public int getVersionCode() {
		return config == null ? -1 : config.getVersionCode();
	}

	@Override
	public String getVersionName() {
		return config == null ? "" : config.getVersionName();
	}

	public void init() {
		String configStr = null;
		try {
			// A cached copy takes precedence over the asset. If the cache cannot be parsed, config
			// keeps its earlier value, and the asset is read only when config is still null.
			configStr = getConfigFromSp();
			if (!TextUtils.isEmpty(configStr)) {
				Gson gson = new Gson();
				config = gson.fromJson(configStr, this.mClass);
			}
		} catch (Exception e) {
			// 缓存内容无法解析时回退到本地文件
		}

		if (config == null) {
			LoggerTool.d(TAG, "load local file.");
			getConfigFromAssets();
		}
	}


	@Override
	public boolean isNeedUpdate() {
		try {
			String configStr = getConfigFromSp();
			if (TextUtils.isEmpty(configStr)) {
				return true;
			}

			Gson gson = new Gson();
			// This reassigns config from the cache as a side effect, so checking for an update can
			// also replace the in-memory config.
			config = gson.fromJson(configStr, this.mClass);
			if (config == null) {
				return true;
			}
			// A version code of 0 or -1 counts as unknown and forces an update.
			if (config.getVersionCode() == -1 || config.getVersionCode() == 0) {
				return true;
			}

			VersionConfig.ConfigItem configItem = VersionConfigManager.getInstance().getModuleConfig(mSpFieldName);
			if (configItem == null) {
				// With no matching version entry there is nothing to compare against, so the
				// cached copy is kept.
				return false;
			}
			// Example: a cached versionCode of 3 with an entry versionCode of 4 needs an update,
			// while 4 against 4 does not.
			if (configItem.versionCode > config.getVersionCode()) {
				LoggerTool.d(TAG, "need update.");
				return true;
			}
		} catch (Exception e) {
			return true;
		}
		return false;
	}


	protected void onFetchDataComplete() {

	}

	public void saveToSp(String result) {
		if (!TextUtils.isEmpty(result)) {
			SharedPrefs.putString2(SP_CONFIG, mSpFieldName, result);
		}
	}

	/*
	 * @Description: 访问网络数据就要同步好了
	 */
	@Override
	public synchronized boolean update() {
		String result = null;
		try {
			if (!NetworkUtilsKt.isNetworkConnected(AppContext.getContext())) {
				return false;
			}
			if (!isNeedUpdate()) {
				LoggerTool.d(TAG, "not need update.");
				return false;
			}
			int i = 0;
			// Up to three fetches are made, one second apart, and each empty result counts as a
			// failure.
			while (i < 3) {
				result = fetchData();
				if (!TextUtils.isEmpty(result)) {
					//将result保存到sharedPreferences中，SP文件名固定，key为各自的mSpFieldName
					saveToSp(result);
					init();
					onFetchDataComplete();
					LoggerTool.d(TAG, "update done");
					return true;
				}
				Thread.sleep(1000);
				i++;
			}
			// After three failures the config is reloaded from the cache or the asset and the hook
			// still runs, so subclass work in onFetchDataComplete happens whether or not the fetch
			// succeeded.
			init();
			onFetchDataComplete();
			return false;
		} catch (Exception e) {
			LoggerTool.v(e.getMessage());
		}
		return false;
	}
}
