/*
 * Adapts the YSDK library to the host's ISdk interface for login, anti-addiction enforcement,
 * recharge and exit. InitLaunch initialises YSDK and registers the user and anti-addiction
 * listeners. loginSDK either reuses cached tokens or shows a WX/QQ chooser that starts a YSDK
 * login. paySDK starts a YSDK recharge whose success is confirmed by posting to the game's notify
 * URL. Every result reaches the game by writing flags into the stored login or pay Intent,
 * retargeting it to MyRemoteService and starting it as a service. Those Intents, the cached tokens
 * and the current Activity are fields shared across the asynchronous callbacks.
 */
package fly.fish.othersdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.immersiveicon.ImmersiveIconApi;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

import fly.fish.aidl.CallBackListener;
import fly.fish.aidl.MyRemoteService;
import fly.fish.asdk.MyApplication;
import fly.fish.impl.ISdk;
import fly.fish.tools.ConfigUtils;
import fly.fish.tools.HttpUtils;
import fly.fish.tools.JsonUtils;
import fly.fish.tools.MLog;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 腾讯应用宝合并SDK
 */
public class YybMerge implements ISdk {

    private static final String TAG = "mergesdk";
    /**
     * Role and server fields are filled only by submitData through parseData and start as empty
     * strings.
     */
    private String roleId = "";
    private String rolelevel = "";
    private String roleName = "";
    private String serverId = "";
    private String serverName = "";
    private String sceneValue = "";
    //标志
    private static final String channelFlag = "qqsdk";
    private SharedPreferences sharedPreferences;
    private Application application;
    private Activity activity;
    /**
     * Kept so that login callbacks arriving later from YSDK can reuse the extras the game
     * supplied; it is null until the first loginSDK.
     */
    private Intent loginIntent;     //登录请求的Intent
    /**
     * Kept for the asynchronous pay listener and payconfirm thread; set by paySDK before recharge
     * starts.
     */
    private Intent payIntent;       //支付请求的Intent
    private String openId;          //微信   QQ
    private String pf;              //微信   QQ
    private String pfKey;           //微信   QQ
    private String accessToken;     //微信   QQ
    /**
     * Holds the pay token after a QQ login ("0") and the refresh token after any other login type,
     * as chosen in OnLoginNotify and getLoginRecord.
     */
    private String payToken;

    /**
     * True while an anti-addiction dialog is up, so repeated notifications do not stack dialogs;
     * cleared when the player presses its button.
     */
    private boolean mAntiAddictExecuteState = false; //防沉迷状态

    /**
     * Set by loginSDK and cleared by both login callbacks, so YSDK login notifications only reach
     * the game while it is waiting for a login result.
     */
    private boolean gameStartLogin = false;
    /**
     * Lets the dismiss listener of the chooser tell a button press (true) from a back-press or
     * outside-touch dismissal (false, reported as a failed login).
     */
    private boolean isClickClose = false; //登录函数拉起的对话框被关闭时是否为点击关闭的
    private boolean invokeOnCreat = false;


    /**
     * Mirrors the "login_type" preference; the pay/refresh token choice and the last field of the
     * extend string depend on it.
     */
    private String loginType = "0";// 登录类型:0:QQ；1:微信

    public YybMerge() {
        // Requires MyApplication.context to be set before construction; the same "user_info" store
        // holds the login type, the balance URL and the account server.
        sharedPreferences = MyApplication.context.getSharedPreferences(
                "user_info", Activity.MODE_PRIVATE);
    }

    @Override
    public void applicationOnCreate(Application application) {
        this.application = application;
    }


