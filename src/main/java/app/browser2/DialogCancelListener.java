/*
 * When the dialog is cancelled without a choice, the activity's cancelFileChooser runs. This is
 * the same path as the chooser's fallback item in DialogClickListener.
 */
package app.browser2;

import android.content.DialogInterface;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final BrowserActivity activity;

    public DialogCancelListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.cancelFileChooser();
    }
}
