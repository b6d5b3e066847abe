/*
 * A text watcher that holds the activity, but all three callbacks have empty bodies. Typing in the
 * watched field therefore reaches no other code through it.
 */
package app.browser2;

import android.text.Editable;
import android.text.TextWatcher;

public final class SearchTextWatcher implements TextWatcher {
    public final BrowserActivity activity;

    public SearchTextWatcher(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }
}
