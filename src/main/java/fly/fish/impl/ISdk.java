/*
 * Contract between the game and a channel adapter. The application calls applicationOnCreate
 * first; the game calls InitLaunch and waits for its callback before loginSDK. Results of login,
 * pay and logout come back as MyRemoteService broadcasts, not as return values.
 */
package fly.fish.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import fly.fish.aidl.CallBackListener;

/**
 * 渠道SDK接口: 游戏通过它调用各渠道的登录、支付、退出
 */
public interface ISdk {

    void applicationOnCreate(Application application);

    void InitLaunch(Activity activity, boolean isLandsape, CallBackListener callback);

    void initSDK(Activity activity);

    void loginSDK(Activity activity, Intent loginIntent);

    void paySDK(Activity activity, Intent payIntent);

    void paySDK(Activity activity, Intent intent, String order, String paynotifyurl, String extra1, String extra2, String extdata3);

    void submitData(String custominfo);

    void exit(Activity activity);

    void logout(Activity activity);
}
