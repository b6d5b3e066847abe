// Stand-in for the Umeng analytics SDK (not served by a package registry): it only records the call.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static int initCalls;
    public static Context lastContext;

    public static void init(Context context, int deviceType, String pushSecret) {
        initCalls++;
        lastContext = context;
    }
}
