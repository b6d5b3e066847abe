/*
 * Dialog button listener that dismisses the dialog and, unless keepAlive is true, ends the process
 * with System.exit(0).
 */
package app.image;

import android.content.DialogInterface;

public final class ExitClickListener implements DialogInterface.OnClickListener {

    public final boolean keepAlive;

    public ExitClickListener(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int exit_flag) {
        dialogInterface.dismiss();
        if (!keepAlive) {
            System.exit(0);
        }
    }
}
