/*
 * Resolves Weex module descriptors from a JSON index. The index is read from shared preferences
 * under cacheKey, or, when nothing is stored there, fetched from sourceUrl and then persisted.
 * getModules filters the index's module entries by name, fixed client version and platform,
 * decrypts each chosen entry's style and pages blocks, maps it to a WeexModule with Gson, and
 * stores it in the shared modules map. fetchModule takes a module from that map and, unless its
 * page for the requested entry is already online, downloads and unpacks its bundle zip and
 * refreshes the module's page data. Loading is skipped on the main thread, so getModules yields
 * null there if no index was loaded earlier.
 */
package com.garlevo.app.weex.cache;

import android.content.SharedPreferences;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garlevo.app.storage2.SharedPrefs;
import com.garlevo.app.util.TypeUtils;
import com.garlevo.app.crypto.AesDecryptor;
import com.garlevo.app.util.font.UiUtils;
import com.garlevo.app.util.json.JsonUtils;
import com.garlevo.app.utility.log.LoggerTool;
import com.garlevo.app.weex.util.WeexIntentFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModuleRepository extends BaseWeexCache {

    private String sourceUrl;
    /**
     * Keyed by module name; entries accumulate across getModules and saveModule calls until
     * clearCache or close empties the map.
     */
    private final HashMap<String, WeexModule> modules = new HashMap<>();
    /**
     * Parsed index; null until a stored copy or a download succeeds, and getModules treats null as
     * "load first".
     */
    private JSONObject cachedConfig;

    private String cacheKey = "Key_weex_modules";

    public ModuleRepository(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    /**
     * Writes the index as a string under the current cacheKey in the "common" preferences; does
     * nothing while no index is held.
     */
    private void saveCachedModules() {
        if (cachedConfig != null) {
            SharedPreferences preferences = SharedPrefs.getPrefs("common");
            preferences.edit().putString(cacheKey, cachedConfig.toString()).apply();
        }
    }

    @Override
    public void clearCache() {
        modules.clear();
    }

    @Override
    public void close() {
        clearCache();
    }

    /**
     * Replaces the whole key rather than appending, so calling it twice keeps only the last
     * suffix; call it before loading so reads and writes use the same key.
     */
    public void setCacheKeySuffix(String cacheKeySuffix) {
        cacheKey = "key_weex_modules_" + cacheKeySuffix;
    }

    @WorkerThread
    public void loadCachedModules() {
        // Returns silently on the main thread, leaving cachedConfig as it was.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            return;
        }
        LoggerTool.d("loadAllModules");
        try {
            SharedPreferences preferences = SharedPrefs.getPrefs("common");
            String string = preferences.getString(cacheKey, "");
            // An empty or missing stored value leaves cachedConfig untouched, so a previously
            // loaded index survives.
            if (!TextUtils.isEmpty(string)) {
                this.cachedConfig = JsonUtils.parseJsonObject(string);
            }

            // The network source is only consulted when preferences held nothing usable; a stored
            // index is never refreshed here.
            if (this.cachedConfig == null) {
                loadSource();
            }
        } catch (Exception e) {
            LoggerTool.d(e);
        }
    }

    @WorkerThread
    public void loadSource() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            return;
        }
        LoggerTool.d("loadSource");
        InputStream in = null;
        try {
            in = WeexIntentFactory.openStream(sourceUrl);
            LoggerTool.d(this.sourceUrl);
            // A null stream leaves cachedConfig unchanged, yet any previous index is still saved
            // again below.
            if (in != null) {
                String content = TypeUtils.readStreamToString(in);
                this.cachedConfig = new JSONObject(content);
            }

            LoggerTool.d(cachedConfig);
            saveCachedModules();
        } catch (Exception e) {
            LoggerTool.d(e);
        } finally {
            // Close failures are ignored so they can't mask the result of the load.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {

                }
            }
        }
    }

    public void setSourceUrl(String url) {
        this.sourceUrl = url;
    }

    /** The registry hands the index URL in under this name (cf. WeexLocalCacheSource's DB name). */
    @Override
    public void removeModules(String url) {
        setSourceUrl(url);
    }

    /**
     * Passing an empty types string takes the first entry that matches version and platform and
     * parses; a non-empty value takes the first matching entry with that exact module name. The
     * returned map is the shared modules field itself, so it may hold modules from earlier calls
     * too.
     */
    @Override
    public HashMap<String, WeexModule> getModules(@NonNull String types) {
        // The listener is told which module is requested before any loading starts.
        if (getListener() != null) {
            getListener().onStatus(types);
        }
        try {
            LoggerTool.d("fetchWeexModules");
            if (this.cachedConfig == null) {
                loadCachedModules();
            }

            if (this.cachedConfig == null) {
                return null;
            }
            LoggerTool.d(this.cachedConfig);
            // Works on a copy made by a string round trip because parseModule rewrites each item
            // in place; without the copy the held index would lose its encrypted blocks after the
            // first parse.
            JSONObject cachedJson = new JSONObject(this.cachedConfig.toString());
            JSONArray modulesConfig = JsonUtils.getJsonArray(cachedJson, WeexConstants.modulesKey);
            String weexUrl= JsonUtils.getString(cachedJson, WeexConstants.weexUrlKey);
            // A missing or empty modules array yields null, not an empty map.
            if (modulesConfig == null || modulesConfig.length() == 0) {
                return null;
            }
            int count = modulesConfig.length();
            for (int i = 0; i < count; i++) {
                JSONObject item = modulesConfig.getJSONObject(i);
                String module = JsonUtils.getString(item, WeexConstants.moduleNameKey);
                String clientVersion = JsonUtils.getString(item, WeexConstants.clientVersionKey);
                String platform = JsonUtils.getString(item, WeexConstants.platformKey);
                if (TextUtils.isEmpty(types)) {
                    boolean match = matchesVersionAndPlatform(clientVersion, platform);
                    if (match) {
                        WeexModule weexModule = parseModule(item);
                        if (weexModule != null) {
                            weexModule.setWeexUrl(weexUrl);
                            modules.put(module, weexModule);
                            // Stops at the first entry that parses; an entry whose parse fails
                            // lets the loop try later entries.
                            break;
                        }
                    }
                } else {
                    if (TextUtils.equals(module, types)) {
                        boolean match = matchesVersionAndPlatform(clientVersion, platform);
                        if (match) {
                            WeexModule weexModule = parseModule(item);
                            if (weexModule != null) {
                                weexModule.setWeexUrl(weexUrl);
                                modules.put(module, weexModule);
                                break;
                            }
                        }
                    }
                }

            }
            LoggerTool.d("match count :" + modules.size());
            return modules;
        } catch (Exception e) {
            LoggerTool.d(e);
            // Any parse or load failure is reported with code 1000 together with the current
            // sourceUrl, and null is returned.
            if (getListener() != null) {
                getListener().onError("load remote file failed. url :" + sourceUrl, 1000);
            }
        }
        return null;
    }

    // An empty version range or an empty platform matches any client.
    public boolean matchesVersionAndPlatform(String clientVersion, String platform) {
        // Both flags start false, so an exception thrown midway, which is swallowed below, makes
        // the result false.
        boolean versionMatch = false;
        boolean platformMatch = false;
        try {

            if (!TextUtils.isEmpty(clientVersion)) {
                // "1.0-2.0" splits into two parts and is treated as an inclusive range; "1.9"
                // gives one part and needs an exact match; "1-2-3" gives three parts and never
                // matches.
                String[] parts = clientVersion.split("-");
                if (parts.length == 2) {
                    String start = parts[0];
                    String end = parts[1];
                    // Matches when compareVersion("1.9", start) is non-negative and
                    // compareVersion("1.9", end) is non-positive.
                    if (UiUtils.compareVersion("1.9", start) >= 0 && UiUtils.compareVersion("1.9", end) <= 0) {
                        versionMatch = true;
                        LoggerTool.d("version  match.");
                    }
                } else if (parts.length == 1) {
                    String target = parts[0];
                    if (UiUtils.compareVersion("1.9", target) == 0) {
                        versionMatch = true;
                        LoggerTool.d("version  match.");
                    }
                }
            } else {
                versionMatch = true;
            }

            if (!TextUtils.isEmpty(platform)) {
                // A substring test, so a value such as "ios,android" also matches.
                if (platform.contains("android")) {
                    platformMatch = true;
                    LoggerTool.d("platform  match.");
                }
            } else {
                platformMatch = true;
            }
        } catch (Exception e) {

        }
        return versionMatch && platformMatch;
    }

    @Override
    public void saveModule(@NonNull WeexModule module) {
        modules.put(module.getModuleName(), module);
    }

    /**
     * Returns null on any failure, which makes getModules skip the entry.
     */
    private WeexModule parseModule(JSONObject item) {
        WeexModule module = null;
        try {
            String styleConfig = JsonUtils.getString(item, WeexConstants.defaultConfigKey);
            String pagesConfig = JsonUtils.getString(item, WeexConstants.pagesKey);
            LoggerTool.d("styleConfig :" + styleConfig);
            LoggerTool.d("pagesConfig :" + pagesConfig);
            // The style and pages blocks arrive as encrypted strings; they are replaced by
            // decrypted JSON objects so Gson can fill the map fields. Empty or undecryptable
            // values are removed, because Gson cannot map a plain string onto a map field.
            if (!TextUtils.isEmpty(styleConfig)) {
                String style = AesDecryptor.aesDecrypt(styleConfig, WeexConstants.unusedSignKey);
                if (!TextUtils.isEmpty(style)) {
                    item.put(WeexConstants.defaultConfigKey, new JSONObject(style));
                } else {
                    item.remove(WeexConstants.defaultConfigKey);
                }

            } else {
                item.remove(WeexConstants.defaultConfigKey);
            }
            if (!TextUtils.isEmpty(pagesConfig)) {
                String pages = AesDecryptor.aesDecrypt(pagesConfig, WeexConstants.unusedSignKey);
                if (!TextUtils.isEmpty(pages)) {
                    item.put(WeexConstants.pagesKey, new JSONObject(pages));
                } else {
                    item.remove(WeexConstants.pagesKey);
                }
            } else {
                item.remove(WeexConstants.pagesKey);
            }
            GsonBuilder gsonBuilder = new GsonBuilder();
            Gson gson = gsonBuilder.create();
            // Fields without a matching serialized name in the item stay null, since Gson does not
            // run the Cursor constructor.
            module = gson.fromJson(item.toString(), WeexModule.class);
        } catch (Exception e) {
            LoggerTool.d(e);
        }
        return module;
    }

    @Nullable
    @Override
    public WeexModule fetchModule(@NonNull String module, @NonNull String entry) {
        LoggerTool.d("start fetchWeexModule");
        WeexModule cachedModule = null;
        try {
            // The entry argument plays no part in the lookup; only the module name is used.
            cachedModule = getCachedModule(module, entry);
            if (cachedModule == null) {
                return cachedModule;
            }
            if (shouldDownload(cachedModule, entry)) {
                // The processor is created with the weex directory on first use and reused
                // afterwards.
                ZipPackageProcessor packageProcessor = cachedModule.getBundleCache(WeexConstants.weexDirName);
                String bundleUrl = cachedModule.getBundleUrl();
                InputStream inputStream = WeexIntentFactory.openStream(bundleUrl);

                if (inputStream == null) {
                    return null;
                }
                LoggerTool.d("start processe zip file.");
                String encrypt = cachedModule.getEncrypt();
                // Unpacking is checked against the module's file MD5 and encrypt flag; a false
                // result aborts with null.
                boolean result = packageProcessor.processZipPackage(bundleUrl, inputStream, module, cachedModule.getFileMd5(), encrypt);
                if (!result) {
                    return null;
                }
                JSONObject config = packageProcessor.getPagesConfig();
                if (config == null) {
                    return null;
                }
                // Only after a successful unpack and a readable pages config is the in-memory
                // module refreshed for this entry.
                cachedModule.updateFromJson(config, entry);
            }
        } catch (Exception e) {
            // Any exception, including a failed stream open or unpack, turns the result into null.
            cachedModule = null;
        }
        return cachedModule;
    }

    @Override
    public WeexModule getCachedModule(@NonNull String module, @NonNull String entry) {
        if (!modules.isEmpty()) {
            return modules.get(module);
        }
        return null;
    }

    /**
     * Returns true unless the module has pages, the page for entry exists, and its online value is
     * non-empty and not "0". For example, online "1" means no download, while "0", an empty value
     * or a missing entry all mean download. An exception inside the lookup returns false.
     */
    private boolean shouldDownload(@NonNull WeexModule cachedModule, String entry) {
        boolean download = true;
        HashMap<String, WeexModuleConfig> pages = cachedModule.getPages();
        if (pages != null && !pages.isEmpty()) {
            try {
                WeexModuleConfig weexModuleConfig = pages.get(entry);
                if (weexModuleConfig == null) {
                    download = true;
                } else {
                    // Tags the page config with the entry it was found under, as a side effect of
                    // the check.
                    weexModuleConfig.setEntry(entry);
                    String online = weexModuleConfig.getOnline();
                    if (TextUtils.isEmpty(online)) {
                        download = true;
                    } else {
                        if (TextUtils.equals(online, "0")) {
                            download = true;
                        } else {
                            download = false;
                        }
                    }
                }

            } catch (Exception e) {
                download = false;
            }
        }
        return download;
    }

}
