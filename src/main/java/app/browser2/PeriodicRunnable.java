/*
 * Clears the activity's clipboard, then reposts itself on the same handler 2000 ms later. Once
 * posted, it repeats every two seconds until it is removed from the handler.
 */
package app.browser2;

import android.os.Handler;

public final class PeriodicRunnable implements Runnable {
    public final BrowserActivity activity;
    public final Handler handler;
    public final int kind;

    public PeriodicRunnable(BrowserActivity activity, Handler handler, int kind) {
        this.activity = activity;
        this.handler = handler;
        this.kind = kind;
    }

    @Override
    public final void run() {
        activity.clearClipboard();
        handler.postDelayed(this, 2000);
    }
}
