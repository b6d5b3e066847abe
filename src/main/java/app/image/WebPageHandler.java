/*
 * Android Handler that takes one of three roles, chosen by the constructor used and recorded in
 * mode; target holds the object that role works on. Built with a BaseActivity, it holds the
 * activity weakly and turns result codes 101 and 102 into an error toast, then finishes the
 * activity and dismisses its progress dialog. Built with no argument, it relays dialog button
 * clicks and dismiss requests carried in messages. Built with a BrowserActivity, a message with
 * what 1 picks the X5 or system web view from AppConfig, configures it, loads the first page
 * unless that is skipped, and wires up the pull-to-refresh container.
 */
package app.image;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.utils.TbsLog;

import app.browser.BrowserView;
import app.browser.BrowserWebClient;
import app.browser.SystemWebClient;
import app.browser.WebViewController;
import app.browser2.BrowserActivity;
import app.browser2.ConsumeLongClickListener;
import app.browser2.PeriodicRunnable;
import app.browser2.RefreshHolder;
import app.browser2.StringDecoder;
import app.browser2.SystemDownloadListener;
import app.browser2.X5DownloadListener;
import app.browser2.AppConfig;
import app.browser2.webview.SystemWebViewHost;
import app.camera.activity.BaseActivity;
import app.web.BrowserWebView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.lang.ref.WeakReference;

public final class WebPageHandler extends Handler {

	// 0: result messages for a BaseActivity, 1: dialog button dispatch, 2: BrowserActivity web view setup
	public final int mode;

	/**
	 * Holds a WeakReference<BaseActivity> in mode 0 and a direct BrowserActivity reference in mode
	 * 2. It stays null from the no-argument constructor until a caller assigns it. Mode 1 reads it
	 * as a WeakReference to a DialogInterface, so it must be set that way before a button message
	 * arrives.
	 */
	public Object target;

	// No-op helper
	public static void ignore(String host, String input) {

	}

	// No-op helper
	public static String emptyString() {
		return "";
	}

	public WebPageHandler() {
		super();
		this.mode = 1;
		emptyString();
	}

	public WebPageHandler(final BaseActivity activity) {
		super();
		this.mode = 0;
		// The reference is weak so that a queued message does not keep a finished activity alive;
		// handleMessage checks for a cleared reference.
		this.target = new WeakReference<BaseActivity>(activity);
		emptyString();
	}

	public WebPageHandler(final BrowserActivity activity) {
		super();

		this.mode = 2;
		this.target = activity;
		emptyString();
	}

