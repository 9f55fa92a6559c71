/*
 * Loads the channel settings from the asset channel_config.json, read as UTF-8 again on every call
 * with no caching.
 */
package fly.fish.tools;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import fly.fish.asdk.MyApplication;

public class ConfigUtils {

    /**
     * The channel's config, read from assets/channel_config.json.
     */
    public static JSONObject getChannelConfigInfo() {
        // Needs MyApplication.context, so it cannot run before MyApplication.onCreate.
        try (InputStream in = MyApplication.context.getAssets().open("channel_config.json")) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            // A missing or malformed config is fatal; the checked error comes back as an unchecked
            // exception.
            throw new IllegalStateException("channel_config.json", e);
        }
    }
}
