/*
 * Sends all of the SDK's messages to Log.i under the given tag.
 */
package fly.fish.tools;

import android.util.Log;

public class MLog {

    public static void a(String tag, String msg) {
        Log.i(tag, msg);
    }
}
