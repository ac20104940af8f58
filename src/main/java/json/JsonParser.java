/*
 * One shared Gson converts models to and from JSON. Gson instances are thread-safe, so background
 * tasks may use it too.
 */
package json;

import com.google.gson.Gson;

public class JsonParser {
    public static final Gson gson = new Gson();

    // null for an empty text
    public static <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public static String toJson(Object value) {
        return gson.toJson(value);
    }
}
