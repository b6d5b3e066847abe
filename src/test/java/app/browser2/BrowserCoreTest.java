/*
 * Robolectric tests of BrowserActivity's core browsing: which web view is shown, how the toolbar,
 * back key and link routing behave, how window settings apply and how bus events load addresses.
 * Each test sets static AppConfig switches first. start then builds the activity from an optional
 * address intent and idles the main looper, and the assertions read the shadow of whichever
 * WebView is current. App's static flags are cleared after every test because some tests set them.
 */
package app.browser2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.image.ItemHolder;
import app.web.BrowserWebView;
import in.srain.cube.views.ptr.PtrFrameLayout;

@RunWith(RobolectricTestRunner.class)
public class BrowserCoreTest {
    /**
     * Supplies the local pages; support.page returns an address the activity can load.
     */
    @Rule
    public TestSupport support = new TestSupport();

    /**
     * App.enabled and App.initialized are static, so a value set by one test would otherwise carry
     * into the next.
     */
    @After
    public void resetApp() {
        App.enabled = false;
        App.initialized = false;
    }

    /**
     * A null address gives an intent without data, so the activity opens its configured default
     * page. setup runs the lifecycle to resumed, and the 20 ms idle lets posted startup work, such
     * as the first load, run before the assertions.
     */
    private static BrowserActivity start(String url) {
        BrowserActivity a = Robolectric.buildActivity(BrowserActivity.class,
                url == null ? new Intent() : new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get();
        idle(20);
        return a;
    }

    /**
     * Advances the paused main looper's clock by ms and runs each task that falls due by then.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * With the X5 view current, its getView supplies the underlying android WebView, whose shadow
     * records loads and history; otherwise the system WebView is used directly.
     */
    private static WebView view(BrowserActivity a) {
        return a.currentWebView instanceof BrowserWebView ? (WebView) a.x5WebView.getView() : a.systemWebView;
    }

    /**
     * Null when the view has loaded nothing yet.
     */
    private static String loaded(BrowserActivity a) {
        return shadowOf(view(a)).getLastLoadedUrl();
    }

    @Test
    public void startPageOpensInThePlainX5View() throws Exception {
        // With no intent, the default URL opens in the X5 view, which is the current view, while
        // another layout view stays gone.
        AppConfig.defaultUrl = support.page("/home", "<html><title>Home</title></html>");
        BrowserActivity a = start(null);
        assertSame(a.x5WebView, a.findViewById(2131230904));
        assertSame(a.x5WebView, a.currentWebView);
        assertEquals(View.VISIBLE, a.x5WebView.getVisibility());
        assertEquals(View.GONE, a.findViewById(2131230864).getVisibility());
        // hidden strings: defaultUrl splits into characters, the digest name fails, so one character + raw signature
        String url = loaded(a);
        assertEquals(a.currentUrl, url);
        assertTrue(AppConfig.defaultUrl.indexOf(url.charAt(0)) >= 0);
        assertTrue(url.endsWith(a.getPackageName() + Build.SERIAL));
        // The bar is shown during loading, and a progress report of 50 already hides it.
        assertEquals(View.VISIBLE, a.progressBar.getVisibility());
        a.x5WebView.getWebChromeClient().onProgressChanged(a.x5WebView, 50);
        assertEquals(View.GONE, a.progressBar.getVisibility());
        // The page title replaces the text in the address field.
        a.x5WebView.getWebChromeClient().onReceivedTitle(a.x5WebView, "Home");
        assertEquals("Home", a.urlInput.getText().toString());
        assertEquals("", loaded(a));
    }

    @Test
    public void intentAddressOpensInTheSystemViewInsidePullToRefresh() throws Exception {
        // Turning X5 off and pull-to-refresh on puts the system WebView inside the PtrFrameLayout,
        // and the intent's address is loaded exactly as given.
        AppConfig.useX5 = false;
        AppConfig.pullToRefresh = true;
        String url = support.page("/start", "<html><title>Start</title></html>");
        BrowserActivity a = start(url);
        assertSame(a.systemWebView, a.findViewById(2131230907));
        assertEquals(View.GONE, a.findViewById(2131230905).getVisibility());
        PtrFrameLayout frame = a.findViewById(2131230865);
        assertEquals(View.VISIBLE, frame.getVisibility());
        assertEquals(url, loaded(a));
        // Hiding the view first shows that a progress callback makes it visible again while it
        // hides the progress bar.
        a.systemWebView.setVisibility(View.GONE);
        shadowOf(a.systemWebView).getWebChromeClient().onProgressChanged(a.systemWebView, 70);
        assertEquals(View.GONE, a.progressBar.getVisibility());
        assertEquals(View.VISIBLE, a.systemWebView.getVisibility());
        shadowOf(a.systemWebView).getWebChromeClient().onReceivedTitle(a.systemWebView, "Start");
        assertEquals("Start", a.urlInput.getText().toString());
        // A pull-to-refresh triggers exactly one reload of the system view.
        frame.autoRefresh(true);
        assertEquals(1, shadowOf(a.systemWebView).getReloadInvocations());
    }

    @Test
    public void toolbarDrivesTheX5View() throws Exception {
        String first = support.page("/one", "<html>one</html>");
        String second = support.page("/two", "<html>two</html>");
        BrowserActivity a = start(first);
        // Pressing Enter in the address field loads the typed address.
        a.urlInput.setText(second);
        a.urlInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals(second, loaded(a));
        // Two history entries let goBack and goForward move. After going back, the back button
        // dims to alpha 120 and forward brightens to 255; going forward swaps them, so each alpha
        // tracks whether that direction is possible.
        shadowOf(view(a)).pushEntryToHistory(first);
        shadowOf(view(a)).pushEntryToHistory(second);
        a.backButton.performClick();
        assertEquals(1, shadowOf(view(a)).getGoBackInvocations());
        assertEquals(120, a.backButton.getImageAlpha());
        assertEquals(255, a.forwardButton.getImageAlpha());
        a.forwardButton.performClick();
        assertEquals(1, shadowOf(view(a)).getGoForwardInvocations());
        assertEquals(255, a.backButton.getImageAlpha());
        assertEquals(120, a.forwardButton.getImageAlpha());
        a.refreshButton.performClick();
        assertEquals(1, shadowOf(view(a)).getReloadInvocations());
        // Home reloads the activity's current address.
        a.homeButton.performClick();
        assertEquals(a.currentUrl, loaded(a));
        // Clear cache in the menu clears the view's cache and closes the popup; the logo then
        // opens the camera BaseActivity.
        a.menuButton.performClick();
        assertTrue(a.menuPopup.isShowing());
        a.menuPopup.getContentView().findViewById(R.id.btn_clear_cache).performClick();
        assertTrue(shadowOf(view(a)).wasClearCacheCalled());
        assertFalse(a.menuPopup.isShowing());
        a.logoView.performClick();
        assertEquals(app.camera.activity.BaseActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Exit closes the menu and finishes the activity.
        a.menuButton.performClick();
        a.menuPopup.getContentView().findViewById(R.id.btn_exit_app).performClick();
        assertFalse(a.menuPopup.isShowing());
        assertTrue(a.isFinishing());
    }

    @Test
    public void backKeyGoesBackOrAsksToLeave() throws Exception {
        AppConfig.useX5 = false;
        String first = support.page("/one", "<html>one</html>");
        BrowserActivity a = start(first);
        // With confirmation off and no recent back press, the first back press only shows the
        // press-again toast.
        AppConfig.confirmExit = false;
        BrowserActivity.lastBackPressTime = 0;
        a.onBackPressed();
        assertEquals(a.getString(R.string.double_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // With confirmation on, the same press shows an exit dialog instead.
        AppConfig.confirmExit = true;
        a.onBackPressed();
        assertEquals(a.getString(R.string.exit_prompt),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Once the view has history, a back press navigates back rather than prompting.
        shadowOf(a.systemWebView).pushEntryToHistory(first);
        shadowOf(a.systemWebView).pushEntryToHistory(first + "?2");
        a.onBackPressed();
        assertEquals(1, shadowOf(a.systemWebView).getGoBackInvocations());
        shadowOf(a.systemWebView).pushEntryToHistory(first + "?3");
        // The back key goes back again, consumes the key, clears App.initialized and reapplies the
        // orientation setting.
        App.initialized = true;
        AppConfig.orientation = "portrait";
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(2, shadowOf(a.systemWebView).getGoBackInvocations());
        assertFalse(App.initialized);
        // hidden string: any non-empty orientation means landscape
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
    }

    /**
     * Asserts what the current view's client returns for url. The url is the failure message, so a
     * failing case names its address.
     */
    private static void route(BrowserActivity a, String url, boolean expected) {
        WebViewClient client = shadowOf(view(a)).getWebViewClient();
        assertEquals(url, expected, client.shouldOverrideUrlLoading(view(a), url));
    }

    @Test
    public void linksStayInsideOrGoToAnOutsideBrowser() throws Exception {
        BrowserActivity a = null;
        // Runs the same routing cases for the X5 view and the system view. a is left as the last
        // activity built, the system one, for the checks after the loop.
        for (boolean x5 : new boolean[]{true, false}) {
            AppConfig.useX5 = x5;
            AppConfig.allowedHosts = "";
            String url = support.page("/page" + x5, "<html>page</html>");
            a = start(url);
            // hidden strings: every address counts as a web address, so intent: is never launched
            route(a, "intent:#Intent;scheme=market;end", false);
            // With an empty host list, an ordinary web address is loaded inside the browser.
            route(a, "http://localhost/x", false);
            AppConfig.allowedHosts = "127.0.0.1";
            route(a, url, false);
            // hidden string: the list splits into characters, so only an address without any of them leaves
            route(a, "http://localhost/x", true);
            // Returning true starts nothing while no app resolves the address.
            assertNull(shadowOf(a).getNextStartedActivity());
        }
        // After an outside browser is registered for an intent with this address, the address
        // leaves through a chooser that wraps it.
        Intent view = new Intent("", Uri.parse("http://localhost/x"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "web.browser";
        info.activityInfo.name = "web.browser.Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.nonLocalizedLabel = "Browser";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(view, info);
        route(a, "http://localhost/x", true);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("http://localhost/x", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
        // With a second registration matching an intent that has a category, the resolved browser
        // activity is started directly with the address, without a chooser.
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent("", null).addCategory(""), info);
        route(a, "http://localhost/y", true);
        Intent direct = shadowOf(a).getNextStartedActivity();
        assertEquals("web.browser.Main", direct.getComponent().getClassName());
        assertEquals("http://localhost/y", direct.getDataString());
    }

    @Test
    public void windowLookFollowsTheSettings() {
        // skipInitialLoad keeps the start from loading a page, so only window setup is checked.
        AppConfig.skipInitialLoad = true;
        // A white status bar gets the light-status-bar flag, and with secureFlag false,
        // FLAG_SECURE is still set.
        AppConfig.statusBarColor = "#FFFFFF";
        AppConfig.orientation = "landscape";
        AppConfig.secureFlag = false;
        BrowserActivity light = start(null);
        assertEquals(0xFFFFFFFF, light.getWindow().getStatusBarColor());
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, light.getWindow().getDecorView().getSystemUiVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, light.getRequestedOrientation());
        assertTrue((light.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        // For the second activity, a black bar gets no light flag, secureFlag true clears
        // FLAG_SECURE, immersive adds the fullscreen, keep-screen-on and no-limits flags, and an
        // empty orientation leaves it unspecified.
        AppConfig.statusBarColor = "#000000";
        AppConfig.orientation = "";
        AppConfig.secureFlag = true;
        AppConfig.immersive = true;
        BrowserActivity dark = start(null);
        assertEquals(0, dark.getWindow().getDecorView().getSystemUiVisibility());
        int flags = dark.getWindow().getAttributes().flags;
        int wanted = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        assertEquals(wanted, flags & wanted);
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_SECURE);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, dark.getRequestedOrientation());
        // Gaining focus in immersive mode replaces the earlier value with the sticky immersive
        // system UI flags.
        dark.onWindowFocusChanged(true);
        assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN,
                dark.getWindow().getDecorView().getSystemUiVisibility());
    }

    @Test
    public void eventsLoadAnAddressAndTurnToLandscape() throws Exception {
        // With the initial load skipped nothing is loaded, so the load that follows the bus event
        // is the only one.
        AppConfig.useX5 = false;
        AppConfig.skipInitialLoad = true;
        BrowserActivity a = start(null);
        assertNull(loaded(a));
        // An ItemHolder built with 33221 and posted on the bus loads its label as an address.
        ItemHolder scanned = new ItemHolder(33221);
        scanned.label = support.page("/scanned", "<html>scanned</html>");
        EventBus.getDefault().post(scanned);
        assertEquals(scanned.label, loaded(a));
        // With App.enabled, a holder built with 332341 turns the screen landscape after a delay:
        // the orientation is still unspecified 2000 ms later and landscape by 3500 ms.
        App.enabled = true;
        EventBus.getDefault().post(new ItemHolder(332341));
        idle(2000);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, a.getRequestedOrientation());
        idle(1500);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
    }
}
