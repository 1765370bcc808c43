/*
 * Static helpers that read and write Android SharedPreferences by file name, looking the file up
 * through the application context on every call. Objects are stored as Gson JSON strings and read
 * back into a given class. Writes use commit, which blocks until the data is on disk, except
 * saveObjectAsync, which uses apply.
 */
package com.garlevo.app.storage2;

import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.garlevo.app.AppContext;

public abstract class SharedPrefs {

    @NonNull
    public static SharedPreferences getPrefs(@NonNull String file) {
        // Mode 0 is Context.MODE_PRIVATE.
        return AppContext.getContext().getSharedPreferences(file, 0);
    }

    @NonNull
    public static SharedPreferences.Editor getEditor(@NonNull String file) {
        return getPrefs(file).edit();
    }

    /**
     * Removes every key in the file; returns false when the write to disk fails.
     */
    public static boolean clear2(@NonNull String file) {
        return getEditor(file).clear().commit();
    }

    public static void saveObject(@NonNull String file, @NonNull String key, @Nullable Object as) {
        // A null object is ignored, so it cannot clear a stored value; remove2 does that.
        if (as == null) {
            return;
        }
        try {
            Gson gSon = new Gson();
            getEditor(file).putString(key, gSon.toJson(as)).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as saveObject, but apply returns before the disk write finishes.
     */
    public static void saveObjectAsync(@NonNull String file, @NonNull String key, @Nullable Object as) {
        if (as == null) {
            return;
        }
        try {
            Gson gSon = new Gson();
            getEditor(file).putString(key, gSon.toJson(as)).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    public static <T> T getObject(@NonNull String file, @NonNull String key, @NonNull Class<T> c) {
        try {
            String gg = getStringOrDefault(file, key, "");
            if (!TextUtils.isEmpty(gg)) {
                Gson gson = new Gson();
                return gson.fromJson(gg, c);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void putString2(@NonNull String file, @NonNull String key, @Nullable String value) {
        // Null or empty values are skipped, so putting "" leaves the previous value instead of
        // clearing it.
        if (TextUtils.isEmpty(value)) {
            return;
        }
        getEditor(file).putString(key, value).commit();
    }

    public static void putLong2(@NonNull String file, @NonNull String key, long value) {
        getEditor(file).putLong(key, value).commit();
    }

    /**
     * Returns the result of commit: true when the removal reached disk.
     */
    public static boolean remove2(@NonNull String file, @NonNull String key) {
        return getEditor(file).remove(key).commit();
    }

    @Nullable
    public static String getString2(@NonNull String file, @NonNull String key) {
        // A null default lets callers tell a missing key from a stored value.
        return getStringOrDefault(file, key, (String) null);
    }

    @Nullable
    public static String getStringOrDefault(@NonNull String file, @NonNull String key, @Nullable String defaultValue) {
        return getPrefs(file).getString(key, defaultValue);
    }

    public static long getLong2(@NonNull String file, @NonNull String key, long defaultValue) {
        return getPrefs(file).getLong(key, defaultValue);
    }
}
