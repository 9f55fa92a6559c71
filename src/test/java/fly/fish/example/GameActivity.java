/*
 * Registers a receiver for MyRemoteService's results before any result can arrive. It then calls
 * InitLaunch and starts login only when the callback reports isInit. The login passes "game-data"
 * as callBackData.
 */
package fly.fish.example;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import fly.fish.aidl.MyRemoteService;
import fly.fish.asdk.MyApplication;
import fly.fish.tools.MLog;

/**
 * The game's part, as an example: starts the channel SDK and logs the results it hands back.
 */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered first so no result broadcast is missed; RECEIVER_NOT_EXPORTED keeps other
        // apps from sending to it.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle result = intent.getExtras();
                MLog.a("game", result.getString("flag") + " status=" + result.getString("status"));
            }
        }, new IntentFilter(MyRemoteService.ACTION_RESULT), RECEIVER_NOT_EXPORTED);
        MyApplication.sdk.InitLaunch(this, false, (code, isInit) -> {
            if (isInit) {
                // The tests expect this callBackData to come back as custominfo in the logout
                // result.
                MyApplication.sdk.loginSDK(this, new Intent().putExtra("callBackData", "game-data"));
            }
        });
    }
}
