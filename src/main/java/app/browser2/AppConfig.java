/*
 * Mutable static fields that the browser classes read directly, with no accessors or
 * synchronization, so a change takes effect at the next read.
 */
package app.browser2;

// The app's settings; runs and tests set the fields.
public final class AppConfig {
    public static String defaultUrl = "";
    public static boolean useX5 = true;
    public static boolean pullToRefresh = false;
    public static boolean skipInitialLoad = false;
    public static boolean allowLongPress = true;
    public static boolean downloadEnabled = true;
    public static boolean imageActionsEnabled = true;
    public static boolean showTitleBar = true;
    public static boolean showBottomBar = true;
    public static boolean confirmExit = true;
    public static boolean backKeyNavigation = true;
    public static boolean secureFlag = true;
    public static boolean immersive = false;
    public static String statusBarColor = "";
    public static String orientation = "";
    public static boolean permissionsEnabled = true;
    public static String permissionList = "";
    public static String umengKey = "";
    public static boolean dualLayout = false;
    public static boolean autoOpenFloat = false;
    public static boolean showHint = false;
    public static boolean showAlert = false;
    public static String alertMessage = "";
    public static String alertUrl = "";
    public static boolean alertCancelable = true;
    public static boolean autoUpdate = false;
    public static boolean forceUpdate = false;
    public static String updateUrl = "";
    public static boolean showNotice = false;
    public static String noticeTitle = "";
    public static String noticeMessage = "";
    /**
     * When empty, every web URL stays in the page. Otherwise SystemWebClient splits it into
     * patterns and opens URLs that match none of them outside the app.
     */
    public static String allowedHosts = "";
    public static String userAgent = "";
    public static boolean cacheEnabled = true;
    /**
     * SystemWebClient samples the page for the status bar colour only while this is empty.
     */
    public static String screenshotCheck = "";
    /**
     * Run as JavaScript after each finished page whenever it is not empty.
     */
    public static String scriptOnLoad = "";
    public static boolean hideAds = true;
    public static boolean appendExtra = false;
    /**
     * Makes ChromeClient dismiss fullscreen custom views as soon as they are offered.
     */
    public static boolean customViewDisabled = false;
    /**
     * The fullscreen state a BrowserActivity returns to when a custom view hides.
     */
    public static boolean fullscreen = false;
    /**
     * Compared as text. "true" on show sets App.enabled; on hide, only "false" gives landscape and
     * anything else gives portrait.
     */
    public static String landscapeSetting = "";
    /**
     * Shows the menu popup when a custom view appears, which requires a BrowserActivity host.
     */
    public static boolean popupEnabled = false;
}
