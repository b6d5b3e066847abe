/*
 * A WebView that can be inflated from layout XML. It keeps the BrowserActivity passed to
 * setWebViewPage; page stays null until that call.
 */
package app.browser2.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import app.browser2.BrowserActivity;

// the system web view
public class SystemWebViewHost extends WebView {
    public BrowserActivity page;

    public SystemWebViewHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setWebViewPage(BrowserActivity activity) {
        page = activity;
    }
}
