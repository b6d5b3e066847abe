/*
 * Holds one activity in current, which is set from outside, and drops it when that activity is
 * destroyed so the field does not keep a dead activity. Every other lifecycle callback is empty.
 */
package activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

// current: set by ResultHolder kind 6, cleared when that activity is destroyed; kind 7 unregisters the watcher
public final class LifecycleWatcher implements Application.ActivityLifecycleCallbacks {
    public Object current;

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public final void onActivityStarted(Activity activity) {
    }

    @Override
    public final void onActivityResumed(Activity activity) {
    }

    @Override
    public final void onActivityPaused(Activity activity) {
    }

    @Override
    public final void onActivityStopped(Activity activity) {
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        // The check is by identity, so destroying any other activity leaves current untouched.
        // While current is null, no real activity matches.
        if (current == activity) {
            current = null;
        }
    }
}
