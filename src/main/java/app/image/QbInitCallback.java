/*
 * QbSdk pre-init callback that logs at debug level the boolean reported when view initialization
 * finishes.
 */
package app.image;

import android.util.Log;

import com.tencent.smtt.sdk.QbSdk;

public final class QbInitCallback implements QbSdk.PreInitCallback {
    @Override
    public final void onCoreInitFinished() {
    }

    @Override
    public final void onViewInitFinished(boolean isX5Core) {
        Log.d("app", " onViewInitFinished is " + isX5Core);
    }
}
