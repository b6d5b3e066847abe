/*
 * Handles the web view's page-level callbacks for the browser screen: JavaScript alert and confirm
 * dialogs, geolocation and permission prompts, load progress, page titles, file choosers and
 * full-screen custom views such as video. Every callback works through the shared
 * WebViewController held in host, reading its activity, web view and progress bar and storing
 * state on it. The loading view, the custom view and its callback live on that controller, so
 * onShowCustomView and onHideCustomView must pair up. Dialogs are built with AlertDialogBuilder,
 * and each button listener carries the JsResult or geolocation callback it must answer.
 */
package app.browser;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import app.browser2.AlertDialogBuilder;
import app.browser2.BrowserActivity;
import app.browser2.App;
import app.browser2.AppConfig;
import app.browser2.StringDecoder;
import app.task.ResultHolder;
import app.image.ItemHolder;

import org.greenrobot.eventbus.EventBus;

import java.net.URL;

public final class BrowserChromeClient extends WebChromeClient {
    /**
     * The controller is shared with WebViewController and JsBridge2, so fields written here
     * (loadingView, customView, customViewCallback) are seen by them too.
     */
    public final WebViewController host;

    public BrowserChromeClient(WebViewController webViewController) {
        super();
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
     * The loading view is inflated once, cached on the controller and returned on every later
     * call; it is inflated with a null root, so it carries no parent layout params.
     */
    @Override
    public final View getVideoLoadingProgressView() {
        WebViewController webViewController = host;
        if (webViewController.loadingView == null) {
            webViewController.loadingView = LayoutInflater.from(webViewController.activityContext).inflate(R.layout.inflater_x5, null);
        }
        View loadingView = webViewController.loadingView;
        emptyTag();
        return loadingView;
    }

    /**
     * The prompt text is built from the host name of the page now shown, not from origin; new URL
     * throws when getUrl() is null or malformed, and the catch then skips the dialog. super is
     * called in every case, after any dialog has been shown.
     */
    @Override
    public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
        WebViewController webViewController = host;
        emptyTag();
        String prefix = StringDecoder.decode("");
        try {
            AlertDialogBuilder message = new AlertDialogBuilder(webViewController.activityContext);
            message.title = webViewController.activityContext.getString(R.string.text_hint);
            StringBuilder builder = new StringBuilder(prefix).append(new URL(webViewController.webView.getUrl()).getHost());
            emptyTag();
            message.message = builder.append(StringDecoder.decode("")).toString();
            emptyTag();
            message.positiveText = StringDecoder.decode("");
            message.positiveListener = new DialogActionListener(callback, origin, 0);
            emptyTag();
            message.negativeText = StringDecoder.decode("");
            message.negativeListener = new DialogClickListener(0);
            message.show();
        } catch (Exception unused) {
        }
        super.onGeolocationPermissionsShowPrompt(origin, callback);
        emptyTag();
    }

