/*
 * Builds a DialogWrapper from its AlertParams. Only non-null texts become the title, message and
 * buttons. A list, when there is one, becomes the dialog's custom view, and an ItemClickDispatcher
 * forwards clicks on its rows.
 */
package dialog;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public final class DialogBuilder {
    public final AlertParams params;

    public DialogBuilder(Context context) {
        this.params = new AlertParams(context);
    }

    public final DialogWrapper create() {
        AlertParams p = params;
        DialogWrapper dialog = new DialogWrapper(p.context);
        if (p.title != null) {
            dialog.setTitle(p.title);
        }
        if (p.message != null) {
            dialog.setMessage(p.message);
        }
        if (p.positiveText != null) {
            dialog.setButton(DialogWrapper.BUTTON_POSITIVE, p.positiveText, p.positiveListener);
        }
        if (p.negativeText != null) {
            dialog.setButton(DialogWrapper.BUTTON_NEGATIVE, p.negativeText, p.negativeListener);
        }
        if (p.items != null || p.adapter != null) {
            ListView listView = new ListView(p.context);
            // A non-null adapter takes precedence over items. With items alone, each row uses the
            // platform's simple_list_item_1 layout.
            listView.setAdapter(p.adapter != null ? p.adapter
                    : new ArrayAdapter<CharSequence>(p.context, android.R.layout.simple_list_item_1, p.items));
            if (p.singleChoice) {
                listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                listView.setItemChecked(p.checkedItem, true);
            }
            listView.setOnItemClickListener(new ItemClickDispatcher(dialog, p.itemsListener));
            // The list is kept on the wrapper so callers can reach it after create.
            dialog.listView = listView;
            dialog.setView(listView);
        }
        dialog.setOnCancelListener(p.cancelListener);
        return dialog;
    }
}
