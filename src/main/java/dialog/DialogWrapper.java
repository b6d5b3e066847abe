/*
 * An AlertDialog that also holds the ListView DialogBuilder put into it, or null when it has no
 * list.
 */
package dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ListView;

public final class DialogWrapper extends AlertDialog {
    public ListView listView;

    public DialogWrapper(Context context) {
        super(context);
    }
}