	@Override
	public final void handleMessage(final Message message) {
		switch (this.mode) {
		case 0:
			// get() returns null once the activity has been collected; such messages, and null
			// messages, are dropped.
			BaseActivity p = (BaseActivity) ((WeakReference<?>) this.target).get();
			if (p != null && message != null) {
				String serverError = StringDecoder.decode(emptyString());
				switch (message.what) {
				case 101:
					// The toast shows only when the payload string is null or empty; either way
					// the activity is finished and its dialog dismissed.
					if (TextUtils.isEmpty((String) message.obj)) {
						Toast.makeText(p, serverError, Toast.LENGTH_SHORT).show();
					}
					p.finish();
					if (p.progressDialog != null) {
						p.progressDialog.dismiss();
					}
					break;
				case 102:
					// Code 102 always shows the toast, whatever message.obj holds.
					Toast.makeText(p, serverError, Toast.LENGTH_SHORT).show();
					p.finish();
					if (p.progressDialog != null) {
						p.progressDialog.dismiss();
					}
					break;
				default:
					break;
				}
			}
			emptyString();
			return;
		case 1:
			// The three button constants are negative (-1, -2, -3), so they never collide with
			// what value 1, which asks to dismiss the dialog. For a button, obj must be the
			// listener; it is called with the dialog from target and the button constant as its
			// which argument.
			switch (message.what) {
			case DialogInterface.BUTTON_POSITIVE:
			case DialogInterface.BUTTON_NEGATIVE:
			case DialogInterface.BUTTON_NEUTRAL:
				((DialogInterface.OnClickListener) message.obj).onClick(
						(DialogInterface) ((WeakReference<?>) this.target).get(), message.what);
				break;
			// Here obj is the dialog itself, not a listener.
			case 1:
				((DialogInterface) message.obj).dismiss();
				break;
			}
			emptyString();
			return;
		default:
			// what 0 is ignored entirely and does not even reach the base handler. what 1 runs the
			// setup below, and any other value only reaches super.handleMessage.
			int what = message.what;
			if (what != 0) {
				if (what == 1) {
					// True selects the X5 view (BrowserWebView) and false the system one
					// (SystemWebViewHost). A chained assignment stores the found view both in
					// currentWebView and in the typed field, and the view id differs by whether
					// pullToRefresh is on.
					boolean enableThirdPartyWebViews = AppConfig.useX5;
					ignore("", "");
					String geolocation_database_name = StringDecoder.decode(emptyString());
					String database_name = StringDecoder.decode(emptyString());
					final BrowserActivity activity = (BrowserActivity) this.target;
					if (enableThirdPartyWebViews) {
						activity.x5WebView = (BrowserWebView) (activity.currentWebView = (ViewGroup) activity
								.findViewById(AppConfig.pullToRefresh ? R.id.x5_web_view_ptr : R.id.x5_web_view));
						activity.x5WebView.setDrawingCacheEnabled(true);
						// -1 is MATCH_PARENT, so the view fills its RelativeLayout parent in both
						// directions.
						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
						activity.currentWebView.setLayoutParams(layoutParams);
						if (!AppConfig.allowLongPress) {
							// When long press is disallowed, a listener is installed and a
							// PeriodicRunnable is posted after 2000 ms. It runs on a new Handler,
							// which is bound to the looper of the thread running this method.
							activity.currentWebView.setOnLongClickListener(new ConsumeLongClickListener(0));
							Handler clipboardHandler = new Handler();
							clipboardHandler.postDelayed(new PeriodicRunnable(activity, clipboardHandler, 0), 2000);
						}
						// initProgressBar runs before the controller below is built, since that
						// constructor receives activity.progressBar.
						activity.initProgressBar();
						activity.x5WebView.setWebViewPage(activity);
						activity.x5WebView.setDownloadListener(new X5DownloadListener(activity));
						new WebViewController(activity, activity.x5WebView, activity.progressBar, activity.activity);
						activity.x5WebView.setOnLongClickListener(new TbsImageLongClickListener(activity, activity.x5WebView));
						com.tencent.smtt.sdk.WebSettings settings = activity.x5WebView.getSettings();
						settings.setAllowFileAccess(true);
						settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
						settings.setSupportZoom(false);
						settings.setBuiltInZoomControls(false);
						settings.setDisplayZoomControls(false);
						settings.setUseWideViewPort(true);
						settings.setSupportMultipleWindows(false);
						settings.setLoadWithOverviewMode(true);
						settings.setAppCacheEnabled(true);
						settings.setDatabaseEnabled(true);
						settings.setDomStorageEnabled(true);
						settings.setJavaScriptEnabled(true);
						settings.setGeolocationEnabled(true);
						settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
						settings.setDisplayZoomControls(false);
						settings.setUseWideViewPort(true);
						settings.setLoadWithOverviewMode(true);
						// Long.MAX_VALUE removes any practical cap on the application cache size.
						settings.setAppCacheMaxSize(Long.MAX_VALUE);
						//内置缓存目录
						ignore("", "");
						String cacheDirectoryPath = StringDecoder.decode(emptyString());
						// getDir with mode 0 (MODE_PRIVATE) returns an app-private directory,
						// creating it if missing. Its path becomes the cache, database and
						// geolocation database location.
						settings.setAppCachePath(activity.getDir(cacheDirectoryPath, 0).getPath());
						settings.setDatabasePath(activity.getDir(database_name, 0).getPath());
						settings.setGeolocationDatabasePath(
								activity.getDir(geolocation_database_name, 0).getPath());
						settings.setPluginState(com.tencent.smtt.sdk.WebSettings.PluginState.ON_DEMAND);
						activity.x5WebView.setWebViewClient(new BrowserWebClient(1, activity));
						// The first page loads only after the settings and the web view client are
						// in place, and not at all when skipInitialLoad is set; the system branch
						// keeps the same order.
						if (!AppConfig.skipInitialLoad) {
							activity.loadInitialUrl();
						}
						long createTime = System.currentTimeMillis();
						ignore("", "");
						String performanceTestTag = new StringBuilder(StringDecoder.decode(emptyString()))
								.append(System.currentTimeMillis() - createTime).toString();
						TbsLog.d(StringDecoder.decode(emptyString()), performanceTestTag);
						// createInstance comes before getInstance so that the sync call has an
						// instance to use.
						CookieSyncManager.createInstance(activity);
						activity.configureX5();
						CookieSyncManager.getInstance().sync();
					} else {
						activity.systemWebView = (SystemWebViewHost) (activity.currentWebView = (ViewGroup) activity
								.findViewById(AppConfig.pullToRefresh ? R.id.system_web_view_ptr : R.id.system_web_view));
						activity.systemWebView.setDrawingCacheEnabled(true);
						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
						activity.systemWebView.setLayoutParams(layoutParams);
						if (!AppConfig.allowLongPress) {
							activity.systemWebView.setOnLongClickListener(new ConsumeLongClickListener(1));
							Handler clipboardHandler = new Handler();
							clipboardHandler.postDelayed(new PeriodicRunnable(activity, clipboardHandler, 1), 2000);
						}

						activity.initProgressBar();
						activity.systemWebView.setWebViewPage(activity);

						activity.systemWebView.setDownloadListener(new SystemDownloadListener(activity));
						new BrowserView(activity, activity.systemWebView, activity.progressBar, activity.activity);
						activity.systemWebView.setOnLongClickListener(new ImageLongClickListener(activity,
								activity.systemWebView));
						activity.systemWebView.setWebViewClient(new SystemWebClient(1, activity));
						android.webkit.WebSettings settings = activity.systemWebView.getSettings();
						settings.setAllowFileAccess(true);
						settings.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
						settings.setSupportZoom(false);
						settings.setBuiltInZoomControls(false);
						settings.setDisplayZoomControls(false);
						settings.setUseWideViewPort(true);
						settings.setSupportMultipleWindows(false);
						settings.setDomStorageEnabled(true);
						settings.setJavaScriptEnabled(true);
						settings.setGeolocationEnabled(true);
						settings.setSavePassword(false);
						settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
						settings.setDisplayZoomControls(false);
						settings.setUseWideViewPort(true);
						settings.setLoadWithOverviewMode(true);
						settings.setDatabasePath(activity.getDir(database_name, 0).getPath());
						settings.setGeolocationDatabasePath(activity.getDir(
								geolocation_database_name, 0).getPath());
						settings.setPluginState(android.webkit.WebSettings.PluginState.ON_DEMAND);
						if (!AppConfig.skipInitialLoad) {
							activity.loadInitialUrl();
						}
						System.currentTimeMillis();
						CookieSyncManager.createInstance(activity);
						activity.configureX5();
						CookieSyncManager.getInstance().sync();
					}
					// The X5 branch stores a BrowserWebView in currentWebView, so this test picks
					// the refresh container that matches the branch taken.
					if (activity.currentWebView instanceof BrowserWebView) {
						PtrClassicFrameLayout x5Refresh = (PtrClassicFrameLayout) activity
								.findViewById(R.id.x5_refresh);
						// With pullToRefresh on, the plain web view is hidden and the refresh
						// container is shown; with it off, the reverse.
						activity.findViewById(R.id.x5_web_view).setVisibility(
								AppConfig.pullToRefresh ? View.GONE : View.VISIBLE);
						x5Refresh.setVisibility(AppConfig.pullToRefresh ? View.VISIBLE : View.GONE);
						x5Refresh.setLastUpdateTimeRelateObject(this);
						// The last argument is 0 here and 1 below, matching the mode passed to
						// ConsumeLongClickListener and PeriodicRunnable in the same branch.
						x5Refresh.setPtrHandler(new RefreshHolder(this, x5Refresh, 0));
					} else {
						PtrClassicFrameLayout ptrClassicFrameLayout = (PtrClassicFrameLayout) activity
								.findViewById(R.id.system_refresh);
						activity.findViewById(R.id.system_web_view).setVisibility(
								AppConfig.pullToRefresh ? View.GONE : View.VISIBLE);
						ptrClassicFrameLayout.setVisibility(AppConfig.pullToRefresh ? View.VISIBLE : View.GONE);
						ptrClassicFrameLayout.setLastUpdateTimeRelateObject(this);
						ptrClassicFrameLayout
								.setPtrHandler(new RefreshHolder(this, ptrClassicFrameLayout, 1));
					}
				}
				// Reached for every what other than 0, including after the setup above.
				super.handleMessage(message);
			}
			emptyString();
			return;
		}
	}
}
