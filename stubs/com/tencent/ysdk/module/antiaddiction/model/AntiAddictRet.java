// Stand-in for Tencent YSDK, which cannot be had here: only what YybMerge calls.
package com.tencent.ysdk.module.antiaddiction.model;

public class AntiAddictRet {
    public int ret;
    public int type;
    public int modal;
    public String title = "";
    public String content = "";

    @Override
    public String toString() {
        return "AntiAddictRet{ret=" + ret + ", type=" + type + ", modal=" + modal + ", title=" + title + "}";
    }
}
