// Stand-in for Tencent YSDK, which cannot be had here: only what YybMerge calls.
package com.tencent.ysdk.module.pay;

public class PayRet {
    /** 0: paid. */
    public int payState = -1;
}
