// Stand-in for the MMKV key-value store (com.tencent.mmkv.MMKV, a native library): hands on to a SharedPreferences file per id.
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

public class MMKV {
    private static Context sContext;
    private final SharedPreferences mPrefs;

    private MMKV(SharedPreferences prefs) { mPrefs = prefs; }

    public static String initialize(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return sContext.getFilesDir() + "/mmkv";
    }

    public static MMKV mmkvWithID(String mmapID) {
        if (sContext == null) throw new IllegalStateException("You should Call MMKV.initialize() first.");
        return new MMKV(sContext.getSharedPreferences("mmkv_" + mmapID, Context.MODE_PRIVATE));
    }

    public long getLong(String key, long defValue) { return mPrefs.getLong(key, defValue); }

    /** Written at once, as MMKV does. */
    public MMKV putLong(String key, long value) {
        mPrefs.edit().putLong(key, value).apply();
        return this;
    }

    /** Nothing is pending: writes are made by the put calls. */
    public void apply() {}
}
