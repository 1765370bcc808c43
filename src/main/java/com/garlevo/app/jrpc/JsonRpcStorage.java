/*
 * Keeps string values for the JSON-RPC layer in the preferences file jrpc_native; a missing key
 * reads as an empty string, and putValue skips null or empty values.
 */
package com.garlevo.app.jrpc;

import com.garlevo.app.storage2.SharedPrefs;

public class JsonRpcStorage extends SharedPrefs {

    private static final String STORAGE_FILE_NAME = "jrpc_native";

    public static void putValue(String key, String value) {
        putString2(STORAGE_FILE_NAME, key, value);
    }

    public static String getValue(String key) {
        return getStringOrDefault(STORAGE_FILE_NAME, key, "");
    }

    public static void removeValue(String key) {
        remove2(STORAGE_FILE_NAME, key);
    }
}
