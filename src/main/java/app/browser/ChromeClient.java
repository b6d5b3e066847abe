/*
 * Handles the system WebView's page events for one BrowserView. It shows dialogs for alerts,
 * confirms and geolocation prompts, and their buttons resolve through SystemPromptListener. It
 * drives the progress bar and web view visibility from load progress, swaps a fullscreen custom
 * view into the activity's decor view and back, and forwards titles, permission requests and file
 * choosers to the owning activity. State lives in BrowserView fields (videoView, customView,
 * customViewCallback, progress), so onHideCustomView only has work to do after onShowCustomView
 * has stored a view.
 */
package app.browser;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.browser2.AlertDialogBuilder;
import app.browser2.AppConfig;
import app.browser2.BrowserActivity;
import app.browser2.App;
import app.browser2.StringDecoder;
import app.task.ResultHolder;
import app.image.ItemHolder;

import org.greenrobot.eventbus.EventBus;

import java.net.URL;

public final class ChromeClient extends WebChromeClient {
    /**
     * Every callback reads and writes this view's activity, web view, progress bar and custom-view
     * slots.
     */
    public final BrowserView browser;

    public ChromeClient(BrowserView browserView) {
        super();
        browser = browserView;
        emptyTag();
    }

    // Intentionally does nothing.
    public static void logUnsupportedEvents(String key, String value) {
    }

    // Always returns an empty string.
    public static String emptyTag() {
        return "";
    }

    @Override
    public final View getVideoLoadingProgressView() {
        BrowserView browserView = browser;
        // The loading view is inflated on the first request and cached on the BrowserView, so
        // later calls return the same instance.
        if (browserView.videoView == null) {
            browserView.videoView = LayoutInflater.from(browserView.activity).inflate(R.layout.inflater_x5, null);
        }
        View loadingView = browserView.videoView;
        emptyTag();
        return loadingView;
    }

