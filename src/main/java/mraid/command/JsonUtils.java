/*
 * Copies a JSONObject's top-level keys into a new HashMap without converting values. Nested
 * objects and arrays stay org.json types, and a JSON null stays JSONObject.NULL.
 */
package mraid.command;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JsonUtils {

    /** The object's top-level entries, values as JSONObject holds them. */
    public static Map<String, Object> toMap(JSONObject json) {
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, json.opt(key));
        }
        return map;
    }
}