    @Override
    public final void onHideCustomView() {
        // While custom views are turned off in config, onShowCustomView never stores a view, so
        // there is nothing to undo here.
        if (AppConfig.customViewDisabled) {
            emptyTag();
            return;
        }
        WebViewController webViewController = host;
        // Guards against a second hide, or a hide with no matching show, which would otherwise
        // remove a null view and call a stale callback.
        if (webViewController.customView == null) {
            emptyTag();
            return;
        }
        String landscape = AppConfig.landscapeSetting;
        emptyTag();
        logUnsupportedEvents("false", "false");
        // landscapeSetting must not be null here. Any value other than "false" requests portrait,
        // and "false" requests landscape.
        webViewController.activityContext.setRequestedOrientation(!landscape.equals("false") ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        webViewController.customView.setVisibility(View.GONE);
        ((ViewGroup) webViewController.activityContext.getWindow().getDecorView()).removeView(webViewController.customView);
        // The field is cleared before the callback runs, so a re-entrant hide from
        // onCustomViewHidden() stops at the null check above.
        webViewController.customView = null;
        webViewController.customViewCallback.onCustomViewHidden();
        webViewController.webView.setVisibility(View.VISIBLE);
        Activity activity = webViewController.activityContext;
        // Full screen goes back to the configured setting rather than simply being turned off,
        // since onShowCustomView forced it on.
        if (activity instanceof BrowserActivity) {
            ((BrowserActivity) activity).setFullscreen(AppConfig.fullscreen);
        }
        emptyTag();
    }

    /**
     * Returns true on every path, so the web view leaves the alert to this code; the JsResult is
     * then settled only by the dialog's button listeners.
     */
    @Override
    public final boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
        WebViewController webViewController = this.host;
        try {
            Activity activity = webViewController.activityContext;
            try {
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity);
                alertDialogBuilder.title = activity.getString(R.string.text_hint);
                alertDialogBuilder.message = message;
                alertDialogBuilder.positiveText = activity.getString(R.string.hint_yes);
                alertDialogBuilder.positiveListener = new JsResultClickListener(jsResult, 1);
                alertDialogBuilder.negativeText = activity.getString(R.string.hint_no);
                alertDialogBuilder.negativeListener = new JsResultClickListener(jsResult, 0);
                alertDialogBuilder.show();
                return true;
            } catch (Exception unused) {
                return true;
            }
        } catch (Exception unused2) {
            return true;
        }
    }

    /**
     * Works like onJsAlert, with a different title and its own listener codes; unlike onJsAlert, a
     * failure while building the dialog is not caught here.
     */
    @Override
    public final boolean onJsConfirm(WebView webView, String url, String message, JsResult jsResult) {
        WebViewController webViewController = host;
        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(webViewController.activityContext);
        alertDialogBuilder.title = webViewController.activityContext.getString(R.string.text_dialog_choose);
        alertDialogBuilder.message = message;
        alertDialogBuilder.positiveText = webViewController.activityContext.getString(R.string.hint_yes);
        alertDialogBuilder.positiveListener = new JsResultClickListener(jsResult, 3);
        alertDialogBuilder.negativeText = webViewController.activityContext.getString(R.string.hint_no);
        alertDialogBuilder.negativeListener = new JsResultClickListener(jsResult, 2);
        alertDialogBuilder.show();
        return true;
    }

    @Override
    public final void onPermissionRequest(PermissionRequest permissionRequest) {
        // The request is handed to a ResultHolder and run on the UI thread, since the callback may
        // not arrive there.
        host.activityContext.runOnUiThread(new ResultHolder(this, 2, permissionRequest));
        emptyTag();
    }

    @Override
    public final void onProgressChanged(WebView webView, int newProgress) {
        WebViewController webViewController = host;
        int current = webViewController.progress;
        // Once the stored progress has reached 95, any report of 40 or more animates the bar to
        // 100 over 100 ms; for example progress 97 and newProgress 50 calls animateProgress(97,
        // 100, 100).
        if (current >= 95 && newProgress >= 40) {
            webViewController.animateProgress(current, 100, 100);
        }
        // At 40 percent the bar is hidden, but the page is only made visible from 60, so a report
        // of 45 hides the bar and leaves a hidden web view hidden.
        if (newProgress >= 40 && webViewController.progressBar.getVisibility() == View.VISIBLE) {
            webViewController.progressBar.setVisibility(View.GONE);
        }
        if (newProgress >= 60 && webViewController.webView.getVisibility() != View.VISIBLE) {
            webViewController.webView.setVisibility(View.VISIBLE);
        }
        super.onProgressChanged(webView, newProgress);
        emptyTag();
    }

    @Override
    public final void onReceivedTitle(WebView webView, String title) {
        super.onReceivedTitle(webView, title);
        WebViewController webViewController = host;
        BrowserActivity browserActivity = webViewController.activity;
        if (browserActivity != null) {
            // The title goes to the activity's navigateInput only when a BrowserActivity was
            // supplied.
            browserActivity.navigateInput(title);
        }
        emptyTag();
    }

    @Override
    public final void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
        ItemHolder event = new ItemHolder(332341);
        EventBus.getDefault().post(event);
        String landscapeValueInput = AppConfig.landscapeSetting;
        emptyTag();
        // Uses "true".equals so a null landscapeSetting gives false instead of throwing.
        App.enabled = "true".equals(landscapeValueInput);
        App.initialized = true;
        WebViewController webViewController = host;
        Activity activity = webViewController.activityContext;
        if (activity instanceof BrowserActivity && !AppConfig.customViewDisabled) {
            ((BrowserActivity) activity).setFullscreen(true);
        }
        // With custom views turned off, the callback is told at once that the view is hidden, so
        // the player leaves full screen.
        if (AppConfig.customViewDisabled) {
            customViewCallback.onCustomViewHidden();
        } else {
            webViewController.webView.setVisibility(View.GONE);
            // Only one custom view is held: a second show while one is active is dismissed at once
            // and returns before the popup code below runs.
            if (webViewController.customView != null) {
                customViewCallback.onCustomViewHidden();
                super.onShowCustomView(view, customViewCallback);
                emptyTag();
                return;
            }
            // A View can have only one parent, so it is detached first; addView would throw
            // otherwise.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            webViewController.customView = view;
            ((ViewGroup) activity.getWindow().getDecorView()).addView(webViewController.customView, layoutParams);
            // The callback is kept so onHideCustomView can call onCustomViewHidden() on it.
            webViewController.customViewCallback = customViewCallback;
        }
        if (AppConfig.popupEnabled) {
            // This cast requires the activity to be a BrowserActivity whenever popupEnabled is
            // set.
            BrowserActivity browserActivity = (BrowserActivity) activity;
            PopupWindow menuPopup = browserActivity.menuPopup;
            menuPopup.showAsDropDown(browserActivity.findViewById(R.id.menu_anchor));
            new PopupDismissTimer(menuPopup).start();
        }
        super.onShowCustomView(view, customViewCallback);
        emptyTag();
    }

    /**
     * Returning true tells the web view that the result will come later through valueCallback,
     * which the activity keeps in uploadCallbackX5 while the share dialog is open.
     */
    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        BrowserActivity browserActivity = (BrowserActivity) host.activityContext;
        browserActivity.uploadCallbackX5 = valueCallback;
        browserActivity.showShareDialog();
        return true;
    }

    @Override
    public final void openFileChooser(ValueCallback valueCallback, String acceptType, String capture) {
        BrowserActivity browserActivity = (BrowserActivity) host.activityContext;
        browserActivity.uploadCallback = valueCallback;
        browserActivity.showShareDialog();
        emptyTag();
    }
}
