package app.browser;

import android.content.DialogInterface;

import com.tencent.smtt.export.external.interfaces.JsResult;

/**
 * Answers a pending JavaScript dialog result when a button is clicked. Kinds 0 and 2 cancel the
 * result, while kind 1 and any other kind confirm it. A null result is ignored. Each result should
 * be answered once so the page's script can continue.
 */
public final class JsResultClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final JsResult result;

    public JsResultClickListener(JsResult result, int kind) {
        this.kind = kind;
        this.result = result;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                if (result != null) {
                    result.cancel();
                    return;
                }
                return;
            case 1:
                if (result != null) {
                    result.confirm();
                    return;
                }
                return;
            case 2:
                if (result != null) {
                    result.cancel();
                    return;
                }
                return;
            default:
                if (result != null) {
                    result.confirm();
                    return;
                }
                return;
        }
    }
}