    @Override
    public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        BrowserView browserView = browser;
        emptyTag();
        String prefix = StringDecoder.decode("");
        try {
            AlertDialogBuilder message = new AlertDialogBuilder(browserView.activity);
            message.title = browserView.activity.getString(R.string.text_hint);
            // The message uses the host of the page currently shown, not the origin argument. A
            // null or malformed page URL makes new URL throw, which lands in the catch below.
            StringBuilder builder = new StringBuilder(prefix).append(new URL(browserView.webView.getUrl()).getHost());
            emptyTag();
            message.message = builder.append(StringDecoder.decode("")).toString();
            emptyTag();
            message.positiveText = StringDecoder.decode("");
            // Kind 2 makes the positive button grant the origin with retain set to true, so the
            // decision is remembered.
            message.positiveListener = new SystemPromptListener(callback, origin, 2);
            emptyTag();
            message.negativeText = StringDecoder.decode("");
            message.negativeListener = new DialogClickListener(0);
            message.show();
        } catch (Exception unused) {
            // If the dialog cannot be built, the origin is denied without retaining the decision,
            // so the page still gets an answer.
            callback.invoke(origin, false, false);
        }
        super.onGeolocationPermissionsShowPrompt(origin, callback);
        emptyTag();
    }

    @Override
    public final void onHideCustomView() {
        // With custom views disabled, onShowCustomView never stores one, so there is nothing to
        // remove.
        if (AppConfig.customViewDisabled) {
            emptyTag();
            return;
        }
        BrowserView browserView = browser;
        // Guards against a hide without a prior show, and against a second hide after the view was
        // already removed and cleared.
        if (browserView.customView == null) {
            emptyTag();
            return;
        }
        String landscape = AppConfig.landscapeSetting;
        emptyTag();
        logUnsupportedEvents("false", "false");
        // Only the exact text "false" gives landscape here; any other value, such as "true",
        // restores portrait.
        browserView.activity.setRequestedOrientation(!landscape.equals("false") ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        browserView.customView.setVisibility(View.GONE);
        ((ViewGroup) browserView.activity.getWindow().getDecorView()).removeView(browserView.customView);
        // The field is cleared before the callback is notified, so a hide triggered again from
        // inside onCustomViewHidden stops at the null guard above.
        browserView.customView = null;
        browserView.customViewCallback.onCustomViewHidden();
        browserView.webView.setVisibility(View.VISIBLE);
        Activity activity = browserView.activity;
        // Only a BrowserActivity host has fullscreen state to restore. It returns to the
        // configured value, not to whatever it was before the show.
        if (activity instanceof BrowserActivity) {
            ((BrowserActivity) activity).setFullscreen(AppConfig.fullscreen);
        }
        emptyTag();
    }

    @Override
    public final boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
        BrowserView browserView = this.browser;
        try {
            Activity activity = browserView.activity;
            try {
                // Returning true in every path tells the WebView the alert is handled here. The
                // JsResult is confirmed by the yes button and cancelled by the no button.
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity);
                alertDialogBuilder.title = activity.getString(R.string.text_hint);
                alertDialogBuilder.message = message;
                alertDialogBuilder.positiveText = activity.getString(R.string.hint_yes);
                alertDialogBuilder.positiveListener = new SystemPromptListener(jsResult, null, 1);
                alertDialogBuilder.negativeText = activity.getString(R.string.hint_no);
                alertDialogBuilder.negativeListener = new SystemPromptListener(jsResult, null, 0);
                alertDialogBuilder.show();
                return true;
            } catch (Exception unused) {
                return true;
            }
        } catch (Exception unused2) {
            return true;
        }
    }

    @Override
    public final boolean onJsConfirm(WebView webView, String url, String message, JsResult jsResult) {
        BrowserView browserView = browser;
        // This is the same dialog as the alert but with a choice title. There is no catch here, so
        // an exception while building the dialog propagates out of this callback.
        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(browserView.activity);
        alertDialogBuilder.title = browserView.activity.getString(R.string.text_dialog_choose);
        alertDialogBuilder.message = message;
        alertDialogBuilder.positiveText = browserView.activity.getString(R.string.hint_yes);
        alertDialogBuilder.positiveListener = new SystemPromptListener(jsResult, null, 1);
        alertDialogBuilder.negativeText = browserView.activity.getString(R.string.hint_no);
        alertDialogBuilder.negativeListener = new SystemPromptListener(jsResult, null, 0);
        alertDialogBuilder.show();
        return true;
    }

    @Override
    public final void onPermissionRequest(PermissionRequest permissionRequest) {
        // The request is wrapped in a ResultHolder of kind 1 and run on the activity's UI thread,
        // where the grant or denial is decided.
        browser.activity.runOnUiThread(new ResultHolder(this, 1, permissionRequest));
        emptyTag();
    }

    @Override
    public final void onProgressChanged(WebView webView, int newProgress) {
        BrowserView browserView = browser;
        int current = browserView.progress;
        // SystemWebClient animates the bar from 0 to 95 when a URL loads. Once the bar holds at
        // least 95 and the page reports at least 40, it finishes the animation. For example,
        // progress 95 and newProgress 50 call animateProgress(95, 100, 100).
        if (current >= 95 && newProgress >= 40) {
            browserView.animateProgress(current, 100, 100);
        }
        // The bar hides at 40 percent, well before the page is done. At 60 the web view is shown
        // again if something had hidden it.
        if (newProgress >= 40 && browserView.progressBar.getVisibility() == View.VISIBLE) {
            browserView.progressBar.setVisibility(View.GONE);
        }
        if (newProgress >= 60 && browserView.webView.getVisibility() != View.VISIBLE) {
            browserView.webView.setVisibility(View.VISIBLE);
        }
        super.onProgressChanged(webView, newProgress);
        emptyTag();
    }

    @Override
    public final void onReceivedTitle(WebView webView, String title) {
        super.onReceivedTitle(webView, title);
        BrowserView browserView = browser;
        // host may be null, and then the title is dropped.
        BrowserActivity browserActivity = browserView.host;
        if (browserActivity != null) {
            browserActivity.navigateInput(title);
        }
        emptyTag();
    }

    @Override
    public final void onShowCustomView(View view, WebChromeClient.CustomViewCallback customViewCallback) {
        ItemHolder event = new ItemHolder(332341);
        EventBus.getDefault().post(event);
        String landscapeValueInput = AppConfig.landscapeSetting;
        emptyTag();
        // App.enabled records whether the landscape setting is exactly "true". A CountdownHelper
        // of any kind other than 0 reads it to switch to landscape. App.initialized marks that a
        // custom view was shown.
        App.enabled = "true".equals(landscapeValueInput);
        App.initialized = true;
        BrowserView browserView = browser;
        Activity activity = browserView.activity;
        // Fullscreen is requested before the view is attached, and only when custom views are
        // allowed.
        if (activity instanceof BrowserActivity && !AppConfig.customViewDisabled) {
            ((BrowserActivity) activity).setFullscreen(true);
        }
        if (AppConfig.customViewDisabled) {
            // Disabled custom views are dismissed through the callback at once, so the page's
            // fullscreen request ends without any view change.
            customViewCallback.onCustomViewHidden();
        } else {
            browserView.webView.setVisibility(View.GONE);
            if (browserView.customView != null) {
                // A second show while a view is already attached dismisses the new view and
                // returns early, skipping the popup below.
                customViewCallback.onCustomViewHidden();
                super.onShowCustomView(view, customViewCallback);
                emptyTag();
                return;
            }
            // A view can have only one parent, so it is detached from its previous parent before
            // addView.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // Matching the parent in both directions puts the custom view over all of the
            // activity's content.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            browserView.customView = view;
            ((ViewGroup) activity.getWindow().getDecorView()).addView(browserView.customView, layoutParams);
            // The callback is kept so that onHideCustomView can tell the WebView the view is gone.
            browserView.customViewCallback = customViewCallback;
        }
        if (AppConfig.popupEnabled) {
            // When the popup is enabled, the menu popup drops down from the menu anchor and is
            // handed to a newly started PopupDismissTimer.
            BrowserActivity browserActivity = (BrowserActivity) activity;
            PopupWindow menuPopup = browserActivity.menuPopup;
            menuPopup.showAsDropDown(browserActivity.findViewById(R.id.menu_anchor));
            new PopupDismissTimer(menuPopup).start();
        }
        super.onShowCustomView(view, customViewCallback);
        emptyTag();
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        BrowserActivity browserActivity = (BrowserActivity) browser.activity;
        // The callback is parked on the activity, which must be a BrowserActivity. Returning true
        // claims the chooser, so the activity must later pass a result or null to this callback.
        browserActivity.uploadCallbackSystem = valueCallback;
        browserActivity.showShareDialog();
        return true;
    }
}
