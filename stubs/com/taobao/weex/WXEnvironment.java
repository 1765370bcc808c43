// Stand-in for the Weex SDK's WXEnvironment (com.taobao.weex): version and debug flags as the app reads/sets them.
package com.taobao.weex;

public class WXEnvironment {
    public static String WXSDK_VERSION = "stand-in";
    public static boolean sDebugServerConnectable;
    public static boolean sRemoteDebugMode;
    public static String sRemoteDebugProxyUrl = "";
}
