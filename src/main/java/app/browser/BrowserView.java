/*
 * Wraps a system WebView host together with its progress bar. The constructor wires in a page
 * client, a chrome client and a JavaScript bridge. It also applies a fixed set of WebSettings and
 * a text zoom, which it reads from shared preferences and repairs there if needed. animateProgress
 * drives the bar through a ValueAnimator. ProgressAnimUpdater writes each frame into progressBar
 * and progress, and AnimatorEndListener detaches both listeners when the animation ends.
 */
package app.browser;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.ProgressBar;

import app.browser2.BrowserActivity;
import app.browser2.App;
import app.browser2.StringDecoder;
import app.browser2.webview.SystemWebViewHost;
import app.browser2.AppConfig;
import app.image.AppUtils;

public final class BrowserView {
    public final BrowserActivity host;
    public final SystemWebViewHost webView;
    public final ProgressBar progressBar;
    public final Activity activity;
    public final WebSettings settings;
    /**
     * Holds only the most recent animator; animateProgress replaces it on every call, and
     * ProgressAnimUpdater and AnimatorEndListener reach it through this field.
     */
    public ValueAnimator progressAnimator;
    /**
     * Last value written by the progress animation, in the bar's 0 to 100 range.
     */
    public int progress = 0;
    public View customView;
    public WebChromeClient.CustomViewCallback customViewCallback;
    public View videoView;

    /**
     * Animates the bar from 'from' to 'to' over 'duration' milliseconds, slowing near the end. For
     * example (0, 95, 400) fills the bar quickly and then eases toward 95.
     */
    public final void animateProgress(int from, int to, int duration) {
        // Update listeners are removed before cancelling so the abandoned animation cannot write
        // one more value over the new one.
        if (this.progressAnimator != null && this.progressAnimator.isRunning()) {
            this.progressAnimator.removeAllUpdateListeners();
            this.progressAnimator.cancel();
        }
        this.progressAnimator = ValueAnimator.ofInt(from, to);
        this.progressAnimator.addUpdateListener(new ProgressAnimUpdater(0, this));
        this.progressAnimator.addListener(new AnimatorEndListener(0, this));
        this.progressAnimator.setDuration(duration);
        this.progressAnimator.setInterpolator(new DecelerateInterpolator());
        this.progressAnimator.start();
        tag();
    }

    /**
     * The order matters: the bridge is registered and the preferences are loaded before the
     * settings that depend on them, and the progress bar is reset before the clients are attached.
     */
    public BrowserView(BrowserActivity host, SystemWebViewHost webView, ProgressBar progressBar, Activity activity) {
        SystemWebClient webClient = new SystemWebClient(0, this);
        ChromeClient chromeClient = new ChromeClient(this);
        this.host = host;
        this.webView = webView;
        this.progressBar = progressBar;
        this.activity = activity;
        this.settings = webView.getSettings();
        JsBridge jsBridge = new JsBridge(this);
        tag();
        // Exposes JsBridge to page scripts under the decoded name; its @JavascriptInterface
        // methods become callable from JavaScript.
        webView.addJavascriptInterface(jsBridge, StringDecoder.decode(""));
        this.settings.setBlockNetworkImage(false);
        Context context = App.instance;
        // App.instance must be set before any BrowserView is built; otherwise construction stops
        // here.
        if (context == null) {
            throw new IllegalStateException();
        }
        int textZoom = AppUtils.textZoom;
        SharedPreferences prefs = AppUtils.prefs;
        tag();
        // AppUtils.prefs is a shared lazy cache, created only on first use and then reused.
        if (prefs == null) {
            AppUtils.prefs = context.getSharedPreferences("", 4);
        }
        SharedPreferences currentPrefs = AppUtils.prefs;
        tag();
        logEvent("", "");
        // The current AppUtils.textZoom is the fallback when nothing is stored.
        int savedZoom = currentPrefs.getInt("", textZoom);
        AppUtils.textZoom = savedZoom;
        // A stored zoom below 50 is treated as invalid: it is reset to 100 and written back with a
        // synchronous commit. For example, a stored 30 becomes 100 both in memory and in
        // preferences, while a stored 120 is used unchanged.
        if (savedZoom < 50) {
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
        // Applies whichever zoom survived the check above.
        this.settings.setTextZoom(AppUtils.textZoom);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setLoadWithOverviewMode(true);
        String customUserAgent = AppConfig.userAgent;
        tag();
        // The default user agent is replaced only when AppConfig.userAgent differs from the
        // compared literal.
        if (!"".equals(customUserAgent)) {
            webSettings.setUserAgentString(AppConfig.userAgent);
        }
        webSettings.setMixedContentMode(1);
        // AppConfig.cacheEnabled chooses between the normal cache policy and always fetching from
        // the network.
        if (AppConfig.cacheEnabled) {
            webView.getContext();
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        Context appContext = webView.getContext().getApplicationContext();
        tag();
        appContext.getDir(StringDecoder.decode(""), 4).getPath();
        Context webContext = webView.getContext();
        tag();
        logEvent("", "");
        // The database path is a private app directory obtained through getDir, which creates the
        // directory if it does not exist.
        webSettings.setDatabasePath(webContext.getDir(StringDecoder.decode(""), 4).getPath());
        webSettings.setMixedContentMode(1);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.setEnabled(true);
        webView.requestFocus();
        webView.requestFocus(View.FOCUS_DOWN);
        webView.requestFocusFromTouch();
        // The bar starts empty on a 0 to 100 scale, matching the values that animateProgress
        // produces.
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.setBackgroundColor(Color.rgb(86, 146, 165));
        progressBar.setPadding(-5, 0, -5, 0);
        progressBar.setSecondaryProgress(0);
        webView.setWebViewClient(webClient);
        webView.setWebChromeClient(chromeClient);
        tag();
    }

    public static String tag() { return ""; }
    public static void logEvent(String tag, String message) {}
}
