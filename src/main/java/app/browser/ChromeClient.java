package app.browser;

import android.app.Activity;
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
import java.util.ArrayList;

public final class ChromeClient extends WebChromeClient {
    public final BrowserView browser;

    public ChromeClient(BrowserView browserView) {
        super();
        browser = browserView;
        new ArrayList<>();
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
        BrowserView webViewController = browser;
        if (webViewController.videoView == null) {
            webViewController.videoView = LayoutInflater.from(webViewController.activity).inflate(R.layout.inflater_x5, null);
        }
        View loadingView = webViewController.videoView;
        emptyTag();
        return loadingView;
    }

    @Override
    public final void onGeolocationPermissionsShowPrompt(String str, GeolocationPermissions.Callback geolocationPermissionsCallback) {
        BrowserView webViewController = browser;
        emptyTag();
        String prefix = StringDecoder.decode("");
        try {
            AlertDialogBuilder message = new AlertDialogBuilder(webViewController.activity);
            message.title = webViewController.activity.getString(R.string.text_hint);
            StringBuilder builder = new StringBuilder(prefix).append(new URL(webViewController.webView.getUrl()).getHost());
            emptyTag();
            message.message = builder.append(StringDecoder.decode("")).toString();
            emptyTag();
            message.positiveText = StringDecoder.decode("");
            message.positiveListener = new SystemPromptListener(geolocationPermissionsCallback, str, 2);
            emptyTag();
            message.negativeText = StringDecoder.decode("");
            message.negativeListener = new DialogClickListener(0);
            message.show();
        } catch (Exception unused) {
            geolocationPermissionsCallback.invoke(str, false, false);
        }
        super.onGeolocationPermissionsShowPrompt(str, geolocationPermissionsCallback);
        emptyTag();
    }

    @Override
    public final void onHideCustomView() {
        if (AppConfig.customViewDisabled) {
            emptyTag();
            return;
        }
        BrowserView webViewController = browser;
        if (webViewController.customView == null) {
            emptyTag();
            return;
        }
        String str = AppConfig.landscapeSetting;
        emptyTag();
        logUnsupportedEvents("false", "false");
        webViewController.activity.setRequestedOrientation(!str.equals("false") ? 1 : 0);
        webViewController.customView.setVisibility(8);
        ((ViewGroup) webViewController.activity.getWindow().getDecorView()).removeView(webViewController.customView);
        webViewController.customView = null;
        webViewController.customViewCallback.onCustomViewHidden();
        webViewController.webView.setVisibility(0);
        Activity activity = webViewController.activity;
        if (activity instanceof BrowserActivity) {
            ((BrowserActivity) activity).setFullscreen(AppConfig.fullscreen);
        }
        emptyTag();
    }

    @Override
    public final boolean onJsAlert(WebView webView, String str, String str2, JsResult jsResult) {
        BrowserView webViewController = this.browser;
        try {
            Activity activity = webViewController.activity;
            try {
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity);
                alertDialogBuilder.title = activity.getString(R.string.text_hint);
                alertDialogBuilder.message = str2;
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
    public final boolean onJsConfirm(WebView webView, String str, String str2, JsResult jsResult) {
        BrowserView webViewController = browser;
        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(webViewController.activity);
        alertDialogBuilder.title = webViewController.activity.getString(R.string.text_dialog_choose);
        alertDialogBuilder.message = str2;
        alertDialogBuilder.positiveText = webViewController.activity.getString(R.string.hint_yes);
        alertDialogBuilder.positiveListener = new SystemPromptListener(jsResult, null, 1);
        alertDialogBuilder.negativeText = webViewController.activity.getString(R.string.hint_no);
        alertDialogBuilder.negativeListener = new SystemPromptListener(jsResult, null, 0);
        alertDialogBuilder.show();
        return true;
    }

    @Override
    public final void onPermissionRequest(PermissionRequest permissionRequest) {
        browser.activity.runOnUiThread(new ResultHolder(this, 1, permissionRequest));
        emptyTag();
    }

    @Override
    public final void onProgressChanged(WebView webView, int i) {
        BrowserView webViewController = browser;
        int i2 = webViewController.progress;
        if (i2 >= 95 && i >= 40) {
            webViewController.animateProgress(i2, 100, 100);
        }
        if (i >= 40 && webViewController.progressBar.getVisibility() == 0) {
            webViewController.progressBar.setVisibility(8);
        }
        if (i >= 60 && webViewController.webView.getVisibility() != 0) {
            webViewController.webView.setVisibility(0);
        }
        super.onProgressChanged(webView, i);
        emptyTag();
    }

    @Override
    public final void onReceivedTitle(WebView webView, String str) {
        super.onReceivedTitle(webView, str);
        BrowserView webViewController = browser;
        BrowserActivity browserActivity = webViewController.host;
        if (browserActivity != null) {
            browserActivity.navigateInput(str);
        }
        emptyTag();
    }

    @Override
    public final void onShowCustomView(View view, WebChromeClient.CustomViewCallback customViewCallback) {
        boolean z = App.enabled;
        ItemHolder event = new ItemHolder(332341);
        EventBus.getDefault().post(event);
        String landscapeValueInput = AppConfig.landscapeSetting;
        emptyTag();
        App.enabled = "true".equals(landscapeValueInput);
        App.initialized = true;
        BrowserView webViewController = browser;
        Activity activity = webViewController.activity;
        if (activity instanceof BrowserActivity && !AppConfig.customViewDisabled) {
            ((BrowserActivity) activity).setFullscreen(true);
        }
        if (AppConfig.customViewDisabled) {
            customViewCallback.onCustomViewHidden();
        } else {
            webViewController.webView.setVisibility(8);
            if (webViewController.customView != null) {
                customViewCallback.onCustomViewHidden();
                super.onShowCustomView(view, customViewCallback);
                emptyTag();
                return;
            }
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -1);
            webViewController.customView = view;
            ((ViewGroup) activity.getWindow().getDecorView()).addView(webViewController.customView, layoutParams);
            webViewController.customViewCallback = customViewCallback;
        }
        if (AppConfig.popupEnabled) {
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
        browserActivity.uploadCallbackSystem = valueCallback;
        browserActivity.showShareDialog();
        return true;
    }
}
