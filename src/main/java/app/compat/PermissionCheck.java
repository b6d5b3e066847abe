/*
 * Returns checkSelfPermission's result for one permission; that method needs API 23 or later.
 */
package app.compat;

import android.content.Context;

public abstract class PermissionCheck {

    public static int check(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
