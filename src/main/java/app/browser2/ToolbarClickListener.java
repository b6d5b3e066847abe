/*
 * Click listener for the browser's toolbar and menu, built with a mode that picks one action. The
 * actions are: hide or show the web container, go back or forward, clear the cache, open or close
 * the menu, load or reload the page, start the camera activity, or show the hint view.
 */
package app.browser2;

import android.content.Intent;
import android.view.View;

import app.web.BrowserWebView;

public final class ToolbarClickListener implements View.OnClickListener {
    public final BrowserActivity activity;
    public final int mode;

    public ToolbarClickListener(BrowserActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        // x5 is read on every click and decides which of the two web views modes 4, 5, 6 and 9 act
        // on. Modes 1 and 14 use the webView field instead.
        boolean x5 = activity.currentWebView instanceof BrowserWebView;
        switch (mode) {
            case 0:
                activity.webContainer.setVisibility(View.GONE);
                break;
            case 1:
                activity.webView.goBack();
                break;
            case 14:
                activity.webView.goForward();
                break;
            case 4:
                if (x5) {
                    activity.x5WebView.goBack();
                } else {
                    activity.systemWebView.goBack();
                }
                activity.updateNavButtons();
                break;
            case 5:
                if (x5) {
                    // clearCache(true) also deletes the disk cache files, not only the memory
                    // cache. The menu is closed afterwards.
                    activity.x5WebView.clearCache(true);
                } else {
                    activity.systemWebView.clearCache(true);
                }
                activity.menuPopup.dismiss();
                break;
            case 6:
                if (x5) {
                    activity.x5WebView.goForward();
                } else {
                    activity.systemWebView.goForward();
                }
                activity.updateNavButtons();
                break;
            case 7:
                activity.menuPopup.showAsDropDown(view);
                break;
            case 8:
                // Loads currentUrl afresh through loadUrl. Mode 9, by contrast, asks the current
                // view to reload its page.
                activity.loadUrl(activity.currentUrl);
                break;
            case 9:
                if (x5) {
                    activity.x5WebView.reload();
                } else {
                    activity.systemWebView.reload();
                }
                break;
            case 10:
                activity.startActivity(new Intent(activity, app.camera.activity.BaseActivity.class));
                break;
            case 11:
                activity.menuPopup.dismiss();
                activity.finish();
                break;
            case 12:
                activity.webContainer.setVisibility(View.VISIBLE);
                break;
            // Any mode not listed here, such as 2, 3 or 13, shows hintView.
            default:
                activity.hintView.setVisibility(View.VISIBLE);
                break;
        }
    }
}
