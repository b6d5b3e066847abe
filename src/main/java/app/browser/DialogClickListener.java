package app.browser;

import android.content.DialogInterface;

/**
 * Dialog click handler whose only effect depends on kind. Kinds 1, 6 and 8 dismiss the dialog,
 * while kind 3 and any kind above 8 cancel it. Kinds 2, 4 and 5 end the whole process with
 * System.exit(0), and kinds 0 and 7 do nothing. Cancelling, unlike dismissing, also fires the
 * dialog's cancel listener.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;

    public DialogClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                break;
            case 1:
                dialog.dismiss();
                break;
            case 2:
                System.exit(0);
                break;
            case 3:
                dialog.cancel();
                break;
            case 4:
                System.exit(0);
                break;
            case 5:
                System.exit(0);
                break;
            case 6:
                dialog.dismiss();
                break;
            case 7:
                break;
            case 8:
                dialog.dismiss();
                break;
            default:
                dialog.cancel();
        }
    }

    private void ignoreClick(DialogInterface dialog, int which) {
    }

    private void skipClick(DialogInterface dialog, int which) {
    }
}