    @Override
    public void InitLaunch(Activity activity, boolean isLandsape, CallBackListener callback) {
        // The callback reports success with code 0 right after init, before any listener below is
        // registered.
        YSDKApi.init(true);
        callback.callback(0, true);

        //充值防沉迷
        YSDKApi.setAntiAddictListener(new AntiAddictListener() {
            @Override
            public void onLoginLimitNotify(AntiAddictRet ret) {
                // Only notifications whose ret is 0 are acted on; any other value is ignored.
                if (ret.ret == 0) {
                    executeInstruction(ret);
                }
            }

            @Override
            public void onTimeLimitNotify(AntiAddictRet ret) {
                if (ret.ret == 0) {
                    executeInstruction(ret);
                }

            }
        });


        // Inside these listeners "activity" is the InitLaunch parameter, not the field, so dialogs
        // and service starts use the Activity passed at launch.
        YSDKApi.setUserListener(new UserListener() {
            @Override
            public void OnLoginNotify(UserLoginRet userLoginRet) {
                Log.i(TAG, "OnLoginNotify: ");
                if (userLoginRet.flag == 0) {
                    accessToken = userLoginRet.getAccessToken();
                    openId = userLoginRet.open_id;
                    pfKey = userLoginRet.pf_key;
                    pf = userLoginRet.pf;
                    // The type is read back from preferences because the chooser buttons commit it
                    // before YSDK reports the login.
                    loginType = sharedPreferences.getString("login_type", "0");
                    if ("0".equals(loginType)) {
                        payToken = userLoginRet.getPayToken();
                    } else {
                        payToken = userLoginRet.getRefreshToken();
                    }
                    // A successful login with no pending loginSDK only refreshes the cached
                    // credentials; the next loginSDK then reports them at once.
                    if (gameStartLogin) {
                        loginSuccessCallback(activity);
                    }
                } else if (userLoginRet.flag == 3101) {
                    // A 3101 flag shows a non-cancelable notice, and the failure is reported only
                    // after the player acknowledges it.
                    final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    final AlertDialog alertDialog = builder.create();
                    builder.setTitle("游戏温馨提示");
                    builder.setMessage("根据国家防沉迷通知的相关要求和腾讯最新强化的防沉迷策略，所有用户必须使用真实有效身份信息进行实名认证，建议您完成实名认证再登录进行游戏。");
                    builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            alertDialog.dismiss();
                            if (gameStartLogin) {
                                loginFailCallback(activity);
                            }
                        }
                    });
                    builder.setCancelable(false);
                    builder.show();

                } else if (userLoginRet.flag == 3103) {
                    // For flag 3103 the failure is reported on the UI thread, right after the
                    // toast, if the game is waiting on loginSDK.
                    activity.runOnUiThread(() -> {
                        Toast.makeText(activity, "建议您完成实名认证再登录进行游戏", Toast.LENGTH_SHORT).show();
                        if (gameStartLogin) {
                            loginFailCallback(activity);
                        }

                    });

                } else {
                    // Any flag other than 0, 3101 and 3103 is reported as a plain login failure.
                    if (gameStartLogin) {
                        loginFailCallback(activity);
                    }
                }
            }

            @Override
            public void OnWakeupNotify(WakeupRet wakeupRet) {
                Log.i(TAG, "OnWakeupNotify: ");
                // Every wakeup flag except 3302 logs the current account out and, if a login
                // Intent exists, tells the game with status "2".
                if (wakeupRet.flag != 3302) {
                    logoutAccount(activity);
                }
            }

