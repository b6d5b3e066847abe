package app.browser2;

import android.view.View;

public final class UrlFocusListener implements View.OnFocusChangeListener {
    public final BrowserActivity activity;

    public UrlFocusListener(BrowserActivity activity) {
        this.activity = activity;
    }

    // the whole address is selected when the field gets the focus
    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            activity.urlInput.selectAll();
        }
    }
}
