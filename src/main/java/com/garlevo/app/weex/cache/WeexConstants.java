/*
 * Shared string keys for the Weex cache: JSON field names, the cache directory name and the
 * preference key for the cache version; the fields are public static and not final, so any code
 * can reassign them.
 */
package com.garlevo.app.weex.cache;

/*
  Weex 相关常量定义
 */
public class WeexConstants {


    public static String weexDirName = "weex";

    public static String modulesKey = "modules";

    public static String entryKey = "entry";

    public static String weexUrlKey = "weexurl";

    public static String pagesKey = "pages";

    public static String defaultConfigKey = "defaultconfig";

    public static String moduleNameKey = "module_name";

    public static String clientVersionKey = "clientversion";

    public static String platformKey = "platform";

    public static String unusedSignKey = "YOUR_SIGN_KEY";

    /**
     * WeexCacheManager reads this int with a default of -1 and clears every cache source when the
     * value is below 19, then writes 19 back.
     */
    public static String cacheVersionPrefKey = "preference_hl_weex_cache_version";

}
