/*
 * Wraps an org.json object that JacksonParser fills in. Subclasses read fields through get, which
 * walks a key path and converts the value it finds to the type of the given default.
 */
package com.cytelix.game.jackson;

import org.json.JSONObject;

/**
 * A JSON object read by path. Subclasses name the fields of one reply.
 */
public class Jackson {
    JSONObject json = new JSONObject();

    /**
     * The value under the path of keys, as the default's type: a number for an Integer default,
     * text for a String default. The default when the path is missing or null.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(T defaultValue, String... path) {
        Object value = json;
        for (String key : path) {
            // Once a step reaches something that is not an object, the value stays null, so get(0,
            // "data", "uid") on {"data":5} returns 0.
            value = value instanceof JSONObject ? ((JSONObject) value).opt(key) : null;
        }
        if (value == null || value == JSONObject.NULL) {
            return defaultValue;
        }
        // intValue truncates, so 3.9 gives 3; a numeric string with an Integer default falls
        // through to the last check and returns the default.
        if (defaultValue instanceof Integer && value instanceof Number) {
            return (T) Integer.valueOf(((Number) value).intValue());
        }
        if (defaultValue instanceof String) {
            return (T) value.toString();
        }
        // For any other default type, the value is returned only if it is an instance of the
        // default's class; a Boolean default with a Boolean value is one example.
        return defaultValue.getClass().isInstance(value) ? (T) value : defaultValue;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
