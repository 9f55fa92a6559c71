// Stand-in for Tencent YSDK, which cannot be had here: only what YybMerge calls.
package com.tencent.ysdk.framework.common;

public enum ePlatform {
    QQ(1), WX(2);

    public final int val;

    ePlatform(int val) {
        this.val = val;
    }
}
