package com.cyvivik.feedget.learning.utils;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Reads the metadata column of the learning tables: a JSON object of strings.
 */
public class MetadataUtils {

    /**
     * Never null: a null, empty or invalid JSON gives an empty map. Non-string values are kept as
     * their JSON text, e.g. {"primaryColor":"FF0000","order":2} gives primaryColor=FF0000, order=2.
     */
    public static Map<String, String> getMetaDataFromJson(String json) {
        Map<String, String> metaDatas = new HashMap<>();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    metaDatas.put(key, jsonObject.optString(key));
                }
            } catch (JSONException e) {
                // not a JSON object: no metadata
            }
        }
        return metaDatas;
    }
}
