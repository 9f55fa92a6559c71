/*
 * InitLaunch reports here a code and isInit; GameActivity waits for isInit before login.
 */
package fly.fish.aidl;

/**
 * 初始化结果回调, 由游戏传入
 */
public interface CallBackListener {

    void callback(int code, boolean isInit);
}
