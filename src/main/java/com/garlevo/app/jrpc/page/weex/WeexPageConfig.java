/*
 * Exposes the build's debug flag, which gates the presenter's debug dialogs, and a static page
 * whitelist seeded with two page names.
 */
package com.garlevo.app.jrpc.page.weex;

import com.tianmao.hlcd.BuildConfig;

import java.util.ArrayList;
import java.util.List;

public class WeexPageConfig {

    public static boolean isDebugMode() {
        return BuildConfig.DEBUG;
    }

    public static String loginPage = "login";
    public static String testWxPayPage = "testwxpay";

    /**
     * Mutable and public, filled in the static block below.
     */
    public static List<String> pageWhitelist = new ArrayList<>();

    static {
        pageWhitelist.add(loginPage);
        pageWhitelist.add(testWxPayPage);
    }
}
