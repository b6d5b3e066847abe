package app.browser;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import app.browser2.BrowserActivity;
import app.browser2.App;

public final class JsBridge2 {
    public final WebViewController host;

    public JsBridge2(WebViewController webViewController) {
        host = webViewController;
        emptyTag();
    }

    // Intentionally does nothing.
    public static void logUnsupportedEvents(String str, String str2) {
    }

    // Always returns an empty string.
    public static String emptyTag() {
        return "";
    }

    @JavascriptInterface
    public void down(String str, String str2) {
        Activity activity = host.activityContext;
        ((BrowserActivity) activity).runOnUiThread(new DownloadAction(activity, str2, str, 1));
        emptyTag();
    }

    @JavascriptInterface
    public void getSource(String str) {
        emptyTag();
        if ("true".equals(str)) {
            App.enabled = "true".equals(str);
        } else if ("false".equals(str)) {
            App.enabled = "true".equals(str);
        }
        emptyTag();
    }

    @JavascriptInterface
    public void openImage(String str) {
        emptyTag();
    }
}
