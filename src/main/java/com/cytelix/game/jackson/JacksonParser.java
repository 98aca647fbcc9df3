/*
 * Creates the type through its no-argument constructor and puts the parsed object in its
 * package-private json field; a type without such a constructor throws.
 */
package com.cytelix.game.jackson;

import org.json.JSONObject;

public class JacksonParser {
    /** Reads the JSON text into a new instance of the type; throws on text that is no JSON object. */
    public static <T extends Jackson> T parser(String text, Class<T> type) throws Exception {
        T result = type.getDeclaredConstructor().newInstance();
        result.json = new JSONObject(text);
        return result;
    }
}
