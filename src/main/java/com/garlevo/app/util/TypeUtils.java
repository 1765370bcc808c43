/*
 * Null-tolerant helpers for reading loosely typed map values and numbers held as text. The getters
 * all route through getObject, which returns null for a null map or key, and the parse helpers
 * fall back to a default instead of throwing NumberFormatException.
 */
package com.garlevo.app.util;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;

/**
 * 取值与类型转换：Map取值不抛异常，数字解析失败时返回默认值
 */
public class TypeUtils {

    public static <V> V getValue(Map<String, V> map, String key) {
        return map == null || key == null ? null : map.get(key);
    }

    public static Object getObject(Map<String, ?> map, String key) {
        return map == null || key == null ? null : map.get(key);
    }

    /**
     * Identical to getObject; it adds no further guard.
     */
    public static Object getObjectSafe(Map<String, ?> map, String key) {
        return getObject(map, key);
    }

    /**
     * @return the value as text, or null when it is missing
     */
    public static String getString(Map<String, ?> map, String key) {
        Object value = getObject(map, key);
        return value == null ? null : String.valueOf(value);
    }

    /**
     * @return the value as text, or "" when it is missing
     */
    public static String getStringSafe(Map<String, ?> map, String key) {
        String value = getString(map, key);
        return value == null ? "" : value;
    }

    /**
     * Boolean true, or the text "true"/"1".
     */
    public static boolean getBoolean(Map<String, ?> map, String key) {
        Object value = getObject(map, key);
        if (value instanceof Boolean) return (Boolean) value;
        // Any other type is compared by its toString, so the String "TRUE" or the Integer 1 gives
        // true, while "yes", 2 or a missing key give false.
        return value != null && ("true".equalsIgnoreCase(value.toString()) || "1".equals(value.toString()));
    }

    public static int parseIntOrDefault(String value, int defValue) {
        if (value == null) return defValue;
        try {
            // Surrounding whitespace is trimmed first, so " 42 " gives 42; "4.2", "" or a value
            // beyond int range throws, and defValue is returned.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public static int parseIntOrZero(String value) {
        return parseIntOrDefault(value, 0);
    }

    public static int parseIntOrNegative(String value) {
        // Returning -1 lets callers tell a missing or unparsable value from a real 0, as long as
        // -1 is not itself a valid value for them.
        return parseIntOrDefault(value, -1);
    }

    public static float parseFloatOrZero(String value) {
        if (value == null) return 0f;
        try {
            // Float parsing accepts forms that Integer.parseInt rejects, such as "2.5" or "1e3",
            // which gives 1000; null or unparsable text gives 0.
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    /**
     * Rounds half up to the given number of decimal places, e.g. (1, 1.25) gives "1.3".
     */
    public static String formatDecimal(int digits, double value) {
        // BigDecimal.valueOf goes through Double.toString, so 1.25 stays exactly 1.25 rather than
        // its binary expansion. toPlainString avoids exponent notation for very large or very
        // small results.
        return BigDecimal.valueOf(value).setScale(digits, RoundingMode.HALF_UP).toPlainString();
    }

    public static String readStreamToString(InputStream in) throws IOException {
        return new String(IoUtils.readAllBytes(in), "UTF-8");
    }
}
