// Stand-in for Tencent YSDK's sign-in and billing service, which cannot be had here: only what
// YybMerge calls. The listeners are kept where a test can deliver what the real service would.
package com.tencent.ysdk.api;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.UUID;

public class YSDKApi {
    private static final String TAG = "YSDK";
    public static UserListener userListener;
    public static AntiAddictListener antiAddictListener;
    /** The saveValue of the last recharge. */
    public static String lastSaveValue;
    private static UserLoginRet record;
    private static ePlatform recordPlatform;
    private static boolean paid;

    /**
     * Only logs. The real init with autoLogin true can sign a returning user in and call the user
     * listener; this one never does.
     */
    public static void init(boolean autoLogin) {
        Log.i(TAG, "init " + autoLogin);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    public static void setUserListener(UserListener listener) {
        userListener = listener;
    }

    public static void setAntiAddictListener(AntiAddictListener listener) {
        antiAddictListener = listener;
    }

    public static void setAntiAddictGameStart() {
        Log.i(TAG, "setAntiAddictGameStart");
    }

    public static void setAntiAddictGameEnd() {
        Log.i(TAG, "setAntiAddictGameEnd");
    }

    public static void reportAntiAddictExecute(AntiAddictRet ret, long time) {
        Log.i(TAG, "reportAntiAddictExecute " + ret.type + " " + time);
    }

    /** Answers later, as the real one does when the user comes back from QQ or WeChat. */
    public static void login(ePlatform platform) {
        Log.i(TAG, "login " + platform);
        new Handler(Looper.getMainLooper()).post(() -> {
            UserLoginRet ret = new UserLoginRet();
            ret.open_id = UUID.randomUUID().toString();
            ret.accessToken = UUID.randomUUID().toString();
            ret.payToken = UUID.randomUUID().toString();
            ret.refreshToken = UUID.randomUUID().toString();
            ret.pf = "desktop_m_" + platform.name().toLowerCase();
            ret.pf_key = UUID.randomUUID().toString();
            record = ret;
            recordPlatform = platform;
            userListener.OnLoginNotify(ret);
        });
    }

    /** Fills ret from the login record; returns its platform, 0 when there is none. */
    public static int getLoginRecord(UserLoginRet ret) {
        if (record == null) {
            return 0;
        }
        ret.open_id = record.open_id;
        ret.pf = record.pf;
        ret.pf_key = record.pf_key;
        ret.accessToken = record.accessToken;
        ret.payToken = record.payToken;
        ret.refreshToken = record.refreshToken;
        return recordPlatform.val;
    }

    public static void logout() {
        Log.i(TAG, "logout");
        record = null;
    }

    /** Billing answers unpaid unless a test's own call set it paid. */
    public static void setPaidForTest(boolean isPaid) {
        paid = isPaid;
    }

    /**
     * Calls listener at once on the caller's thread, with a state taken from setPaidForTest. The
     * real recharge first shows YSDK's payment screen and answers only after the user acts.
     */
    public static void recharge(String zoneId, String saveValue, boolean isCanChange, byte[] appResData,
                                String ysdkExt, PayListener listener) {
        Log.i(TAG, "recharge " + zoneId + " " + saveValue + " icon " + appResData.length + " bytes");
        lastSaveValue = saveValue;
        PayRet ret = new PayRet();
        ret.payState = paid ? 0 : 1;
        listener.OnPayNotify(ret);
    }
}
