/*
 * Forwards count, items, ids, stable ids and observers to the wrapped spinner adapter, and answers
 * getView with the drop-down view. Enabled state comes from the wrapped adapter only when it is
 * also a ListAdapter; otherwise every item counts as enabled.
 */
package l;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;

// a spinner's adapter as a dialog list: each row is the adapter's drop-down view
public final class DropDownAdapter implements ListAdapter, SpinnerAdapter {
    public final SpinnerAdapter adapter;

    public DropDownAdapter(SpinnerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final boolean areAllItemsEnabled() {
        return !(adapter instanceof ListAdapter) || ((ListAdapter) adapter).areAllItemsEnabled();
    }

    @Override
    public final boolean isEnabled(int position) {
        return !(adapter instanceof ListAdapter) || ((ListAdapter) adapter).isEnabled(position);
    }

    @Override
    public final int getCount() {
        return adapter.getCount();
    }

    @Override
    public final Object getItem(int position) {
        return adapter.getItem(position);
    }

    @Override
    public final long getItemId(int position) {
        return adapter.getItemId(position);
    }

    @Override
    public final boolean hasStableIds() {
        return adapter.hasStableIds();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // The dialog list shows the same rows a drop-down would, built by the wrapped adapter's
        // getDropDownView.
        return getDropDownView(position, convertView, parent);
    }

    @Override
    public final View getDropDownView(int position, View convertView, ViewGroup parent) {
        return adapter.getDropDownView(position, convertView, parent);
    }

    @Override
    public final int getItemViewType(int position) {
        // Declaring a single view type lets the list hand any recycled row to getDropDownView as
        // convertView, whatever types the wrapped adapter uses.
        return 0;
    }

    @Override
    public final int getViewTypeCount() {
        return 1;
    }

    @Override
    public final boolean isEmpty() {
        // Emptiness is derived from getCount, not from the wrapped adapter's own isEmpty.
        return getCount() == 0;
    }

    @Override
    public final void registerDataSetObserver(DataSetObserver observer) {
        // Observers are registered on the wrapped adapter, so its data changes reach the dialog
        // list directly.
        adapter.registerDataSetObserver(observer);
    }

    @Override
    public final void unregisterDataSetObserver(DataSetObserver observer) {
        adapter.unregisterDataSetObserver(observer);
    }
}
