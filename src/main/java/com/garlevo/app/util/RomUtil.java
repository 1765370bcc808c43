/*
 * Identifies the vendor ROM and caches a name and a version value in two static fields. Detection
 * runs once, on the first query: it reads system properties through the getprop command in a fixed
 * order, then falls back to Build fields. The first match wins and sets both fields, so the order
 * of checks decides the result. HarmonyOS is checked separately by reflection on every isEmui call
 * and is not cached.
 */
package com.garlevo.app.util;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class RomUtil {
    private static String romName;
    private static String romValue;

    /**
     * check the ROM type
     *
     * @param testRomName
     * @return
     */
    public static boolean isRom(String testRomName) {
        // romName is set on every path through detectRom, so the equals after detection cannot see
        // null; names are compared case-sensitively in upper case.
        if(romName != null) {
            return romName.equals(testRomName);
        } else {
            detectRom();
            return  romName.equals(testRomName);
        }
    }

    public static String getRomValue() {
        // isRom("") is called only to trigger detection. Every detection path leaves romValue
        // non-null, ending at "unknown" when nothing matched.
        if(romValue == null) {
            isRom("");
        }
        return romValue;
    }

    public static void ensureRomDetected() {
        // Skips detection when a name is already cached.
        if(!TextUtils.isEmpty(romName)) {
            return;
        }
        detectRom();
    }

    /**
     * 华为系统
     * @return
     */
    public static boolean isEmui() {
        return isRom("EMUI") || isHarmonyOs();
    }

    public static boolean isFlyme() {
        return isRom("FLYME");
    }

    public static boolean isGoogle() {
        return isRom("GOOGLE");
    }

    /**
     * harmonyOs系统
     * @return
     */
    public static boolean isHarmonyOs() {
        // Invokes getOsBrand with the class as receiver, as a static call. Only a result equal to
        // "harmony" gives true; any reflection failure is logged and gives false.
        try {
            Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            Object osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass);
            return "harmony".equals(osBrand);
        } catch (ClassNotFoundException e) {
            Log.e("Rom", "ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("Rom", "NoSuchMethodException");
        } catch (Exception e) {
            Log.e("Rom", "error");
        }
        return false;
    }
    private static boolean isEmotionUi() {
        // Side effect: the lowercased property is stored in romValue. A missing property gives
        // null, the toLowerCase call throws, and the catch returns false.
        boolean readProperty = false;
        try {
            String property = getSystemProperty("ro.build.version.emui");
            romValue = property.toLowerCase();
            // Needs "emotion" in the value, e.g. "EmotionUI_9.1.0" becomes "emotionui_9.1.0" and
            // matches.
            if (!TextUtils.isEmpty(romValue) && romValue.indexOf("emotion") >= 0) {
                readProperty = true;
            }
        } catch (Exception e) {
            readProperty = false;
        }
        return readProperty;
    }

    public static boolean isMiui() {
        return isRom("MIUI");
    }

    public static boolean isOppo() {
        return isRom("OPPO");
    }

    public static boolean isVivo() {
        return isRom("VIVO");
    }

    /**
     * 获取系统属性
     *
     * @return
     */
    public static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        try {
            // Runs "getprop <name>" as a child process and keeps only the first output line; an
            // IOException gives null, and callers test with TextUtils.isEmpty to cover both null
            // and empty.
            java.lang.Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return line;
    }

    private static void detectRom(){
        // The order is MIUI, EMUI, OPPO, VIVO and Smartisan properties, then Build.DISPLAY, then
        // Build.BRAND. The first non-empty match also leaves its value in romValue.
        romValue = getSystemProperty("ro.miui.ui.version.name");
        if(!TextUtils.isEmpty(romValue)) {
            romName = "MIUI";
            return;
        }

        if(isEmotionUi()) {
            romName = "EMUI";
            return;
        }

        romValue = getSystemProperty("ro.build.version.opporom");
        if(!TextUtils.isEmpty(romValue)) {
            romName = "OPPO";
            return;
        }

        romValue = getSystemProperty("ro.vivo.os.version");
        if(!TextUtils.isEmpty(romValue)) {
            romName = "VIVO";
            return;
        }

        romValue = getSystemProperty("ro.smartisan.version");
        if(!TextUtils.isEmpty(romValue)) {
            romName = "SMARTISAN";
            return;
        }

        romValue = Build.DISPLAY;
        if (romValue.toUpperCase().contains("FLYME")) {
            romName = "FLYME";
            return;
        }

        romValue = Build.BRAND;
        if(TextUtils.equals(romValue.toUpperCase(), "GOOGLE")) {
            romName = "GOOGLE";
            return;
        }

        romValue = "unknown";
        // When nothing matched, the upper-cased manufacturer becomes the name, so a manufacturer
        // "acme" gives romName "ACME" with romValue "unknown".
        romName = Build.MANUFACTURER.toUpperCase();
    }
}