            @Override
            public void OnRelationNotify(UserRelationRet userRelationRet) {
                Log.i(TAG, "OnRelationNotify: ");
            }
        });


        Log.i(TAG, "initSDK: ");
        //sdk初始化
        JSONObject jsonObj = ConfigUtils.getChannelConfigInfo();
        JsonUtils tool = new JsonUtils(jsonObj);
        // The configured id is read from the channel config but not passed to YSDK here.
        String appId = tool.getString("ad_appid");

    }


    //OnActivityResult结果处理
    public void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
        // Forwards results to YSDK; any exception it throws is printed and swallowed so the host's
        // result handling is not interrupted.
        try {
            YSDKApi.onActivityResult(requestCode, resultCode, data);
        } catch (Exception Ex) {
            Ex.printStackTrace();
        }
    }


    @Override
    public void initSDK(Activity activity) {
    }


    @Override
    public void loginSDK(Activity activity, Intent loginIntent) {
        // Both fields are overwritten on every call, so later callbacks always answer the most
        // recent login request.
        this.activity = activity;
        this.loginIntent = loginIntent;
        loginIntent.setClass(activity, MyRemoteService.class);
        gameStartLogin = true;

        // Non-empty cached tokens, from an earlier YSDK login or getLoginRecord, are reported as
        // success without showing the chooser; logoutAccount empties them to force the chooser
        // again.
        if (!TextUtils.isEmpty(accessToken)) {
            loginSuccessCallback(activity);
        } else {
            // Reset before each showing so that a dismissal that is not a button press counts as a
            // failed login.
            isClickClose = false;
            showLogin(activity);
        }
    }

    private void showLogin(Activity activity) {
        //获得dialog
        AlertDialog dlg = new AlertDialog.Builder(activity).create();
        // The dialog is shown before its content is set; the custom layout replaces the window
        // content afterwards.
        dlg.show();
        //获取自定义布局背景图id
        int weixin_login = activity.getResources().getIdentifier(activity.getPackageName() + ":drawable/weixin_bg", null, null);
        int qq_login = activity.getResources().getIdentifier(activity.getPackageName() + ":drawable/qq_bg", null, null);

        LinearLayout layout = new LinearLayout(activity);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(5, 5, 5, 5);


        LinearLayout buttonLayout = new LinearLayout(activity);
        buttonLayout.setGravity(Gravity.CENTER);
        buttonLayout.setOrientation(LinearLayout.VERTICAL);
        buttonLayout.setPadding(10, 10, 10, 10);

        Button weixinButton = new Button(activity);
        weixinButton.setBackgroundResource(weixin_login);
        Button qqButton = new Button(activity);
        qqButton.setBackgroundResource(qq_login);

        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.topMargin = 15;

        buttonLayout.addView(weixinButton, buttonParams);
        buttonLayout.addView(qqButton, buttonParams);
        layout.addView(buttonLayout);
        Window window = dlg.getWindow();
        window.setContentView(layout);

        // A dismissal without a button press (back key or touch outside) is reported to the game
        // as a failed login.
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!isClickClose) {
                    loginFailCallback(activity);
                }
            }
        });

        weixinButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Must be set before dismiss(), because dismiss() runs the listener above, which
                // would otherwise report a failure for a normal choice.
                isClickClose = true;
                dlg.dismiss();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        YSDKApi.login(ePlatform.WX);
                    }
                });
                // Committed synchronously so OnLoginNotify reads "1" and picks the refresh token
                // for WX logins.
                loginType = "1";
                sharedPreferences.edit()
                        .putString("login_type", loginType).commit();
            }
        });
        qqButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isClickClose = true;
                dlg.dismiss();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        YSDKApi.login(ePlatform.QQ);
                    }
                });
                // "0" marks a QQ login, for which OnLoginNotify keeps the pay token.
                loginType = "0";
                sharedPreferences.edit()
                        .putString("login_type", loginType).commit();
            }
        });

    }

    /**
     * Uses the activity field, which only loginSDK and paySDK assign, so one of them must have run
     * first.
     */
    public void callPerformFeatureBBS() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImmersiveIconApi.getInstance().performFeature("bbs");
            }
        });
    }

    public void callPerformFeatureVjia() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImmersiveIconApi.getInstance().performFeature("vplayer");
            }
        });
    }


    /**
     * Only the dialog buttons call this, to re-arm anti-addiction handling after the player
     * acknowledges.
     */
    private void changeExecuteState(boolean state) {
        mAntiAddictExecuteState = state;
    }

    /**
     * @param ret AntiAddictRet
     **/
    public void executeInstruction(AntiAddictRet ret) {
        // Types 1 and 2 show the title and content sent by YSDK, type 3 shows a fixed
        // forced-offline message, and other types do nothing. In each handled case the dialog is
        // shown once while the flag is false, the event is reported to YSDK, and the button logs
        // out and then shows the exit dialog. Uses the activity field, so loginSDK or paySDK must
        // have set it.
        MLog.a("QQSDK2", " executeInstruction  modal=" + ret.modal);
        MLog.a("QQSDK2", " executeInstruction  ret=" + ret.toString());
        AlertDialog.Builder builder;
        switch (ret.type) {
            case 1:
            case 2:
                if (!mAntiAddictExecuteState) {
                    mAntiAddictExecuteState = true;
                    builder = new AlertDialog.Builder(activity);
                    builder.setTitle(ret.title);
                    builder.setMessage(ret.content);
                    builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            logout(activity);
                            changeExecuteState(false);
                            exitgame(activity);
                        }
                    });
                    builder.setCancelable(false);
                    // The builder is shown through runOnUiThread because anti-addiction
                    // notifications may arrive off the UI thread.
                    activity.runOnUiThread(builder::show);
                    //上报防沉迷事件
                    YSDKApi.reportAntiAddictExecute(ret, System.currentTimeMillis());
                }
                break;
            case 3:
                // The guard is shared with types 1 and 2, so one open dialog blocks all three
                // kinds.
                if (!mAntiAddictExecuteState) {
                    mAntiAddictExecuteState = true;
                    builder = new AlertDialog.Builder(activity);
                    builder.setTitle(ret.title);
                    builder.setMessage("响应国家防沉迷要求，您将被强制下线");
                    builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            logout(activity);
                            changeExecuteState(false);
                            exitgame(activity);
                        }
                    });
                    builder.setCancelable(false);
                    activity.runOnUiThread(builder::show);
                    //上报防沉迷事件
                    YSDKApi.reportAntiAddictExecute(ret, System.currentTimeMillis());
                }
                break;

            default:

                break;

        }


    }


    /**
     * 退出游戏
     **/
    private static void exitgame(Activity act) {
        // Runs on the UI thread; the only way out of the non-cancelable dialog ends the
        // anti-addiction session, finishes the activity and terminates the process.
        act.runOnUiThread(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(act);
            builder.setTitle("温馨提示");
            builder.setMessage("亲爱的未成年玩家，游戏即将退出！");
            builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    YSDKApi.setAntiAddictGameEnd();//调用setAntiAddictGameEnd记录防沉迷游戏结束
                    act.finish();
                    System.exit(0);
                }
            });
            builder.setCancelable(false);
            builder.show();

        });
    }

    /**
     * Fills the game's login Intent with the open id as username, the access token as session id
     * and an extend string of payToken|pf|pfKey|loginType. For example, a QQ login gives something
     * like "<payToken>|<pf>|<pfKey>|0". It then starts the service and marks the anti-addiction
     * game start. loginIntent must already be set by loginSDK.
     */
    private void loginSuccessCallback(Activity activity) {
        // Cleared first so that further YSDK login notifications do not report the same login
        // twice.
        gameStartLogin = false;
        Bundle locBundle = loginIntent.getExtras();

        locBundle.putString("flag", "gamelogin");
        locBundle.putString("username", openId);
        locBundle.putString("sessionid", accessToken);
        locBundle.putString("extend", payToken + "|" + pf + "|" + pfKey + "|" + loginType);
        locBundle.putString("server", getAccountServer());

        loginIntent.putExtras(locBundle);
        activity.startService(loginIntent);

        //登录成功后调用
        YSDKApi.setAntiAddictGameStart();
    }

    /**
     * Reports a failed login with zeroed session and account ids and status "1"; like success, it
     * needs loginIntent from loginSDK.
     */
    private void loginFailCallback(Activity activity) {
        gameStartLogin = false;
        Bundle locBundle = loginIntent.getExtras();

        locBundle.putString("flag", "login");
        locBundle.putString("sessionid", "0");
        locBundle.putString("accountid", "0");
        locBundle.putString("status", "1");

        loginIntent.putExtras(locBundle);
        activity.startService(loginIntent);
    }

    /**
     * Status "2" separates a logout from a failed login ("1"), and the game's callBackData is
     * echoed back as custominfo.
     */
    private void logoutAccount(Activity activity) {
        // The cached tokens are emptied so that the next loginSDK shows the login dialog instead
        // of reusing them. Before the first loginSDK there is no loginIntent, and the game is not
        // told.
        YSDKApi.logout();
        openId = "";
        pf = "";
        pfKey = "";
        accessToken = "";
        payToken = "";
        if (loginIntent == null) {
            return;
        }
        Bundle locBundle = loginIntent.getExtras();
        locBundle.putString("flag", "login");
        locBundle.putString("sessionid", "0");
        locBundle.putString("accountid", "0");
        locBundle.putString("status", "2");
        locBundle.putString("custominfo", locBundle.getString("callBackData"));
        loginIntent.putExtras(locBundle);
        activity.startService(loginIntent);

    }

    /**
     * Appends the marker to the stored account server; with nothing stored the result is just
     * "gameparam=othersdkloginvalid".
     */
    private String getAccountServer() {
        SharedPreferences sharedPreferences = MyApplication.context.getSharedPreferences("user_info", Activity.MODE_PRIVATE);
        return sharedPreferences.getString("accountserver", "") + "gameparam=othersdkloginvalid";
    }


    @Override
    public void paySDK(Activity activity, Intent payIntent) {
    }

    /**
     * Reloads the last YSDK login record into the cached credential fields and returns
     * accessToken|payToken|pf|pfKey|loginType. As in OnLoginNotify, the stored login type decides
     * whether the pay token or the refresh token is used. The platform value returned by YSDK is
     * only logged.
     */
    public String getLoginRecord() {
        UserLoginRet ret = new UserLoginRet();
        int platform = YSDKApi.getLoginRecord(ret);
        MLog.a("QQSDK2", "platform----->" + platform);
        openId = ret.open_id;
        pf = ret.pf;
        pfKey = ret.pf_key;
        accessToken = ret.getAccessToken();
        loginType = sharedPreferences.getString("login_type", "0");
        if ("0".equals(loginType)) {
            payToken = ret.getPayToken();
        } else {
            payToken = ret.getRefreshToken();
        }
        return accessToken + "|" + payToken + "|" + pf + "|" + pfKey + "|" + loginType;
    }

    @Override
    public void paySDK(Activity activity, Intent intent, String order, String paynotifyurl, String extra1, String extra2, String extdata3) {
        // Stores the Activity and Intent so the asynchronous pay listener and confirm thread can
        // report back through MyRemoteService.
        this.activity = activity;
        payIntent = intent;
        intent.setClass(activity, MyRemoteService.class);
        Bundle bundle = intent.getExtras();
        String needmoney = bundle.getString("account");/*json中获得*/
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The notify URL is also kept under "getbanlanceurl"; the confirmation below uses the
        // parameter directly.
        editor.putString("getbanlanceurl", paynotifyurl).commit();
        String orderid = bundle.getString("merchantsOrder");
        String productName = bundle.getString("desc");
        String productDes = bundle.getString("callBackData");

        // The amount is converted at 10 points per unit, so "account" "6" gives 60. If it is not
        // an integer, the parse fails and curr stays 1.
        int curr = 1;
        try { // (需要转元宝的金额) * (充值点数/元)
            curr = Integer.parseInt(needmoney) * 10;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // The "currency_icon" drawable from the host package is encoded as a full-quality PNG and
        // passed to recharge as the image to display.
        int iconId = activity.getResources().getIdentifier(activity.getPackageName() + ":drawable/currency_icon", null, null);
        Bitmap bmp = BitmapFactory.decodeResource(activity.getResources(), iconId);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] appResData = baos.toByteArray();


        // A copy is needed because curr is reassigned in the try block and so cannot be captured
        // by the anonymous listener.
        int amt = curr;
        // Recharges in zone "1" with a fixed amount (false) and passes the game's order as the
        // extension value. The same zone is sent as zoneid during confirmation.
        YSDKApi.recharge("1", curr + "", false,
                appResData,
                order, new PayListener() {
                    @Override
                    public void OnPayNotify(PayRet ret) {
                        // A YSDK payState of 0 only starts the server confirmation; any other
                        // state is reported to the game as a failure at once.
                        if (ret.payState == 0) {
                            payconfirm(order, String.valueOf(amt), paynotifyurl);

                        } else {
                            payFail(activity);
                        }
                    }
                });
    }

    /**
     * Runs on a new thread, so the post and the reply parsing stay off the caller's thread. The
     * pay result is reported from that thread.
     */
    private void payconfirm(String orderid, String gold, String getbanlanceurl) {
        new Thread(() -> {/* 该方法逻辑在子线程中执行 */
            String response = "";
            JSONObject jsonObject = new JSONObject();
            try {
                // Called first so the openid and openkey fields below use the freshly reloaded
                // login record.
                String loginRecord = getLoginRecord();
                jsonObject.put("orderid", orderid);
                jsonObject.put("amt", gold);
                jsonObject.put("zoneid", "1");
                jsonObject.put("openid", openId);
                jsonObject.put("openkey", accessToken);
                // Drops the access token and the first "|", leaving payToken|pf|pfKey|loginType,
                // the same layout as the login extend string.
                jsonObject.put("extend", loginRecord.substring(loginRecord.indexOf("|") + 1));
                jsonObject.put("payon", "");

                response = HttpUtils.postMethod(getbanlanceurl, jsonObject.toString(), "utf-8");

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            // An empty reply or one containing "exception" is treated as a failed payment.
            // Otherwise only code "0" counts as success; a reply without it fails.
            if (response.equals("") || response.contains("exception")) {
                payFail(activity);
            } else {
                try {
                    JSONObject object = new JSONObject(response);
                    String code = object.getString("code");
                    if ("0".equals(code)) {
                        paySuccess(activity);
                    } else {
                        payFail(activity);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    payFail(activity);
                }
            }
        }).start();
    }

    /**
     * Reports a failed payment with status "1", copying the game's desc, account, callBackData and
     * merchantsOrder extras into msg, sum, custominfo and customorderid. Needs payIntent from
     * paySDK.
     */
    private void payFail(Activity activity) {
        Bundle locBundle = payIntent.getExtras();

        locBundle.putString("flag", "pay");
        locBundle.putString("msg", locBundle.getString("desc"));
        locBundle.putString("sum", locBundle.getString("account"));
        locBundle.putString("chargetype", "pay");
        locBundle.putString("custominfo", locBundle.getString("callBackData"));
        locBundle.putString("customorderid", locBundle.getString("merchantsOrder"));

        locBundle.putString("status", "1");

        payIntent.putExtras(locBundle);
        activity.startService(payIntent);
    }

    /**
     * Only switches the flag to "sec_confirmation"; all other extras are passed on as the game
     * supplied them.
     */
    private void paySuccess(Activity activity) {
        Bundle locBundle = payIntent.getExtras();

        locBundle.putString("flag", "sec_confirmation");

        payIntent.putExtras(locBundle);
        activity.startService(payIntent);
    }


    /**
     * Each key is read with getString, so a missing key throws. Fields read before it keep their
     * new values, and the rest keep their previous values. The exception is printed and swallowed.
     */
    private void parseData(String custominfo) {
        try {
            JSONObject json = new JSONObject(custominfo);
            serverId = json.getString("serverId");
            serverName = json.getString("serverName");

            roleId = json.getString("playerId");
            roleName = json.getString("playerName");
            rolelevel = json.getString("playerLevel");
            sceneValue = json.getString("sceneValue");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void submitData(String custominfo) {
        parseData(custominfo);
    }

    /**
     * Offers three choices: confirm ends the anti-addiction session, finishes the activity and
     * exits the process; cancel only closes the dialog; "注销账号" logs the account out through
     * logoutAccount.
     */
    @Override
    public void exit(Activity activity) {

        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle("温馨提示");
        alert.setMessage("您确定退出游戏吗？");
        alert.setPositiveButton("确定", (dialog, whichButton) -> {
            dialog.dismiss();
            YSDKApi.setAntiAddictGameEnd();
            activity.finish();
            System.exit(0);
        });
        alert.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
        alert.setNeutralButton("注销账号", (dialog, which) -> {
            dialog.dismiss();
            logoutAccount(activity);
        });

        alert.setCancelable(false);
        alert.create().show();

    }

    @Override
    public void logout(Activity activity) {
        // Shares logoutAccount with the exit dialog, the wakeup listener and the anti-addiction
        // dialogs, so every logout clears the same cached tokens.
        logoutAccount(activity);
    }


}
