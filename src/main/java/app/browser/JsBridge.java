/*
 * Object exposed to page JavaScript by BrowserView. Its methods are called on a WebView background
 * thread. Because of this, down posts a DownloadAction to the UI thread rather than touching views
 * directly. getSource sets the shared App.enabled flag from the string it receives.
 */
package app.browser;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import app.browser2.App;

public final class JsBridge {
    public final BrowserView host;

    public JsBridge(BrowserView host) {
        this.host = host;
        tag();
    }

    @JavascriptInterface
    public void down(String tag, String content) {
        Activity activity = host.activity;
        // Arguments are passed in (content, tag) order to DownloadAction, swapped relative to this
        // method's parameters.
        activity.runOnUiThread(new DownloadAction(activity, content, tag, 0));
        tag();
    }

    @JavascriptInterface
    public void getSource(String html) {
        tag();
        // Only the exact strings "true" and "false" change App.enabled, to true and false
        // respectively. Any other value leaves it as it was.
        if ("true".equals(html)) {
            App.enabled = "true".equals(html);
        } else {
            tag();
            logEvent("false", "false");
            if ("false".equals(html)) {
                App.enabled = "true".equals(html);
            }
        }
        tag();
    }

    public static String tag() { return ""; }
    public static void logEvent(String tag, String message) {}

    @JavascriptInterface
    public void openImage(String url) {
        host.getClass();
        tag();
    }
}
