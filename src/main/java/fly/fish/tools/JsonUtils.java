/*
 * Reader over a JSONObject; MyApplication uses it to take string settings without handling
 * exceptions.
 */
package fly.fish.tools;

import org.json.JSONObject;

public class JsonUtils {

    private final JSONObject json;

    public JsonUtils(JSONObject json) {
        this.json = json;
    }

    /**
     * The value, or "" when the key is missing.
     */
    public String getString(String key) {
        return json.optString(key, "");
    }
}
