/*
 * Provides Gson adapters that turn JSON null or unreadable values into defaults instead of
 * failing: "" for strings and 0 for numbers. Each one is a stateless static instance that is
 * registered by type on a GsonBuilder.
 */
package com.garlevo.app.util.json;

import com.google.gson.JsonDeserializer;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.garlevo.app.utility.log.LoggerTool;

import java.io.IOException;

public class JsonAdapters {

    public static final TypeAdapter<String> stringAdapter = new TypeAdapter<String>() {
        @Override
        public void write(JsonWriter out, String value) {
            // Write errors are logged and swallowed rather than thrown.
            try {
                if (value == null) {
                    out.nullValue();
                    return;
                }
                out.value(value);
            } catch (Exception e) {
                LoggerTool.d(e);
            }
        }

        @Override
        public String read(JsonReader in) {
            try {
                if (in.peek() == JsonToken.NULL) {
                    in.nextNull();
                    return "";
                }
                // nextString also returns number tokens as text, so 12 becomes "12"; booleans,
                // objects and arrays make it throw, and the catch returns "".
                return in.nextString();
            } catch (Exception e) {
                LoggerTool.d(e);
                return "";
            }
        }
    };

    public static final TypeAdapter<Number> numberAdapter = new TypeAdapter<Number>() {
        @Override
        public void write(JsonWriter out, Number value) throws IOException {
            out.value(value);
        }

        @Override
        public Number read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return 0;
            }
            try {
                // Accepts numbers and numeric strings and truncates toward zero, so 3.9 and "3.9"
                // both give 3. Values beyond int range clamp, so 3e10 gives 2147483647, and
                // non-numeric text gives 0.
                return (int)in.nextDouble();
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    };

    public static final TypeAdapter<Integer> integerAdapter = new TypeAdapter<Integer>() {
        @Override
        public void write(JsonWriter out, Integer value) throws IOException {
            if (value == null) {
                out.nullValue();
                return;
            }
            // The value is written as a JSON string, so 5 appears as "5".
            out.value(String.valueOf(value));
        }

        @Override
        public Integer read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return 0;
            }
            try {
                // Both 12 and "12" read as 12, but 12.5 fails parseInt and reads as 0, where the
                // int adapter above would give 12.
                return Integer.parseInt(in.nextString());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    };

    public static final JsonDeserializer<Float> floatDeserializer = (json, typeOfT, context) -> {
        try {
            // getAsFloat parses numeric primitives and numeric strings; any other input, such as
            // an object or "abc", is logged and becomes 0f.
            return json.getAsFloat();
        } catch (Exception ex) {
            LoggerTool.d("FloatJsonDeserializer-deserialize-error:"
                    + (json != null ? json.toString() : ""));
            return 0f;
        }
    };

    public static final JsonDeserializer<Double> doubleDeserializer = (json, typeOfT, context) -> {
        try {
            return json.getAsDouble();
        } catch (Exception ex) {
            LoggerTool.d("DoubleJsonDeserializer-deserialize-error:"
                    + (json != null ? json.toString() : ""));
            return 0d;
        }
    };
}
