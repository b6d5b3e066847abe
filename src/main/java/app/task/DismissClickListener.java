package app.task;

import android.content.DialogInterface;

// one pending item: the dialog a click dismisses, run by TaskRunner off the caller's thread
public final class DismissClickListener implements DialogInterface.OnClickListener {
    public final DialogInterface dialog;

    public DismissClickListener(DialogInterface dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }
}
