/*
 * The application object stores itself in a static when the process starts. It also records its
 * thread id and starts the QbSdk X5 environment setup, which reports to a QbInitCallback. onCreate
 * runs on the main thread, so threadId is that thread's id.
 */
package app.browser2;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.tencent.smtt.sdk.QbSdk;

import app.image.QbInitCallback;

public class App extends Application {
    public static App instance;
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static int threadId;
    public static boolean initialized;
    public static boolean enabled;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        threadId = Process.myTid();
        QbSdk.initX5Environment(this, new QbInitCallback());
    }
}
