/*
 * Loads a JSON object from an asset path once, in the constructor, and looks values up by
 * dot-separated keys such as "a.b.c", walking one nested object per segment. Any load failure
 * leaves an empty object, and a failed lookup returns an empty JSONObject instead of throwing.
 */
package com.ixtetec.xp.common.util;

import org.json.JSONObject;

public class JsonReader {
    private JSONObject jsonObject;

    public JsonReader(String path) {
        try {
            String string = ResourceUtils.convertStreamToString(Utils.getAssetStream(path));
            jsonObject = new JSONObject(string);
        } catch (Exception e) {
            jsonObject = new JSONObject();
        }
    }

    /**
     * For "a.b", reads object a and then key b inside it, recursing once per dot. A missing key or
     * a segment that is not an object yields a new empty JSONObject rather than null.
     */
    public Object get(JSONObject json, String key) {
        Object result = null;
        try {
            int index = key.indexOf('.');
            if (index == -1) {
                result = json.get(key);
            } else {
                json = (JSONObject) json.get(key.substring(0, index));
                result = get(json, key.substring(index + 1));
            }
        } catch (Exception e) {
            result = new JSONObject();
        }
        return result;
    }

    /**
     * A value that is not an object, such as a string, fails the cast and also yields an empty
     * object.
     */
    public JSONObject get(String key) {
        JSONObject result = null;
        try {
            result = (JSONObject) get(jsonObject, key);
        } catch (Exception e) {
            result = new JSONObject();
        }
        return result;
    }

    /**
     * A missing key returns an empty JSONObject, which fails the String cast, so the result stays
     * empty. A number value fails the cast in the same way.
     */
    public String string(String key) {
        String result = "";
        try {
            result = (String) get(jsonObject, key);
        } catch (Exception e) {
        }
        return result;
    }
}
