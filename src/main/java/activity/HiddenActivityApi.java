/*
 * Resolves a hidden stop method of the platform activity thread through reflection when the class
 * loads. It keeps one static Method for the three-argument form and one for the two-argument form,
 * and makes each accessible so callers can invoke it directly.
 */
package activity;

import android.os.IBinder;

import java.lang.reflect.Method;

// ActivityThread's hidden stop methods (token, saveState[, reason]); null where the platform has none
public abstract class HiddenActivityApi {
    public static final Method stopWithReason = find(true);
    public static final Method stopWithoutReason = find(false);

    public static Method find(boolean withReason) {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method method = withReason
                    ? activityThread.getDeclaredMethod("performStopActivity", IBinder.class, boolean.class, String.class)
                    : activityThread.getDeclaredMethod("performStopActivity", IBinder.class, boolean.class);
            method.setAccessible(true);
            return method;
        } catch (Throwable th) {
            return null;
        }
    }
}
