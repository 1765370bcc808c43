/*
 * Parses color strings into ARGB ints. Accepted forms are #hex, bare hex, and comma-separated
 * r,g,b or r,g,b,a. Empty or unparsable input returns a caller-supplied default. The two shorter
 * overloads fill in opaque black and a brightness of 0, which leaves channels unscaled.
 */
package com.garlevo.app.util;

import android.graphics.Color;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.garlevo.app.utility.log.LoggerTool;

public class ColorUtils {

    public static int parseColor(@Nullable final String cor) {
        // Opaque black in ARGB.
        int defaultColor = 0xFF000000;
        return parseColorOrDefault(cor, defaultColor);
    }

    /**
     * 返回内容解析过程中，如果出现解析失败，返回默认颜色，如果cor内容为空，则直接返回默认颜色
     *
     * @param defaultColor 默认颜色
     * @param cor          颜色字符串
     */
    public static int parseColorOrDefault(@Nullable final String cor, int defaultColor) {
        float brightness = 0.0f;

        return parseColorWithBrightness(cor, defaultColor, brightness);
    }

    /**
     * 返回内容解析过程中，如果出现解析失败，返回默认颜色，如果cor内容为空，则直接返回默认颜色。亮度默认为0，表示具体颜色。
     *
     * @param defaultColor 默认颜色
     * @param cor          颜色字符串
     */
    public static int parseColorWithBrightness(@Nullable final String cor, int defaultColor, float brightness) {
        int color = defaultColor;

        if (TextUtils.isEmpty(cor)) {
            return color;
        }

        try {
            // Any parse error below is logged and leaves color at the default, because color is
            // assigned only after a branch finishes parsing.
            if (cor.startsWith("#")) {
                color = Color.parseColor(cor);
            } else {
                String[] rgba = cor.split(",");

                if (rgba.length == 4) {
                    int r = Integer.parseInt(rgba[0].trim());
                    int g = Integer.parseInt(rgba[1].trim());
                    int b = Integer.parseInt(rgba[2].trim());
                    // A nonzero brightness multiplies each channel and truncates; for example, 200
                    // at brightness 0.5 becomes 100.
                    if (brightness != 0) {
                        float a = brightness;
                        r = (int) (r * a);
                        g = (int) (g * a);
                        b = (int) (b * a);
                    }

                    // Alpha is a fraction of 1, and anything above 1 counts as fully opaque; for
                    // example, 0.5 gives (int) 127.5 = 127.
                    float a = Float.parseFloat(rgba[3].trim());
                    int realAlpha = 255;
                    if (!(a > 1)) {
                        realAlpha = (int) (a * 255);
                    }

                    color = Color.argb(realAlpha, r, g, b);
                } else if (rgba.length == 3) {
                    int r = Integer.parseInt(rgba[0].trim());
                    int g = Integer.parseInt(rgba[1].trim());
                    int b = Integer.parseInt(rgba[2].trim());

                    if (brightness != 0) {
                        float a = brightness;
                        r = (int) (r * a);
                        g = (int) (g * a);
                        b = (int) (b * a);
                    }

                    color = Color.argb(255, r, g, b);
                } else if (rgba.length == 1) {
                    //如果不含十六进制符号，则默认为十六进制
                    StringBuilder builder = new StringBuilder();
                    // For example, FF8800 becomes #FF8800. With two parts or more than four, no
                    // branch runs and the default stays.
                    builder.append("#").append(cor);
                    color = Color.parseColor(builder.toString());
                    builder.delete(0, builder.length());  // 清除之前的内容
                }
            }
        } catch (Exception e) {
            LoggerTool.e("com.example.common.tool.ColorUtil", e);
        }

        return color;
    }
}
