package dialog;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

// hands a click on a dialog's list item to its listener, as the position; a plain list closes
public final class ItemClickDispatcher implements AdapterView.OnItemClickListener {
    public final DialogInterface dialog;
    public final DialogInterface.OnClickListener listener;

    public ItemClickDispatcher(DialogInterface dialog, DialogInterface.OnClickListener listener) {
        this.dialog = dialog;
        this.listener = listener;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            listener.onClick(dialog, position);
        }
        if (((ListView) parent).getChoiceMode() != ListView.CHOICE_MODE_SINGLE) {
            dialog.dismiss();
        }
    }
}
