/*
 * Mutable settings read by DialogBuilder.create: texts, button, list and cancel listeners, a list
 * given as items or as an adapter, and single-choice state.
 */
package dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListAdapter;

public final class AlertParams {
    public final Context context;
    public CharSequence title;
    public CharSequence message;
    public CharSequence positiveText;
    public DialogInterface.OnClickListener positiveListener;
    public CharSequence negativeText;
    public DialogInterface.OnClickListener negativeListener;
    public CharSequence[] items;
    public DialogInterface.OnClickListener itemsListener;
    public DialogInterface.OnCancelListener cancelListener;
    public ListAdapter adapter;
    /**
     * -1 stands for no checked item. With singleChoice set, the value is passed to setItemChecked
     * unchanged.
     */
    public int checkedItem = -1;
    public boolean singleChoice;

    public AlertParams(Context context) {
        this.context = context;
    }
}
