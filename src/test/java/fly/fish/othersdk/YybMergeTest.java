/*
 * Robolectric tests that drive the YybMerge adapter the way a game does and check what reaches the
 * game. setUp starts the local game server, resets the static YSDK state, and registers a receiver
 * that collects every ACTION_RESULT bundle. It then builds GameActivity, whose onCreate runs
 * InitLaunch and loginSDK, so each test begins with the login dialog open. YybMerge reports by
 * starting MyRemoteService, but Robolectric only records started services; result() therefore runs
 * each recorded intent through the service by hand and waits for the broadcast.
 */
package fly.fish.othersdk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;

import com.sun.net.httpserver.HttpServer;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.WakeupRet;

import fly.fish.aidl.MyRemoteService;
import fly.fish.asdk.MyApplication;
import fly.fish.example.GameActivity;
import fly.fish.tools.ConfigUtils;
import gameserver.GameServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Each job of the adapter, as the game starts it: GameActivity runs InitLaunch, then loginSDK. */
@RunWith(RobolectricTestRunner.class)
public class YybMergeTest {
    /**
     * Child indexes of the two buttons in the login dialog's layout, as loginButton reads them.
     */
    private static final int WECHAT = 0;
    private static final int QQ = 1;
    /**
     * Filled by setUp's receiver in arrival order; result() takes bundles from the front.
     */
    private final List<Bundle> results = new ArrayList<>();
    private Application app;
    private GameActivity activity;
    /**
     * The instance MyApplication created, which is the one GameActivity used and whose listeners
     * YSDK holds after startup.
     */
    private YybMerge sdk;

