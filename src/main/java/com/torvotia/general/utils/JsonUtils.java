/*
 * Copies a JSON object's members into a Bundle as strings. Text that is not a JSON object is
 * stored whole under keyParam instead.
 */
package com.torvotia.general.utils;

import android.os.Bundle;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    private static final String TAG = "common";

    public static void jsonInBundle(String param, Bundle bundle, String keyParam) {
        try {
            JSONObject jsonObject = new JSONObject(param);
            Iterator<?> sIterator = jsonObject.keys();

            while (sIterator.hasNext()) {
                String key = sIterator.next().toString();
                // optString renders non-string values as text, so 2 becomes "2".
                bundle.putString(key, jsonObject.optString(key).toString());
            }
        } catch (JSONException e) {
            // Only the constructor throws, so on failure the Bundle gets just this entry: param
            // "abc" yields keyParam="abc".
            bundle.putString(keyParam, param);
        }
    }

}
