/*
 * Handles each start command once and broadcasts a result to the game. A "gamelogin" bundle is
 * checked on a worker thread by POSTing its username, sessionid and extend to its "server", and
 * then goes out as a "login" result. A "sec_confirmation" bundle goes out as a successful "pay"
 * result, and every other bundle goes out as received. The same bundle object is rewritten and
 * sent, so any other fields the caller put in also reach the game.
 */
package fly.fish.aidl;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONObject;

import fly.fish.tools.HttpUtils;
import fly.fish.tools.MLog;

/**
 * Receives the channel SDK's results ("flag" says which) and hands them on to the game as a
 * broadcast of ACTION_RESULT, sent to this package only.
 */
public class MyRemoteService extends Service {

    public static final String ACTION_RESULT = "fly.fish.aidl.RESULT";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle bundle = intent.getExtras();
        String flag = bundle.getString("flag");
        MLog.a("MyRemoteService", "flag=" + flag);
        if ("gamelogin".equals(flag)) {
            // The login is checked at the account server, a network call off the UI thread.
            new Thread(() -> checkLogin(bundle)).start();
        } else {
            if ("sec_confirmation".equals(flag)) {
                // Rewritten so the game sees an ordinary successful payment; the bundle's other
                // extras ride along unchanged.
                bundle.putString("flag", "pay");
                bundle.putString("status", "0");
            }
            toGame(bundle);
        }
        // If the process is killed, the system does not restart the service with a null intent.
        return START_NOT_STICKY;
    }

    private void checkLogin(Bundle bundle) {
        // Stays "" when the request fails. HttpUtils then returns "", and parsing "" throws, so a
        // network error and a bad reply both end as a failed login.
        String code = "";
        try {
            JSONObject json = new JSONObject();
            json.put("username", bundle.getString("username"));
            json.put("sessionid", bundle.getString("sessionid"));
            json.put("extend", bundle.getString("extend"));
            String response = HttpUtils.postMethod(bundle.getString("server"), json.toString(), "utf-8");
            code = new JSONObject(response).optString("code");
        } catch (Exception e) {
            MLog.a("MyRemoteService", "login check failed: " + e);
        }
        bundle.putString("flag", "login");
        // Only the exact code "0" passes; a missing code, "1" or an error all give status "1". On
        // success the checked username becomes the accountid.
        if ("0".equals(code)) {
            bundle.putString("status", "0");
            bundle.putString("accountid", bundle.getString("username"));
        } else {
            bundle.putString("status", "1");
        }
        toGame(bundle);
    }

    private void toGame(Bundle bundle) {
        sendBroadcast(new Intent(ACTION_RESULT).setPackage(getPackageName()).putExtras(bundle));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused; results arrive only through startService.
        return null;
    }
}
