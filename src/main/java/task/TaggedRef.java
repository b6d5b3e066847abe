/*
 * Pairs a ResultHandler kind with an arbitrary value. For kinds 9 and 10 it answers a permission
 * outcome by granting the request every resource it asked for, or by denying it; any other kind
 * ignores the result.
 */
package task;

import android.webkit.PermissionRequest;

import app.result.ResultHandler;

// 8: the queue's frozen marker; 9, 10: the page's permission request (system / X5) in value, granted only with the permission
public final class TaggedRef extends ResultHandler {
    public final Object value;

    public TaggedRef(int kind, Object value) {
        super(kind, false);
        this.value = value;
    }

    @Override
    public void onResult(boolean granted) {
        if (kind == 9) {
            PermissionRequest request = (PermissionRequest) value;
            if (granted) {
                request.grant(request.getResources());
            } else {
                request.deny();
            }
        } else if (kind == 10) {
            // Same steps as kind 9, but for the X5 SDK's own PermissionRequest type.
            com.tencent.smtt.export.external.interfaces.PermissionRequest request =
                    (com.tencent.smtt.export.external.interfaces.PermissionRequest) value;
            if (granted) {
                request.grant(request.getResources());
            } else {
                request.deny();
            }
        }
    }
}
