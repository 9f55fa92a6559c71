// Stand-in for Tencent YSDK, which cannot be had here: only what YybMerge calls.
package com.tencent.ysdk.module.immersiveicon;

import android.util.Log;

public class ImmersiveIconApi {
    private static final ImmersiveIconApi INSTANCE = new ImmersiveIconApi();

    public static ImmersiveIconApi getInstance() {
        return INSTANCE;
    }

    public void performFeature(String name) {
        Log.i("YSDK", "performFeature " + name);
    }
}
