/*
 * Sets up a web view for the browser activity and holds the state its callbacks share. The
 * constructor builds the page and chrome clients and a JsBridge2 around this object, loads and
 * checks the stored text zoom, sets the script, cache, storage, zoom and focus options, styles the
 * progress bar and attaches the clients last. Afterwards BrowserChromeClient reads and writes the
 * public fields here, and animateProgress drives the progress bar through a single ValueAnimator
 * that is replaced on each call.
 */
package app.browser;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;

import app.browser2.BrowserActivity;
import app.browser2.StringDecoder;
import app.browser2.App;
import app.browser2.AppConfig;
import app.web.BrowserWebView;
import app.image.AppUtils;

public final class WebViewController {
    public final BrowserActivity activity;
    public final Activity activityContext;
    /**
     * customView and customViewCallback are both set in BrowserChromeClient.onShowCustomView; only
     * customView is cleared on hide, and it being non-null marks a full-screen view as active.
     */
    public View customView;
    public IX5WebChromeClient.CustomViewCallback customViewCallback;
    public View loadingView;
    public final ProgressBar progressBar;
    public ValueAnimator progressAnimator;
    /**
     * Read by BrowserChromeClient.onProgressChanged to decide when to run the final animation to
     * 100.
     */
    public int progress = 0;
    public final WebSettings webSettings;
    public final BrowserWebView webView;

    public WebViewController(BrowserActivity browserActivity, BrowserWebView x5WebView, ProgressBar progressBar, Activity activityContext) {
        // Both clients receive this before any field is assigned, so they must not read the fields
        // until the web view calls them; they are attached at the end of the constructor.
        BrowserWebClient browserWebClient = new BrowserWebClient(0, this);
        BrowserChromeClient browserChromeClient = new BrowserChromeClient(this);
        this.activity = browserActivity;
        this.webView = x5WebView;
        this.progressBar = progressBar;
        this.activityContext = activityContext;
        webSettings = x5WebView.getSettings();
        JsBridge2 jsBridge = new JsBridge2(this);
        emptyTag();
        x5WebView.addJavascriptInterface(jsBridge, StringDecoder.decode(""));
        webSettings.setBlockNetworkImage(false);
        Context context = App.instance;
        // Setup requires the application instance; without it an IllegalStateException is thrown
        // before any settings are applied.
        if (context == null) {
            throw new IllegalStateException();
        }
        int textZoom = AppUtils.textZoom;
        emptyTag();
        logUnsupportedEvents("", "");
        if (AppUtils.prefs == null) {
            // Mode 4 is Context.MODE_MULTI_PROCESS; the preferences object is created lazily and
            // cached in AppUtils for later callers.
            AppUtils.prefs = context.getSharedPreferences("", 4);
        }
        emptyTag();
        // The current AppUtils.textZoom serves as the default when nothing is stored.
        AppUtils.textZoom = AppUtils.prefs.getInt("", textZoom);
        // Values below 50 are reset to 100 and written back with a synchronous commit; for example
        // a stored 30 becomes 100, while 120 is kept.
        if (AppUtils.textZoom < 50) {
            AppUtils.textZoom = 100;
            Context context2 = App.instance;
            if (context2 == null) {
                throw new IllegalStateException();
            }
            int defaultZoom = AppUtils.textZoom;
            if (AppUtils.prefs == null) {
                AppUtils.prefs = context2.getSharedPreferences("", 4);
            }
            AppUtils.prefs.edit().putInt("", defaultZoom).commit();
        }
        webSettings.setTextZoom(AppUtils.textZoom);
        WebSettings settings = x5WebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(false);
        settings.setLoadWithOverviewMode(true);
        settings.setMixedContentMode(1);
        String userAgent = AppConfig.userAgent;
        emptyTag();
        logUnsupportedEvents("", "");
        // The user agent is overridden only when the configured value is not empty.
        if (!"".equals(userAgent)) {
            settings.setUserAgentString(AppConfig.userAgent);
        }
        // One flag drives both the HTTP cache mode and the app cache enabled further down.
        if (AppConfig.cacheEnabled) {
            x5WebView.getContext();
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        settings.setAppCacheEnabled(AppConfig.cacheEnabled);
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        Context applicationContext = x5WebView.getContext().getApplicationContext();
        emptyTag();
        logUnsupportedEvents("", "");
        settings.setAppCachePath(applicationContext.getDir(StringDecoder.decode(""), 4).getPath());
        Context viewContext = x5WebView.getContext();
        emptyTag();
        logUnsupportedEvents("", "");
        settings.setDatabasePath(viewContext.getDir(StringDecoder.decode(""), 4).getPath());
        settings.setMixedContentMode(1);
        settings.setLoadsImagesAutomatically(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // The extension is non-null only when the X5 core is loaded, so these options are skipped
        // on the fallback engine.
        if (x5WebView.getX5WebViewExtension() != null) {
            Bundle bundle = new Bundle();
            emptyTag();
            logUnsupportedEvents("", "");
            bundle.putBoolean(StringDecoder.decode(""), true);
            emptyTag();
            bundle.putBoolean(StringDecoder.decode(""), false);
            emptyTag();
            logUnsupportedEvents("", "");
            bundle.putInt(StringDecoder.decode(""), 1);
            IX5WebViewExtension extension = x5WebView.getX5WebViewExtension();
            emptyTag();
            extension.invokeMiscMethod(StringDecoder.decode(""), bundle);
        }
        IX5WebViewExtension x5WebViewExtension = x5WebView.getX5WebViewExtension();
        if (x5WebViewExtension != null) {
            // Turns off scrollbar fading, so scrollbars stay visible.
            x5WebViewExtension.setScrollBarFadingEnabled(false);
        }
        x5WebView.setEnabled(true);
        // Focus is requested several ways so that taps and key input reach the page at once.
        x5WebView.requestFocus();
        x5WebView.requestFocus(View.FOCUS_DOWN);
        x5WebView.requestFocusFromTouch();
        progressBar.setProgress(0);
        // A maximum of 100 matches the 0 to 100 scale of onProgressChanged.
        progressBar.setMax(100);
        progressBar.setBackgroundColor(Color.rgb(86, 146, 165));
        progressBar.setPadding(-5, 0, -5, 0);
        progressBar.setSecondaryProgress(0);
        // The clients are attached only after all settings are in place, so no callback runs
        // against a partly set-up view.
        x5WebView.setWebViewClient(browserWebClient);
        x5WebView.setWebChromeClient(browserChromeClient);
        emptyTag();
    }

    // Always returns an empty string.
    public static String emptyTag() {
        return "";
    }

    // Intentionally does nothing.
    public static void logUnsupportedEvents(String key, String value) {
    }

    /**
     * Only one progress animation runs at a time: a running one loses its update listeners and is
     * cancelled before the new one starts, so two animators never write progress together. For
     * example, animateProgress(97, 100, 100) counts 97 to 100 over 100 ms, slowing toward the end.
     */
    public final void animateProgress(int from, int to, int duration) {
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.removeAllUpdateListeners();
            progressAnimator.cancel();
        }
        progressAnimator = ValueAnimator.ofInt(from, to);
        progressAnimator.addUpdateListener(new ProgressAnimUpdater(1, this));
        progressAnimator.addListener(new AnimatorEndListener(1, this));
        progressAnimator.setDuration(duration);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.start();
        emptyTag();
    }
}