    @Before
    public void setUp() throws Exception {
        // Does nothing after the first call, so the server outlives each test, bound once to the
        // accountserver port.
        GameServer.start();
        // The YSDK state is static and survives between tests, so the login record and the paid
        // flag are reset here.
        YSDKApi.logout();
        YSDKApi.setPaidForTest(false);
        app = RuntimeEnvironment.getApplication();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent.getExtras());
            }
        }, new IntentFilter(MyRemoteService.ACTION_RESULT), Context.RECEIVER_NOT_EXPORTED);
        // setup() runs onCreate, so GameActivity's InitLaunch and loginSDK have run and the login
        // dialog is showing.
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // MyApplication.onCreate ran when Robolectric created the application, so this is the
        // adapter GameActivity just used.
        sdk = (YybMerge) MyApplication.sdk;
    }

    /**
     * Polls up to 250 times, 20 ms apart, for about 5 s in all. Before each poll it runs pending
     * main-looper tasks, since answers come from worker threads and posted callbacks. null means
     * keep waiting.
     */
    private static <T> T await(Supplier<T> poll) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(getMainLooper()).idle();
            T value = poll.get();
            if (value != null) {
                return value;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Hands the next intent that YybMerge started to MyRemoteService; returns what the game gets. */
    private Bundle result() throws InterruptedException {
        // Robolectric records startService calls without running the service, hence the manual
        // create and startCommand below.
        Intent started = await(() -> shadowOf(app).getNextStartedService());
        Robolectric.buildService(MyRemoteService.class, started).create().startCommand(0, 1);
        // For "gamelogin" the service posts to the game server on its own thread, so the broadcast
        // can arrive after startCommand returns.
        return await(() -> results.isEmpty() ? null : results.remove(0));
    }

    /**
     * Runs pending main-thread work first, so any report YybMerge posted would already have
     * started its service; a null next service means nothing was reported.
     */
    private void assertNothingSent() {
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
    }

    /**
     * Walks the login dialog's view tree: content holds a child whose first child holds the
     * buttons, WeChat at 0 and QQ at 1. A layout change breaks this path.
     */
    private static Button loginButton(int index) {
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        return (Button) ((ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getChildAt(index);
    }

    /**
     * The click leads YybMerge to YSDK login, whose answer is posted to the main looper. idle()
     * delivers it, and then the stored login record is copied out so tests can compare tokens.
     */
    private static UserLoginRet clickLogin(int index) {
        loginButton(index).performClick();
        shadowOf(getMainLooper()).idle();
        UserLoginRet record = new UserLoginRet();
        YSDKApi.getLoginRecord(record);
        return record;
    }

    /**
     * Presses a button of the newest AlertDialog and runs the work it posts.
     */
    private static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static String latestMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Catches System.exit without ending the test JVM. A temporary SecurityManager allows every
     * permission but throws on exit, and the message proves the status was 0.
     */
    private static void assertEndsGame(Runnable action) {
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
            // Reached only when action returned without trying to exit.
            fail("the game kept running");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restoring works because the replacement's empty checkPermission allows
            // setSecurityManager.
            System.setSecurityManager(old);
        }
    }

    /**
     * The YSDK calls are logged under tag "YSDK"; this returns the messages that start with the
     * call name, so tests can count calls.
     */
    private static List<String> ysdkCalls(String call) {
        return ShadowLog.getLogsForTag("YSDK").stream().map(log -> log.msg)
                .filter(msg -> msg.startsWith(call)).collect(Collectors.toList());
    }

    /**
     * Order fields as the game sends them. The tests expect account "6" to reach YSDK as saveValue
     * "60", and all four fields to return in the pay result.
     */
    private Intent payIntent() {
        return new Intent().putExtra("account", "6").putExtra("desc", "60 gems")
                .putExtra("callBackData", "cb").putExtra("merchantsOrder", "m1");
    }

    /**
     * GameServer answers every path and checks the pay fields unless the query names the login
     * check, so any path under accountserver works here.
     */
    private String payNotifyUrl() {
        return ConfigUtils.getChannelConfigInfo().optString("accountserver") + "paynotify";
    }

    /**
     * In the tests, ret and type pick YybMerge's reaction. With ret 0, type 1 or 2 shows the
     * notice's own title and text, and type 3 shows a fixed forced-logout text. ret 1, or type 4,
     * shows nothing.
     */
    private static AntiAddictRet notice(int ret, int type) {
        AntiAddictRet notice = new AntiAddictRet();
        notice.ret = ret;
        notice.type = type;
        notice.title = "健康游戏";
        notice.content = "今日游戏时间已用完";
        return notice;
    }

    @Test
    public void startShowsLoginDialog() {
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(loginButton(WECHAT).getBackground());
        assertNotNull(loginButton(QQ).getBackground());
    }

    @Test
    public void applicationCreatesAdapterAndInitLaunchCallsBack() {
        assertSame(app, MyApplication.context);
        assertEquals(ConfigUtils.getChannelConfigInfo().optString("accountserver"),
                app.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("accountserver", ""));
        YSDKApi.setUserListener(null);
        YSDKApi.setAntiAddictListener(null);
        String[] called = new String[1];
        sdk.InitLaunch(activity, false, (code, isInit) -> called[0] = code + " " + isInit);
        assertEquals("0 true", called[0]);
        assertNotNull(YSDKApi.userListener);
        assertNotNull(YSDKApi.antiAddictListener);
    }

    @Test
    public void qqLoginIsCheckedAndCachedTokenSkipsDialog() throws Exception {
        UserLoginRet qq = clickLogin(QQ);
        Bundle login = result();
        assertEquals("login", login.getString("flag"));
        assertEquals("0", login.getString("status"));
        assertEquals(qq.open_id, login.getString("accountid"));
        assertEquals(qq.payToken + "|" + qq.pf + "|" + qq.pf_key + "|0", login.getString("extend"));

        // While YSDK still holds a login record, a second loginSDK must report success at once
        // without opening another dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        sdk.loginSDK(activity, new Intent().putExtra("callBackData", "again"));
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals("0", result().getString("status"));
    }

    @Test
    public void weChatLoginSendsRefreshToken() throws Exception {
        UserLoginRet wx = clickLogin(WECHAT);
        assertEquals(wx.refreshToken + "|" + wx.pf + "|" + wx.pf_key + "|1", result().getString("extend"));
    }

    @Test
    public void closedDialogAndRealNameFlagsFailLogin() throws Exception {
        // Dismissing the login dialog without choosing counts as a failed login.
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals("1", result().getString("status"));

        UserLoginRet ret = new UserLoginRet();
        // Flag 3101 must first show a dialog and report nothing; the failure is reported only
        // after its positive button.
        ret.flag = 3101;
        sdk.loginSDK(activity, new Intent().putExtra("callBackData", "again"));
        YSDKApi.userListener.OnLoginNotify(ret);
        assertNothingSent();
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("1", result().getString("status"));

        // Flag 3103 fails at once and shows a toast.
        ret.flag = 3103;
        sdk.loginSDK(activity, new Intent().putExtra("callBackData", "again"));
        YSDKApi.userListener.OnLoginNotify(ret);
        assertEquals("建议您完成实名认证再登录进行游戏", ShadowToast.getTextOfLatestToast());
        assertEquals("1", result().getString("status"));

        // YSDK's automatic login at launch, before the game calls loginSDK, tells nobody.
        new YybMerge().InitLaunch(activity, false, (code, isInit) -> { });
        YSDKApi.userListener.OnLoginNotify(ret);
        ret.flag = 3101;
        YSDKApi.userListener.OnLoginNotify(ret);
        click(DialogInterface.BUTTON_POSITIVE);
        assertNothingSent();
    }

    @Test
    public void unpaidRechargeFailsWithOrderData() throws Exception {
        sdk.paySDK(activity, payIntent(), "order1", payNotifyUrl(), "", "", "");
        assertEquals("60", YSDKApi.lastSaveValue);
        Bundle pay = result();
        assertEquals("pay", pay.getString("flag"));
        assertEquals("1", pay.getString("status"));
        assertEquals("60 gems", pay.getString("msg"));
        assertEquals("6", pay.getString("sum"));
        assertEquals("cb", pay.getString("custominfo"));
        assertEquals("m1", pay.getString("customorderid"));
    }

    @Test
    public void paidRechargeIsConfirmedAtPayNotify() throws Exception {
        // Logs in first so YSDK has a record for the notify's openid. The login's own started
        // service is then cleared, so result() picks up the pay report.
        clickLogin(QQ);
        shadowOf(app).clearStartedServices();
        YSDKApi.setPaidForTest(true);
        sdk.paySDK(activity, payIntent(), "order1", payNotifyUrl(), "", "", "");
        Bundle pay = result();
        assertEquals("pay", pay.getString("flag"));
        // GameServer answers code 0 only when orderid, openid, openkey and a positive whole amt
        // are all present, so status 0 proves YybMerge sent them.
        assertEquals("0", pay.getString("status"));

        // A reply that isn't JSON fails the payment.
        HttpServer notJson = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        notJson.createContext("/", exchange -> {
            // Content length 2 matches the body "ok".
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes());
            exchange.close();
        });
        notJson.start();
        sdk.paySDK(activity, payIntent(), "order3", "http://127.0.0.1:" + notJson.getAddress().getPort() + "/", "", "", "");
        assertEquals("1", result().getString("status"));
        notJson.stop(0);

        // Without a login record the notify has no openid, and the server refuses it.
        YSDKApi.logout();
        sdk.paySDK(activity, payIntent(), "order2", payNotifyUrl(), "", "", "");
        assertEquals("1", result().getString("status"));
    }

    @Test
    public void loginRecordJoinsYsdkRecord() {
        UserLoginRet qq = clickLogin(QQ);
        assertEquals(qq.accessToken + "|" + qq.payToken + "|" + qq.pf + "|" + qq.pf_key + "|0", sdk.getLoginRecord());
    }

    @Test
    public void antiAddictionNoticeLogsOutAndEndsGame() throws Exception {
        // Delivered off the main thread. The dialog appears only once the main looper runs, so
        // YybMerge must move the UI work there.
        Thread notifier = new Thread(() -> YSDKApi.antiAddictListener.onTimeLimitNotify(notice(0, 1)));
        notifier.start();
        notifier.join();
        shadowOf(getMainLooper()).idle();
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("健康游戏", shadowOf(shown).getTitle().toString());
        assertEquals("今日游戏时间已用完", latestMessage());
        // A second notice while one is showing must not open another dialog, and the execution is
        // reported to YSDK only once.
        YSDKApi.antiAddictListener.onLoginLimitNotify(notice(0, 2));
        assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1, ysdkCalls("reportAntiAddictExecute").size());

        // Confirming reports a logout with status 2 and shows an exit warning; confirming that
        // warning must call System.exit(0).
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("2", result().getString("status"));
        assertEquals("亲爱的未成年玩家，游戏即将退出！", latestMessage());
        assertEndsGame(() -> click(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void forcedLogoutNoticeHasFixedTextAndOthersShowNothing() {
        // ret 1, and ret 0 with type 4, must show nothing, so the login dialog stays the latest.
        // Type 3 shows a fixed message instead of the notice's content.
        Dialog login = ShadowDialog.getLatestDialog();
        YSDKApi.antiAddictListener.onTimeLimitNotify(notice(1, 1));
        YSDKApi.antiAddictListener.onTimeLimitNotify(notice(0, 4));
        assertSame(login, ShadowDialog.getLatestDialog());
        YSDKApi.antiAddictListener.onLoginLimitNotify(notice(0, 3));
        assertEquals("响应国家防沉迷要求，您将被强制下线", latestMessage());
    }

    @Test
    public void wakeupLogsOutUnlessFlag3302() throws Exception {
        // Flag 3302 leaves the session alone; any other flag, here 3301, must report a logout with
        // status 2.
        WakeupRet wakeup = new WakeupRet();
        wakeup.flag = 3302;
        YSDKApi.userListener.OnWakeupNotify(wakeup);
        assertNothingSent();
        wakeup.flag = 3301;
        YSDKApi.userListener.OnWakeupNotify(wakeup);
        assertEquals("2", result().getString("status"));

        // Before the game calls loginSDK, nobody is told.
        new YybMerge().InitLaunch(activity, false, (code, isInit) -> { });
        YSDKApi.userListener.OnWakeupNotify(wakeup);
        assertNothingSent();
    }

    @Test
    public void immersiveIconFeaturesReachYsdk() {
        // The two calls must reach YSDK as the feature names "bbs" and "vplayer", in that order.
        sdk.callPerformFeatureBBS();
        sdk.callPerformFeatureVjia();
        assertEquals(List.of("performFeature bbs", "performFeature vplayer"), ysdkCalls("performFeature"));
    }

    @Test
    public void roleDataIsParsedAndActivityResultForwarded() throws Exception {
        sdk.submitData("{\"serverId\":\"7\",\"serverName\":\"s7\",\"playerId\":\"p1\","
                + "\"playerName\":\"Lin\",\"playerLevel\":\"30\",\"sceneValue\":\"enterServer\"}");
        // sceneValue is private, so it is read by reflection to prove that submitData parsed the
        // JSON.
        Field sceneValue = YybMerge.class.getDeclaredField("sceneValue");
        sceneValue.setAccessible(true);
        assertEquals("enterServer", sceneValue.get(sdk));
        // The request and result codes must reach YSDK unchanged.
        sdk.onActivityResult(activity, 10, -1, null);
        assertEquals(1, ysdkCalls("onActivityResult 10 -1").size());
    }

    @Test
    public void exitDialogCancelsLogsOutOrEndsGame() throws Exception {
        sdk.exit(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        click(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertNothingSent();

        sdk.exit(activity);
        click(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("2", result().getString("status"));

        sdk.exit(activity);
        assertEndsGame(() -> click(DialogInterface.BUTTON_POSITIVE));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void logoutEmptiesTokensAndTellsGame() throws Exception {
        clickLogin(QQ);
        result();
        sdk.logout(activity);
        Bundle logout = result();
        assertEquals("2", logout.getString("status"));
        assertEquals("game-data", logout.getString("custominfo"));
        assertEquals(0, YSDKApi.getLoginRecord(new UserLoginRet()));

        Dialog before = ShadowDialog.getLatestDialog();
        sdk.loginSDK(activity, new Intent().putExtra("callBackData", "game-data"));
        assertNotSame(before, ShadowDialog.getLatestDialog());
    }
}
