package app.image;

import android.util.Log;

import com.tencent.smtt.sdk.QbSdk;

public final class QbInitCallback implements QbSdk.PreInitCallback {
    @Override
    public final void onCoreInitFinished() {
    }

    @Override
    public final void onViewInitFinished(boolean bl) {
        String str = "app";
        String str2 = " onViewInitFinished is " + bl;
        Log.d(str, str2);
    }
}
