/*
 * Robolectric tests of how the X5 and system chrome clients answer page requests: JavaScript alert
 * and confirm dialogs, geolocation and media permission prompts, the file chooser, fullscreen
 * custom views, a clipboard guard and analytics start-up. Each test starts the activity on one
 * engine and calls the client's callbacks directly. It presses dialog buttons or list items
 * through press and choose, records in got every answer the page would receive, and compares the
 * whole ordered list at the end.
 */
package app.browser2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;

import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.umeng.commonsdk.UMConfigure;

import app.browser.BrowserChromeClient;
import app.browser.ChromeClient;
import dialog.DialogWrapper;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PageDialogsTest {
    @Rule
    public TestSupport support = new TestSupport();
    /**
     * Holds answers in the order they arrive; comparing the full list checks both which answers
     * came and that none was extra.
     */
    final List<Object> got = new ArrayList<>();
    /**
     * Created on the first start and reused, so a test that starts twice loads the same page.
     */
    String url;

    /**
     * Clears the static flags that the fullscreen and back-key paths set.
     */
    @After
    public void resetApp() {
        App.initialized = false;
        App.enabled = false;
    }

    /**
     * Sets the engine before building so that setup picks it; the 20 ms idle runs the posted first
     * load.
     */
    BrowserActivity start(boolean x5) throws Exception {
        AppConfig.useX5 = x5;
        if (url == null) {
            url = support.page("/p", "<html></html>");
        }
        BrowserActivity a = Robolectric.buildActivity(BrowserActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get();
        idle(20);
        return a;
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Clicks a button on the newest alert dialog, idles 1 ms so posted handlers run, and returns
     * title:message, for example Hint:hi for an alert of hi.
     */
    static String press(int button) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(button).performClick();
        idle(1);
        return shadowOf(d).getTitle() + ":" + shadowOf(d).getMessage();
    }

    @Test
    public void x5PageDialogsAnswerThePage() throws Exception {
        // The positive button answers the page's JsResult with confirm and the negative button
        // with cancel, for alerts as well as confirms.
        BrowserChromeClient c = (BrowserChromeClient) start(true).x5WebView.getWebChromeClient();
        JsResult r = new JsResult() {
            public void cancel() { got.add("cancel"); }
            public void confirm() { got.add("confirm"); }
        };
        assertTrue(c.onJsAlert(null, "", "hi", r));
        assertEquals("Hint:hi", press(AlertDialog.BUTTON_POSITIVE));
        c.onJsAlert(null, "", "hi", r);
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(c.onJsConfirm(null, "", "ok?", r));
        assertEquals("Please choose:ok?", press(AlertDialog.BUTTON_POSITIVE));
        c.onJsConfirm(null, "", "ok?", r);
        press(AlertDialog.BUTTON_NEGATIVE);
        // The geolocation callback fires at once with (o, true, true), which makes five entries
        // before any press, and fires again when the dialog's positive button is pressed.
        c.onGeolocationPermissionsShowPrompt("o", (o, allow, keep) -> got.add(o + allow + keep));
        assertEquals(5, got.size());
        assertEquals("Hint:127.0.0.1", press(AlertDialog.BUTTON_POSITIVE));
        // A camera-and-microphone request is denied, which adds deny as the last entry.
        c.onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() { return null; }
            public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE}; }
            public void grant(String[] res) { got.add(Arrays.toString(res)); }
            public void deny() { got.add("deny"); }
        });
        assertEquals(Arrays.asList("confirm", "cancel", "confirm", "cancel", "otruetrue", "otruetrue", "deny"), got);
    }

    @Test
    public void systemPageDialogsAnswerThePage() throws Exception {
        ChromeClient c = (ChromeClient) shadowOf(start(false).systemWebView).getWebChromeClient();
        // System JsResults record confirm through their receiver and cancel through the shadow, so
        // the negative presses show up as wasCancelled rather than in got.
        android.webkit.JsResult yes = result(), no = result(), no2 = result();
        assertTrue(c.onJsAlert(null, "", "hi", yes));
        assertEquals("Hint:hi", press(AlertDialog.BUTTON_POSITIVE));
        c.onJsAlert(null, "", "hi", no);
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(c.onJsConfirm(null, "", "ok?", yes));
        assertEquals("Please choose:ok?", press(AlertDialog.BUTTON_POSITIVE));
        c.onJsConfirm(null, "", "ok?", no2);
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(shadowOf(no).wasCancelled() && shadowOf(no2).wasCancelled());
        // Here the geolocation callback runs only on the press, giving a single otruetrue.
        c.onGeolocationPermissionsShowPrompt("o", (o, allow, keep) -> got.add(o + allow + keep));
        assertEquals("Hint:127.0.0.1", press(AlertDialog.BUTTON_POSITIVE));
        android.webkit.PermissionRequest request = new android.webkit.PermissionRequest() {
            public Uri getOrigin() { return null; }
            public String[] getResources() { return new String[]{RESOURCE_AUDIO_CAPTURE}; }
            public void grant(String[] res) { got.add(Arrays.toString(res)); }
            public void deny() { got.add("deny"); }
        };
        // Two denials come before RECORD_AUDIO is granted; once it is granted, the same kind-9
        // TaggedRef grants the request its own audio resource.
        c.onPermissionRequest(request);
        String audio = android.Manifest.permission.RECORD_AUDIO;
        app.image.AppUtils.requestPermissionsWithResult(c.browser.activity, new task.TaggedRef(9, request), audio);
        assertEquals(audio, shadowOf(c.browser.activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(c.browser.activity).grantPermissions(audio);
        app.image.AppUtils.requestPermissionsWithResult(c.browser.activity, new task.TaggedRef(9, request), audio);
        assertEquals(Arrays.asList("confirm", "confirm", "otruetrue", "deny", "deny",
                "[android.webkit.resource.AUDIO_CAPTURE]"), got);
    }

    /**
     * The receiver only adds confirm, so a cancel leaves got unchanged.
     */
    android.webkit.JsResult result() {
        return new android.webkit.JsResult(res -> got.add("confirm"));
    }

    /**
     * Clicks item in the newest dialog's DialogWrapper list, since the chooser menu is cast to
     * DialogWrapper rather than AlertDialog.
     */
    static void choose(int item) {
        ((DialogWrapper) ShadowDialog.getLatestDialog()).listView.performItemClick(null, item, item);
    }

    @Test
    public void x5FileChooserHandsTheChoiceToThePage() throws Exception {
        BrowserActivity a = start(true);
        BrowserChromeClient c = (BrowserChromeClient) a.x5WebView.getWebChromeClient();
        com.tencent.smtt.sdk.ValueCallback cb = v -> got.add(Arrays.toString((Object[]) v));
        ShadowActivity s = shadowOf(a);
        // The chooser offers three items. Take a photo starts the camera for request 11 with the
        // activity's cameraUri as output, and an OK result without data answers that URI.
        c.onShowFileChooser(null, cb, null);
        ListAdapter items = ((DialogWrapper) ShadowDialog.getLatestDialog()).listView.getAdapter();
        assertEquals(Arrays.asList("Take a photo", "Choose a file", "Cancel"),
                Arrays.asList(items.getItem(0), items.getItem(1), items.getItem(2)));
        choose(0);
        ShadowActivity.IntentForResult camera = s.getNextStartedActivityForResult();
        assertEquals(11, camera.requestCode);
        assertEquals(a.cameraUri, camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        s.receiveResult(camera.intent, Activity.RESULT_OK, null);
        // Choose a file uses request 10000. A single data URI comes back as a one-element array,
        // and ClipData gives every clipped URI.
        c.onShowFileChooser(null, cb, null);
        choose(1);
        ShadowActivity.IntentForResult file = s.getNextStartedActivityForResult();
        assertEquals(10000, file.requestCode);
        s.receiveResult(file.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://f/1")));
        c.onShowFileChooser(null, cb, null);
        choose(1);
        s.receiveResult(s.getNextStartedActivityForResult().intent, Activity.RESULT_OK, several());
        // Cancel answers null.
        c.onShowFileChooser(null, cb, null);
        choose(2);
        assertEquals(Arrays.asList("[" + a.cameraUri + "]", "[content://f/1]",
                "[content://f/1, content://f/2]", "null"), got);
    }

    /**
     * Two URIs in ClipData and no data URI, the multi-select form of a chooser result.
     */
    static Intent several() {
        ClipData clip = ClipData.newRawUri("", Uri.parse("content://f/1"));
        clip.addItem(new ClipData.Item(Uri.parse("content://f/2")));
        Intent data = new Intent();
        data.setClipData(clip);
        return data;
    }

    @Test
    public void systemFileChooserHandsTheChoiceToThePage() throws Exception {
        BrowserActivity a = start(false);
        ChromeClient c = (ChromeClient) shadowOf(a.systemWebView).getWebChromeClient();
        android.webkit.ValueCallback<Uri[]> cb = v -> got.add(Arrays.toString(v));
        ShadowActivity s = shadowOf(a);
        // The system client follows the same rules, and cancelling the dialog or returning
        // RESULT_CANCELED each answer null.
        c.onShowFileChooser(null, cb, null);
        choose(0);
        s.receiveResult(s.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        c.onShowFileChooser(null, cb, null);
        choose(1);
        s.receiveResult(s.getNextStartedActivityForResult().intent, Activity.RESULT_OK, several());
        c.onShowFileChooser(null, cb, null);
        ShadowDialog.getLatestDialog().cancel();
        idle(1);
        c.onShowFileChooser(null, cb, null);
        choose(1);
        s.receiveResult(s.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("[" + a.cameraUri + "]", "[content://f/1, content://f/2]", "null", "null"), got);
    }

    @Test
    public void fullscreenVideoTurnsLandscapeAndBackKeyRestores() throws Exception {
        // With the landscape, popup and fullscreen settings on, showing a custom view puts the
        // video on the decor view, hides the web view and title bar, shows the menu popup and sets
        // App.initialized.
        AppConfig.landscapeSetting = "true";
        AppConfig.popupEnabled = true;
        AppConfig.fullscreen = true;
        BrowserActivity a = start(true);
        BrowserChromeClient c = (BrowserChromeClient) a.x5WebView.getWebChromeClient();
        View video = new View(a);
        View title = a.findViewById(R.id.title_bar);
        c.onShowCustomView(video, () -> got.add("hidden"));
        assertEquals(a.getWindow().getDecorView(), video.getParent());
        assertEquals(View.GONE, a.x5WebView.getVisibility());
        assertEquals(View.GONE, title.getVisibility());
        assertTrue(a.menuPopup.isShowing() && App.initialized);
        // After 3000 ms the popup is gone and the orientation is 0, SCREEN_ORIENTATION_LANDSCAPE.
        idle(3000);
        assertFalse(a.menuPopup.isShowing());
        assertEquals(0, a.getRequestedOrientation());
        // Hiding the view sets 1 (portrait), detaches the video, shows the web view and calls the
        // hide callback once, while the title bar stays gone.
        c.onHideCustomView();
        assertEquals(1, a.getRequestedOrientation());
        assertNull(video.getParent());
        assertEquals(View.VISIBLE, a.x5WebView.getVisibility());
        assertEquals(Arrays.asList("hidden"), got);
        assertEquals(View.GONE, title.getVisibility());
        // The back key then clears App.initialized, shows the title bar and returns the
        // orientation to 0.
        AppConfig.orientation = "portrait";
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(App.initialized);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals(0, a.getRequestedOrientation());
    }

    @Test
    public void disabledCustomViewIsHiddenAtOnce() throws Exception {
        // With custom views disabled, showing one changes neither the title bar nor the fullscreen
        // flag. Hiding still detaches the video, shows the web view, leaves the orientation at -1
        // (unspecified) and calls the callback once.
        AppConfig.customViewDisabled = true;
        BrowserActivity a = start(false);
        ChromeClient c = (ChromeClient) shadowOf(a.systemWebView).getWebChromeClient();
        View video = new View(a);
        c.onShowCustomView(video, () -> got.add("hidden"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.title_bar).getVisibility());
        assertEquals(0, a.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        idle(3000);
        c.onHideCustomView();
        assertNull(video.getParent());
        assertEquals(View.VISIBLE, a.systemWebView.getVisibility());
        assertEquals(-1, a.getRequestedOrientation());
        assertEquals(Arrays.asList("hidden"), got);
    }

    @Test
    public void copyGuardPollsTheClipboardEveryTwoSeconds() throws Exception {
        // With long press disallowed, a task is rescheduled every 2000 ms of looper time, and the
        // clip is left as it was.
        AppConfig.allowLongPress = false;
        ClipboardManager cm = start(true).getSystemService(ClipboardManager.class);
        cm.setPrimaryClip(ClipData.newPlainText("", "secret"));
        long next = nextTask();
        idle(2000);
        assertEquals(next + 2000, nextTask());
        idle(2000);
        assertEquals(next + 4000, nextTask());
        assertEquals("secret", cm.getPrimaryClip().getItemAt(0).getText());
    }

    /**
     * Time, in ms, of the next task due on the paused main looper.
     */
    static long nextTask() {
        return shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis();
    }

    @Test
    public void analyticsStartsOnlyWithAKey() throws Exception {
        int calls = UMConfigure.initCalls;
        start(true);
        assertEquals(calls, UMConfigure.initCalls);
        AppConfig.umengKey = "key";
        BrowserActivity a = start(true);
        assertEquals(calls + 1, UMConfigure.initCalls);
        assertEquals(a, UMConfigure.lastContext);
    }
}
