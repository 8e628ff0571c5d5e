package wid.pub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lenient JSON helpers. A missing key, a null object or a type mismatch returns the caller's
 * default instead of throwing.
 */
public class JSONUtils {

    /**
     * Returns false for null as well as for malformed text; the constructor reports malformed
     * text as JSONException.
     */
    public static boolean isJSONObjectValid(String jsonInString) {
        if (jsonInString == null) {
            return false;
        }
        try {
            new JSONObject(jsonInString);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public static boolean isJSONArrayValid(String jsonInString) {
        try {
            new JSONArray(jsonInString);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Coercion follows org.json: the strings "true" and "false" are accepted. Any other value
     * keeps def.
     */
    public static boolean getBoolean(JSONObject jsonObject, String name, boolean def) {
        boolean res = def;
        if (jsonObject != null && jsonObject.has(name)) {
            try {
                res = jsonObject.getBoolean(name);
            } catch (JSONException e) {
            }
        }
        return res;
    }

    public static float getFloat(JSONObject jsonObject, String name, float def) {
        float res = def;
        if (jsonObject != null && jsonObject.has(name)) {
            try {
                // The double is narrowed to float, so large or very precise values lose precision.
                res = (float) jsonObject.getDouble(name);
            } catch (JSONException e) {
            }
        }
        return res;
    }

    public static int getInt(JSONObject jsonObject, String name, int def) {
        int res = def;
        if (jsonObject != null && jsonObject.has(name)) {
            try {
                // getInt truncates a numeric value, so 3.9 becomes 3. A non-numeric string keeps
                // def.
                res = jsonObject.getInt(name);
            } catch (JSONException e) {
            }
        }
        return res;
    }

    public static String getString(JSONObject jsonObject, String name, String def) {
        String res = def;
        if (jsonObject != null && jsonObject.has(name)) {
            try {
                // getString converts non-string values to text, so a number 5 becomes "5".
                res = jsonObject.getString(name);
            } catch (JSONException e) {
            }
        }
        return res;
    }
}
