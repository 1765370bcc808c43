/*
 * Wraps JSON reading and writing in two libraries. The org.json helpers fetch fields or turn a
 * JSONObject into nested Maps and Lists, and the Gson helpers parse or serialize objects. Only
 * fromJson3, fromJson4 and toJson2 use the Gson built with the lenient adapters; the others use a
 * default Gson. Most methods catch failures and return null, "" or an empty map instead of
 * throwing.
 */
package com.garlevo.app.util.json;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    private static class GsonHolder {
        /**
         * Builds a new Gson on every call; nothing is cached.
         */
        public static Gson create() {
            GsonBuilder gsonBuilder = new GsonBuilder();
            // int fields use numberAdapter, which truncates (2.7 reads as 2), while Integer fields
            // use integerAdapter, which reads 2.7 as 0. Float and double, in both forms, fall back
            // to zero on bad input.
            gsonBuilder.registerTypeAdapter(String.class, JsonAdapters.stringAdapter);
            gsonBuilder.registerTypeAdapter(int.class, JsonAdapters.numberAdapter);
            gsonBuilder.registerTypeAdapter(Integer.class, JsonAdapters.integerAdapter);
            gsonBuilder.registerTypeAdapter(float.class, JsonAdapters.floatDeserializer);
            gsonBuilder.registerTypeAdapter(Float.class, JsonAdapters.floatDeserializer);
            gsonBuilder.registerTypeAdapter(double.class, JsonAdapters.doubleDeserializer);
            gsonBuilder.registerTypeAdapter(Double.class, JsonAdapters.doubleDeserializer);
            return gsonBuilder.create();
        }
    }

    /**
     * 创建注册了自定义适配器的Gson实例
     */
    private static Gson gson() {
        return GsonHolder.create();
    }

    public static JSONObject getJsonObject(JSONObject from, String name) {
        try {
            if (from != null && from.has(name)) {
                // A key whose value is not an object makes getJSONObject throw; the exception is
                // caught and the method returns null.
                return from.getJSONObject(name);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static String getString(JSONObject thiz, String field) {
        String str = "";
        try {
            if (thiz != null && thiz.has(field) && !thiz.isNull(field)) {
                // A missing key or JSON null gives ""; other values are coerced to text by
                // org.json, so 5 gives "5".
                str = thiz.getString(field);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    public static JSONObject parseJsonObject(String str) {
        try {
            return new JSONObject(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Map<String, Object> jsonToMap(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            // Unparsable text gives an empty map, while empty input returns null above.
            map = toMap(new JSONObject(str));
        } catch (Exception e) {
        }
        return map;
    }

    public static Map<String, Object> toMap(JSONObject object) {
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            // Nested objects and arrays become Maps and Lists recursively, and JSON null stays as
            // JSONObject.NULL. Any exception ends the loop and returns the entries added so far.
            for (Iterator<?> keys = object.keys(); keys.hasNext(); ) {
                String key = (String) keys.next();
                Object value = object.get(key);
                if (value instanceof JSONArray) {
                    value = toList((JSONArray) value);
                } else if (value instanceof JSONObject) {
                    value = toMap((JSONObject) value);
                }
                map.put(key, value);
            }
        } catch (Exception e) {
        }
        return map;
    }

    /**
     * Unlike toMap, this lets JSONException through, though calls made from inside toMap are
     * caught there.
     */
    public static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }

    public static <T> T fromJson3(String json, Class<T> classOfT) throws JsonIOException, JsonSyntaxException {
        try {
            // Any failure returns null, so the declared exceptions never reach the caller.
            return gson().fromJson(json, classOfT);
        } catch (Exception e) {

        }
        return null;
    }

    public static <T> T fromJson4(Reader json, Type typeOfT) throws JsonIOException, JsonSyntaxException {
        return gson().fromJson(json, typeOfT);
    }

    public static String toJson2(Object src) {
        // Uses the customized Gson, so Integer fields are written as strings.
        return gson().toJson(src);
    }

    public static Map<String, Object> parseObjectMap(String jsonString) {
        try {
            // A default Gson maps JSON numbers to Double, so {"n":1} gives 1.0.
            if (!TextUtils.isEmpty(jsonString))
                return new Gson().fromJson(jsonString, Map.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Map<String, String> parseStringMap(String jsonString) {
        try {
            if (!TextUtils.isEmpty(jsonString)) {
                JsonObject object = new Gson().fromJson(jsonString, JsonObject.class);
                if (object == null)
                    return null;
                Map<String, String> map = new LinkedHashMap<String, String>();
                // Entries keep the input order. Primitives become their text, such as "true" or
                // "1", nested objects and arrays become their JSON text, and JSON null becomes a
                // null value.
                for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                    JsonElement value = entry.getValue();
                    map.put(entry.getKey(), value.isJsonNull() ? null
                            : value.isJsonPrimitive() ? value.getAsString() : value.toString());
                }
                return map;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static JSONArray getJsonArray(JSONObject from, String name) {
        try {
            // A null from throws inside the try; the exception is caught and the method returns
            // null.
            if (from.has(name))
                return from.getJSONArray(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String toJsonOrNull(Object data) {
        Gson gson = new Gson();
        // Checked before serializing because Gson would turn null into the text "null".
        if (data == null) {
            return null;
        }
        return gson.toJson(data);
    }

    public static String toJsonString(Map<String, Object> data) {
        if (data == null || data.isEmpty()) {
            return "";
        }
        Gson gson = new Gson();
        return gson.toJson(data);
    }

    public static <K, V> Map<K, V> parseMap(String jsonString) {
        try {
            // K and V are not checked; values are whatever the untyped parse produced, such as
            // Double for numbers.
            if (!TextUtils.isEmpty(jsonString))
                return new Gson().fromJson(jsonString, Map.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static <T> T fromJson2(String json, Type type) {
        try {
            // Uses a default Gson, so the lenient adapters do not apply, and malformed input
            // returns null.
            return new Gson().fromJson(json, type);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static <T> T fromJson5(JSONObject from, Type of) {
        if (from == null) {
            return null;
        }
        try {
            // Converts by serializing the JSONObject to text and parsing that text again with a
            // default Gson.
            return new Gson().fromJson(from.toString(), of);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
