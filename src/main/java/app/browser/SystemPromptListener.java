/*
 * One listener class serves both buttons of ChromeClient's page dialogs. kind alone decides how
 * the target is cast and resolved; the pressed button index is never consulted.
 */
package app.browser;

import android.content.DialogInterface;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;

// the system web view's page dialogs: 0 cancels the JsResult, 1 confirms it, 2 grants the origin's geolocation
public final class SystemPromptListener implements DialogInterface.OnClickListener {
    public final Object target;
    /**
     * Only the geolocation branch reads origin; the JS dialogs pass null.
     */
    public final String origin;
    public final int kind;

    public SystemPromptListener(Object target, String origin, int kind) {
        this.target = target;
        this.origin = origin;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                ((JsResult) target).cancel();
                return;
            case 1:
                ((JsResult) target).confirm();
                return;
            // Every kind other than 0 and 1 lands here, so the target must be a geolocation
            // callback or the cast throws a ClassCastException.
            default:
                ((GeolocationPermissions.Callback) target).invoke(origin, true, true);
                return;
        }
    }
}
