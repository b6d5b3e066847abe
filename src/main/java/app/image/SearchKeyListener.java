package app.image;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class SearchKeyListener implements DialogInterface.OnKeyListener {

    public final int kind;

    public SearchKeyListener(int n) {
        kind = n;
    }

    // consumes the search key (84) so it cannot dismiss the dialog
    @Override
    public final boolean onKey(DialogInterface dialogInterface, int n, KeyEvent keyEvent) {
        switch (kind) {
            case 0:
                return n == 84;
            default:
                return n == 84;
        }
    }
}
