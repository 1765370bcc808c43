/*
 * Holds one module's descriptor, filled either by Gson from an index entry using the serialized
 * names or from a database row through the Cursor constructor. updateFromJson merges a page
 * configuration read from an unpacked bundle into the URL, pages and default style maps.
 * getBundleFile uses that stored page configuration to locate an entry's file through a lazily
 * created ZipPackageProcessor backed by a DbHelper for the module.
 */
package com.garlevo.app.weex.cache;

import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.garlevo.app.AppContext;
import com.garlevo.app.util.json.JsonUtils;
import com.garlevo.app.util.storage.disk.DbHelper;
import com.garlevo.app.utility.log.LoggerTool;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

public class WeexModule {
    @SerializedName("filemd5")
    private String fileMd5;
    @SerializedName("module_name")
    private String moduleName;
    @SerializedName("defaultconfig")
    private HashMap<String, String> defaultConfig;
    @SerializedName("version")
    private String version;
    @SerializedName("bundleurl")
    private String bundleUrl;
    @SerializedName("weexurl")
    private String weexUrl;
    @SerializedName("pages")
    private HashMap<String, WeexModuleConfig> pages;
    @SerializedName("encrypt")
    private String encrypt;
    @SerializedName("clientversion")
    private String clientVersion;
    @SerializedName("force")
    private String force;

    /**
     * Created on first getBundleCache call and kept for the object's lifetime.
     */
    private ZipPackageProcessor bundleCache;
    /**
     * Raw page configuration; set from the "pageconfig" column or by updateFromJson, and read by
     * getBundleFile.
     */
    private JSONObject pageConfig;

    /**
     * Plain columns default to empty strings when null or empty. The three JSON columns are parsed
     * inside one try block, so a malformed value there leaves that field and any later ones in the
     * block unset without failing construction.
     */
    public WeexModule(Cursor cursor) {
        moduleName = "";
        version = "";
        bundleUrl = "";
        force = "";
        fileMd5 = "";
        encrypt = "";
        clientVersion = "";
        defaultConfig = null;
        weexUrl="";

        if (cursor != null) {

            String temp = cursor.getString(cursor.getColumnIndex("module"));
            moduleName = TextUtils.isEmpty(temp) ? "" : temp;


            temp = cursor.getString(cursor.getColumnIndex("version"));
            version = TextUtils.isEmpty(temp) ? "" : temp;

            temp = cursor.getString(cursor.getColumnIndex("bundleurl"));
            bundleUrl = TextUtils.isEmpty(temp) ? "" : temp;


            temp = cursor.getString(cursor.getColumnIndex("force"));
            force = TextUtils.isEmpty(temp) ? "" : temp;

            temp = cursor.getString(cursor.getColumnIndex("md5"));
            fileMd5 = TextUtils.isEmpty(temp) ? "" : temp;

            temp = cursor.getString(cursor.getColumnIndex("weex_base_url"));
            weexUrl = TextUtils.isEmpty(temp) ? "" : temp;

            try {
                temp = cursor.getString(cursor.getColumnIndex("pageconfig"));
                pageConfig = TextUtils.isEmpty(temp) ? null : new JSONObject(temp);

                temp = cursor.getString(cursor.getColumnIndex("styleconfig"));
                if (!TextUtils.isEmpty(temp)) {
                    defaultConfig = new Gson().fromJson(temp, HashMap.class);
                }

                temp = cursor.getString(cursor.getColumnIndex("pages"));

                if (!TextUtils.isEmpty(temp)) {
                    pages = JsonUtils.fromJson2(temp, new TypeToken<HashMap<String, WeexModuleConfig>>() {
                    }.getType());
                }

            } catch (Exception e) {

            }

        }

    }

    /**
     * Merges rather than replaces. The URL changes only when the new value is non-empty, pages are
     * replaced only when they parse to a non-null map, and default config keys are added or
     * overwritten while existing other keys stay. A null config clears pageConfig and returns.
     */
    public void updateFromJson(JSONObject config, String newEntry) {
        this.pageConfig = config;
        if (this.pageConfig == null) {
            return;
        }
        try {
            String json_weexUrl = JsonUtils.getString(config,WeexConstants.weexUrlKey);
            if(!TextUtils.isEmpty(json_weexUrl)){
                this.weexUrl = json_weexUrl;
            }
            HashMap<String, WeexModuleConfig> tempPages = JsonUtils.fromJson5(JsonUtils.getJsonObject(pageConfig, WeexConstants.pagesKey), new TypeToken<HashMap<String, WeexModuleConfig>>() {
            }.getType());
            if (tempPages != null) {
                pages = tempPages;
            }
            HashMap<String, String> tempDefaultConfig = JsonUtils.fromJson5(JsonUtils.getJsonObject(pageConfig, WeexConstants.defaultConfigKey), new TypeToken<HashMap<String, String>>() {
            }.getType());
            if (tempDefaultConfig != null) {
                // getDefaultConfig creates the map if needed, so the merge works for modules built
                // without a style block.
                getDefaultConfig().putAll(tempDefaultConfig);
            }
        } catch (Exception e) {
            LoggerTool.d(e.getMessage());
        }
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public void setWeexUrl(String weexUrl) {
        this.weexUrl = weexUrl;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public String getModuleName() {
        return moduleName;
    }

    public JSONObject getPageConfig() {
        return pageConfig;
    }

    public HashMap<String, WeexModuleConfig> getPages() {
        return pages;
    }

    /**
     * Lazily creates an empty map so callers never receive null.
     */
    public HashMap<String, String> getDefaultConfig() {
        if (defaultConfig == null) {
            defaultConfig = new HashMap<>();
        }
        return defaultConfig;
    }

    public String getVersion() {
        return version;
    }
    public String getWeexUrl(){
        return weexUrl;
    }

    public String getForce() {
        return force;
    }

    /**
     * Follows pages, then the entry, then its entry-key path, and resolves that path under the
     * module name in the bundle cache. It returns null when any step is missing or throws.
     */
    public File getBundleFile(String entry) {
        File file = null;
        if (pageConfig == null || TextUtils.isEmpty(entry)) {
            return file;
        }
        JSONObject pages = JsonUtils.getJsonObject(pageConfig, WeexConstants.pagesKey);
        JSONObject target = JsonUtils.getJsonObject(pages, entry);
        if (target == null) {
            return file;
        }
        String filePath = JsonUtils.getString(target, WeexConstants.entryKey);
        if (TextUtils.isEmpty(filePath)) {
            return file;
        }
        try {
            file = getBundleCache(WeexConstants.weexDirName).getCacheFile(moduleName + File.separator + filePath);
        } catch (Exception e) {
            file = null;
        }
        return file;
    }

    public String getEncrypt() {
        return encrypt;
    }

    /**
     * Returns null when the module has no name. The dir argument only matters on the first call,
     * since later calls return the processor already created.
     */
    public ZipPackageProcessor getBundleCache(String dir) {

        if (TextUtils.isEmpty(moduleName)) return null;
        if (bundleCache == null) {
            DbHelper db = new DbHelper(dir, moduleName, AppContext.getContext());
            bundleCache = new ZipPackageProcessor(db);

        }
        return bundleCache;
    }

    public String getBundleUrl() {
        return bundleUrl;
    }
}
