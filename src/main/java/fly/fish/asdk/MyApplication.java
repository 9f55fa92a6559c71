/*
 * At process start, copies the channel config's accountserver into the "user_info" preferences,
 * then creates the YybMerge adapter that the game reaches through sdk.
 */
package fly.fish.asdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import fly.fish.impl.ISdk;
import fly.fish.othersdk.YybMerge;
import fly.fish.tools.ConfigUtils;
import fly.fish.tools.JsonUtils;

public class MyApplication extends Application {

    public static Context context;
    /** 渠道SDK, 游戏从这里取 */
    public static ISdk sdk;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before the config read below, because ConfigUtils opens assets through this
        // context.
        context = this;
        // YybMerge reads the account server from "user_info".
        String accountserver = new JsonUtils(ConfigUtils.getChannelConfigInfo()).getString("accountserver");
        // commit() is synchronous, so the value is stored before the adapter is created.
        getSharedPreferences("user_info", Activity.MODE_PRIVATE).edit()
                .putString("accountserver", accountserver).commit();
        sdk = new YybMerge();
        sdk.applicationOnCreate(this);
    }
}
