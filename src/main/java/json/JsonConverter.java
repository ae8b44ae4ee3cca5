package json;

import com.google.gson.Gson;

/**
 * Turns objects into JSON text and back, with Gson's default mapping.
 */
public class JsonConverter {
    private final Gson gson = new Gson();

    /**
     * Throws com.google.gson.JsonSyntaxException when the text is not JSON of that type.
     */
    public <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public String toJson(Object value) {
        return gson.toJson(value);
    }
}
