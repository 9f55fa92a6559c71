// Stand-in for Tencent YSDK, which cannot be had here: only what YybMerge calls.
package com.tencent.ysdk.module.pay;

public interface PayListener {

    void OnPayNotify(PayRet ret);
}
