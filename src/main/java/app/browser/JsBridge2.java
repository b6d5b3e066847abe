/*
 * Exposes methods that page JavaScript can call, each acting through the shared WebViewController
 * or global App state. down hands a download to the UI thread, getSource sets App.enabled from a
 * "true" or "false" string, and openImage takes a URL.
 */
package app.browser;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import app.browser2.App;

public final class JsBridge2 {
    public final WebViewController host;

    public JsBridge2(WebViewController webViewController) {
        host = webViewController;
        emptyTag();
    }

    // Intentionally does nothing.
    public static void logUnsupportedEvents(String key, String value) {
    }

    // Always returns an empty string.
    public static String emptyTag() {
        return "";
    }

    /**
     * Bridge methods are called off the UI thread, so the DownloadAction is posted to the
     * activity's UI thread; the arguments are passed in the order content, tag.
     */
    @JavascriptInterface
    public void down(String tag, String content) {
        Activity activity = host.activityContext;
        activity.runOnUiThread(new DownloadAction(activity, content, tag, 1));
        emptyTag();
    }

    @JavascriptInterface
    public void getSource(String html) {
        emptyTag();
        // Only the exact strings "true" and "false" change App.enabled; null or any other value
        // leaves it as it was.
        if ("true".equals(html)) {
            App.enabled = "true".equals(html);
        } else if ("false".equals(html)) {
            App.enabled = "true".equals(html);
        }
        emptyTag();
    }

    @JavascriptInterface
    public void openImage(String url) {
        emptyTag();
    }
}
