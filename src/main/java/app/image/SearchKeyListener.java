/*
 * Dialog key listener that consumes the search key; every other key returns false and reaches the
 * dialog's own handling.
 */
package app.image;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class SearchKeyListener implements DialogInterface.OnKeyListener {

    /**
     * Set by the constructor and switched on in onKey.
     */
    public final int kind;

    public SearchKeyListener(int kind) {
        this.kind = kind;
    }

    // consumes the search key (84) so it cannot dismiss the dialog
    @Override
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        switch (kind) {
            case 0:
                return keyCode == KeyEvent.KEYCODE_SEARCH;
            default:
                return keyCode == KeyEvent.KEYCODE_SEARCH;
        }
    }
}
