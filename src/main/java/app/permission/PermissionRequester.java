/*
 * From API 23 on, asks for the permissions with request code 1. Older versions instead post a
 * ResultHolder with code 5 and the permissions to the main handler.
 */
package app.permission;

import android.app.Activity;
import android.os.Build;

import app.browser2.App;
import app.task.ResultHolder;

public abstract class PermissionRequester {

    public static void request(Activity activity, String[] permissions) {
        if (Build.VERSION.SDK_INT >= 23) {
            activity.requestPermissions(permissions, 1);
        } else {
            App.mainHandler.post(new ResultHolder(activity, 5, permissions));
        }
    }
}
