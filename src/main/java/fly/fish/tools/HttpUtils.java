/*
 * Sends one POST over HttpURLConnection and returns the reply text for callers such as
 * MyRemoteService to parse. Any failure is logged and turned into "", so callers never see an
 * exception.
 */
package fly.fish.tools;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

    /**
     * POSTs body in the given charset and returns the reply's text, or "" when the request fails.
     */
    public static String postMethod(String url, String body, String charset) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and each read may each wait at most 10 s, so a dead server frees the
            // calling thread instead of blocking it.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json;charset=" + charset);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(charset));
            }
            // getInputStream throws for HTTP status 400 and up, so an error reply also yields ""
            // rather than its body.
            try (InputStream in = conn.getInputStream()) {
                return new String(in.readAllBytes(), charset);
            }
        } catch (Exception e) {
            MLog.a("HttpUtils", "postMethod " + url + " failed: " + e);
            return "";
        }
    }
}
