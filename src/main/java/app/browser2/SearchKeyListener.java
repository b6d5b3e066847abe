/*
 * Key listener for the address field. On Enter it loads the field's current text and consumes the
 * event; every other key passes through.
 */
package app.browser2;

import android.view.KeyEvent;
import android.view.View;

public final class SearchKeyListener implements View.OnKeyListener {
    public final BrowserActivity activity;

    public SearchKeyListener(BrowserActivity activity) {
        this.activity = activity;
    }

    // Enter loads the typed address
    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        // Only ACTION_UP is acted on, so one press of Enter loads once, not once on down and again
        // on up.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
            activity.loadUrl(activity.urlInput.getText().toString());
            return true;
        }
        return false;
    }
}
