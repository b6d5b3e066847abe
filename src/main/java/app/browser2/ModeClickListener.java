/*
 * Stores "1" or an empty value under a fixed cache key, then opens a new BrowserActivity and
 * finishes the current one.
 */
package app.browser2;

import android.content.Intent;
import android.view.View;

import app.image.CacheRegistry;

// switches the dual layout's mode: the cached value changes and the page restarts
public final class ModeClickListener implements View.OnClickListener {
    public final BrowserActivity activity;
    public final boolean cachedValueEmpty;
    public final int kind;

    public ModeClickListener(BrowserActivity activity, boolean cachedValueEmpty, int kind) {
        this.activity = activity;
        this.cachedValueEmpty = cachedValueEmpty;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        // A listener built with cachedValueEmpty true stores "1"; one built with false stores the
        // empty value.
        CacheRegistry.cache.put(StringDecoder.decode(""), cachedValueEmpty ? "1" : "");
        activity.startActivity(new Intent(activity, BrowserActivity.class));
        activity.finish();
    }
}
