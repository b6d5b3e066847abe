/*
 * A WebViewClient that serves two callers, chosen by kind. Kind 0 takes a BrowserView target and
 * ties navigation to its progress bar, page title and external app launches. Any other kind takes
 * a BrowserActivity target. After each page, it colours the status bar, schedules a delayed
 * message, refreshes the navigation buttons and injects scripts. For those kinds, URL overriding
 * sends non-web addresses to intents and keeps only allowed addresses in the page. Both kinds
 * cancel the load on an SSL error.
 */
package app.browser;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.browser2.BrowserActivity;
import app.browser2.StringDecoder;
import app.browser2.AppConfig;
import app.image.AppUtils;

public final class SystemWebClient extends WebViewClient {
    /**
     * 0 selects the BrowserView behaviour and every other value selects the BrowserActivity
     * behaviour. target must have the matching type, or the casts fail.
     */
    public final int kind;
    public final Object target;

    public SystemWebClient(int kind, Object target) {
        this.kind = kind;
        this.target = target;
        tag();
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        switch (kind) {
            case 0:
                BrowserView browserView = (BrowserView) target;
                BrowserActivity act = browserView.host;
                if (act != null) {
                    // The URL serves as the title until onPageFinished replaces it with the page's
                    // real title.
                    act.setPageTitle(url);
                }
                tag();
                break;
            default:
                super.onPageStarted(view, url, favicon);
                tag();
                break;
        }
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        switch (kind) {
            case 0:
                BrowserView browserView = (BrowserView) target;
                // On finish, the bar is hidden and the web view is shown even if progress events
                // never crossed ChromeClient's thresholds.
                browserView.progressBar.setVisibility(View.GONE);
                browserView.webView.setVisibility(View.VISIBLE);
                BrowserActivity owner = browserView.host;
                if (owner != null) {
                    owner.setPageTitle(view.getTitle());
                }
                super.onPageFinished(view, url);
                tag();
                break;
            default:
                super.onPageFinished(view, url);
                String statusBarSetting = AppConfig.screenshotCheck;
                tag();
                BrowserActivity activity = (BrowserActivity)target;
                // The status bar colour is sampled from the rendered page only while
                // screenshotCheck is empty. It comes from the drawing-cache pixel at x 100, y 3,
                // near the top edge. A missing cache leaves the colour unchanged.
                if ("".equals(statusBarSetting)) {
                    Bitmap screen = view.getDrawingCache();
                    if (screen != null) {
                        AppUtils.applyStatusBarColor(activity, screen.getPixel(100, 3));
                    }
                }
                // Message 0 is posted to the activity's delayHandler 5000 ms after every finished
                // page.
                activity.delayHandler.sendEmptyMessageDelayed(0, 5000L);
                // Build.VERSION.SDK is the API level as text, so it is parsed before the
                // comparison. The navigation buttons are refreshed from level 16 up.
                if (Integer.parseInt(Build.VERSION.SDK) >= 16) {
                    activity.updateNavButtons();
                }
                // A configured on-load script runs after every page; the null callback discards
                // its result.
                if (!"".equals(AppConfig.scriptOnLoad)) {
                    activity.systemWebView.evaluateJavascript(AppConfig.scriptOnLoad, null);
                }
                // When hideAds is false, one more script is injected. The final script below runs
                // on every finish, with an extra middle part when appendExtra is set.
                if (!AppConfig.hideAds) {
                    WebView wv = activity.systemWebView;
                    tag();
                    wv.evaluateJavascript(StringDecoder.decode(""), null);
                }
                activity.systemWebView.evaluateJavascript(
                    new StringBuilder(StringDecoder.decode("")).append(AppConfig.appendExtra ? StringDecoder.decode("") : "").append(StringDecoder.decode("")).toString(), null
                );
                tag();
                break;
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        switch (kind) {
            case 0:
                BrowserView browserView = (BrowserView) target;
                try {
                    tag();
                    // URLs that start with either of the first two prefixes, or with ftp, skip to
                    // the in-view load below. A URL with a scheme that starts with any nested
                    // prefix falls out of the chain and is sent to an external app through an
                    // intent. The innermost return, reached only when every nested prefix misses,
                    // consumes the URL without opening anything.
                    if (!url.startsWith(StringDecoder.decode("")) && !url.startsWith(StringDecoder.decode("")) && !url.startsWith("ftp")) {
                        Uri uri = Uri.parse(url);
                        // Strings without a scheme, such as relative paths, skip the intent logic
                        // and load in the view.
                        if (!TextUtils.isEmpty(uri.getScheme())) {
                            tag();
                            String schemePrefix = StringDecoder.decode("");
                            if (!url.startsWith(StringDecoder.decode(""))) {
                                tag();
                                if (!url.startsWith(StringDecoder.decode(""))) {
                                    tag();
                                    if (!url.startsWith("")) {
                                        tag();
                                        if (!url.startsWith(StringDecoder.decode(""))) {
                                            tag();
                                            if (!url.startsWith(StringDecoder.decode(""))) {
                                                tag();
                                                if (!url.startsWith(StringDecoder.decode(""))) {
                                                    tag();
                                                    if (!url.startsWith(StringDecoder.decode(""))) {
                                                        tag();
                                                        if (!url.startsWith(StringDecoder.decode("")) && !url.startsWith(schemePrefix)) {
                                                            tag();
                                                            if (!url.startsWith(StringDecoder.decode(""))) {
                                                                return true;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            url.startsWith(schemePrefix);
                            tag();
                            Intent intent = new Intent(StringDecoder.decode(""), uri);
                            // If no app handles the intent, startActivity throws
                            // ActivityNotFoundException. The catch then turns this into an
                            // ordinary in-view load, with the progress reset below.
                            browserView.activity.startActivity(intent);
                            return true;
                        }
                    }
                } catch (Exception e) {
                    // on failure the URL is left to the WebView
                }
                // Each URL left to the WebView restarts the bar at 0 and animates it to 95 over
                // 400 ms. ChromeClient then carries it to 100.
                browserView.progress = 0;
                browserView.progressBar.setProgress(0);
                browserView.progressBar.setVisibility(View.VISIBLE);
                browserView.animateProgress(0, 95, 400);
                return false;
            default:
                // The web-URL check sees a lowercased copy, while the intent launcher and the
                // external browser get the URL as written.
                String lowerUrl = url.toLowerCase();
                BrowserActivity activity = (BrowserActivity)target;
                if (!BrowserActivity.isWebUrl(activity, lowerUrl)) {
                    BrowserActivity.launchIntent(activity, url);
                    return true;
                } else {
                    String whitelist = AppConfig.allowedHosts;
                    tag();
                    // An empty allow list keeps every web URL in the view.
                    if (whitelist.equals("")) {
                        return false;
                    } else {
                        String allowed = AppConfig.allowedHosts;
                        tag();
                        String[] patterns = allowed.split("");
                        int len = patterns.length;
                        // URLs matching an allowed pattern stay in the WebView
                        for (int i = 0; i < len; i++) {
                            if (url.toLowerCase().contains(patterns[i].toLowerCase())) {
                                return false;
                            }
                        }
                        // A web URL that matches no allowed pattern opens outside the app, and
                        // this view does not load it. The match is a case-insensitive substring
                        // test, so a pattern may match anywhere in the URL, including its path or
                        // query.
                        BrowserActivity.openInBrowser(activity.activity, url);
                        return true;
                    }
                }
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        switch (kind) {
            case 0:
                // Kind 0 forwards to the string overload, so both entry points share one rule set.
                // Other kinds defer to the superclass.
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            default:
                return super.shouldOverrideUrlLoading(view, request);
        }
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        switch (kind) {
            case 0:
                tag();
                // Kind 0 never supplies a response, so the WebView fetches every resource itself.
                return null;
            default:
                WebResourceResponse response = super.shouldInterceptRequest(view, url);
                tag();
                return response;
        }
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        switch (kind) {
            case 0:
                // On any certificate error the request is cancelled, so a page with an invalid
                // certificate does not load.
                handler.cancel();
                tag();
                break;
            default:
                handler.cancel();
                tag();
                break;
        }
    }

    public static String tag() { return ""; }
    public static void logEvent(String tag, String message) {}
}
