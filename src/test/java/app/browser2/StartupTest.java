/*
 * Robolectric tests of what BrowserActivity does at startup under different AppConfig switches:
 * the alert, the update check, the notice dialog with device id and serial field, the expiry
 * dialog, storage permissions and the dual layout. Each test sets static AppConfig fields before
 * calling start(), which sets up a fresh activity and runs 20 ms of looper time. The TestSupport
 * rule restores those fields and unregisters EventBus subscribers afterwards, and clearCache
 * empties CacheRegistry.cache. Dialogs are reached through the latest AlertDialog shadow.
 * listener() pulls the object registered for a button out of the dialog's internals so tests can
 * check its type and fields.
 */
package app.browser2;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import app.browser.DialogActionListener;
import app.common.ButtonClickListener;
import app.image.AlertDialogPresenter;
import app.image.AppUtils;
import app.image.CacheRegistry;
import app.image.ConfirmClickListener;
import app.image.ExitClickListener;
import app.image.UpdateChecker;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    @Rule
    public TestSupport support = new TestSupport();

    @After
    public void clearCache() {
        // CacheRegistry.cache is static, so entries written in one test, such as the "" key in the
        // dual-layout test, would otherwise leak into the next test.
        CacheRegistry.cache.clear();
    }

    private static BrowserActivity start() {
        BrowserActivity a = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        // Twenty simulated milliseconds let the work the activity posts during setup run,
        // including showing its dialogs, before the test inspects it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return a;
    }

    private static AlertDialog dialog() {
        // Returns the newest AlertDialog created in this test, which may belong to an earlier
        // start() call, or null if none was created.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static Object listener(AlertDialog d, String button) {
        // Reads the private mAlert controller and its mButtonPositiveMessage or
        // mButtonNegativeMessage field. The Message's obj is the listener given for that button,
        // so button must be "Positive", "Negative" or another suffix that matches a field name
        // exactly.
        Object alert = ReflectionHelpers.getField(d, "mAlert");
        return ((Message) ReflectionHelpers.getField(alert, "mButton" + button + "Message")).obj;
    }

    private static void click(AlertDialog d, int button) {
        // The click posts its dismissal and listener work to the main looper, and idle() runs that
        // work so isShowing and started activities are current before the test asserts.
        d.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void alertOpensItsLinkOrIsCancelled() {
        AppConfig.showAlert = true;
        AppConfig.alertMessage = "Hello";
        AppConfig.alertUrl = "http://127.0.0.1/news";
        BrowserActivity a = start();
        AlertDialog d = dialog();
        assertEquals("Hello", shadowOf(d).getMessage());
        // The positive button is expected to start an activity whose data is alertUrl and to
        // dismiss the dialog.
        click(d, BUTTON_POSITIVE);
        assertEquals(AppConfig.alertUrl, shadowOf(a).getNextStartedActivity().getDataString());
        assertFalse(d.isShowing());
        // A second start with the same config shows the alert again, so the negative path can be
        // checked. Its listener has keepAlive set, and clicking it closes the dialog without
        // finishing the activity.
        a = start();
        d = dialog();
        assertTrue(((ExitClickListener) listener(d, "Negative")).keepAlive);
        click(d, BUTTON_NEGATIVE);
        assertFalse(d.isShowing());
        assertFalse(a.isFinishing());
        // With alertCancelable false, the negative listener is created with keepAlive false.
        AppConfig.alertCancelable = false;
        start();
        assertFalse(((ExitClickListener) listener(dialog(), "Negative")).keepAlive);
    }

    @Test
    public void updateCheckFetchesOncePerDayUnlessForced() throws Exception {
        AtomicInteger hits = new AtomicInteger();
        // The body begins with U+FEFF, three bytes in UTF-8, so xml.length counts them in the
        // Content-Length.
        byte[] xml = "\uFEFF<update><version>99</version><url>http://127.0.0.1/app.apk</url></update>".getBytes("UTF-8");
        // Serving /fail first starts the shared server and yields its address. /update is then
        // added to the same server, and its URL comes from replacing the path.
        String failing = support.serve("/fail", 500, "text/xml", new byte[0]);
        // The counter shows whether a given UpdateChecker run actually made a request.
        support.server.createContext("/update", ex -> {
            hits.incrementAndGet();
            ex.sendResponseHeaders(200, xml.length);
            ex.getResponseBody().write(xml);
            ex.close();
        });
        AppConfig.autoUpdate = true;
        AppConfig.updateUrl = failing.replace("/fail", "/update");
        BrowserActivity a = start();
        // The startup check runs off the test thread, so this polls for up to 100 × 50 ms = 5 s
        // for the first request.
        for (int i = 0; i < 100 && hits.get() == 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(1, hits.get());
        // Startup is expected to request two empty-string permissions under request code 1.
        assertArrayEquals(new String[]{"", ""}, shadowOf(a).getLastRequestedPermission().requestedPermissions);
        assertEquals(1, shadowOf(a).getLastRequestedPermission().requestCode);
        // the hidden tag names find no element: no update dialog comes
        new UpdateChecker(true, a, AppConfig.updateUrl).run();
        assertEquals(2, hits.get());
        assertNull(dialog());
        // A dialog created and shown here becomes the latest dialog, so later steps can show that
        // no newer dialog replaced it.
        AlertDialog declined = new AlertDialog.Builder(a).create();
        declined.show();
        new ButtonClickListener(1, "x").onClick(declined, BUTTON_NEGATIVE);
        assertFalse(declined.isShowing());
        // With false as the first argument, no request is made after the earlier fetch and hits
        // stays at 2. With true, a third request goes out.
        new UpdateChecker(false, a, AppConfig.updateUrl).run();
        assertEquals(2, hits.get());
        new UpdateChecker(true, a, AppConfig.updateUrl).run();
        assertEquals(3, hits.get());
        // /fail answers 500 with no body. No new dialog appears, so the latest dialog is still
        // declined.
        new UpdateChecker(true, a, failing).run();
        assertSame(declined, dialog());
        UpdateChecker checker = new UpdateChecker(true, a, AppConfig.updateUrl);
        // A positive click on DialogActionListener posts a toast with the R.string.prompts text,
        // and idle() runs it.
        new DialogActionListener(checker, "http://127.0.0.1/app.apk", 1).onClick(declined, BUTTON_POSITIVE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.prompts), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noticeShowsTheDeviceIdAndRefusesSerials() {
        AppConfig.showNotice = true;
        AppConfig.noticeTitle = "Notice";
        BrowserActivity a = start();
        AlertDialog d = dialog();
        // The dialog's custom view is a LinearLayout with the title at child 0, the device id
        // field at child 2 and the serial field at child 4.
        LinearLayout view = (LinearLayout) shadowOf(d).getView();
        EditText id = (EditText) view.getChildAt(2);
        EditText serial = (EditText) view.getChildAt(4);
        assertEquals("Notice", ((TextView) view.getChildAt(0)).getText().toString());
        assertEquals(AppUtils.getDeviceId(a), id.getText().toString());
        // hidden strings: no clipboard service, no digest, no base date; nothing passes
        assertThrows(NullPointerException.class, id::performClick);
        AlertDialogPresenter check = (AlertDialogPresenter) listener(d, "Positive");
        // An empty serial and a short serial both end in NullPointerException. The ten-character
        // "abc1230017" below ends in IllegalArgumentException instead.
        for (String s : new String[]{"", "abc123"}) {
            serial.setText(s);
            assertThrows(NullPointerException.class, () -> check.onClick(d, BUTTON_POSITIVE));
        }
        serial.setText("abc1230017");
        assertThrows(IllegalArgumentException.class, () -> check.onClick(d, BUTTON_POSITIVE));
        // No value has been stored under the "" key in the activity's preferences.
        assertEquals("", a.getPreferences(0).getString("", ""));
        click(d, BUTTON_NEGATIVE);
        // The negative button finishes the activity.
        assertTrue(a.isFinishing());
    }

    @Test
    public void expiredStoredDateShowsTheExpiryThenTheDeviceDialog() {
        AppConfig.showNotice = true;
        AppConfig.noticeTitle = "Notice";
        // Activity.getPreferences uses the activity's local class name as the file name. Writing a
        // past HTTP-format date into the "BrowserActivity" file before start therefore seeds the
        // value the activity reads.
        RuntimeEnvironment.getApplication().getSharedPreferences("BrowserActivity", 0).edit()
                .putString("", "Sat, 1 Jan 2000 00:00:00 GMT").commit();
        start();
        AlertDialog expired = dialog();
        // The expiry dialog has no custom view, only a message. Its negative ConfirmClickListener
        // leads on to the notice dialog with the device fields.
        assertNull(shadowOf(expired).getView());
        assertTrue(listener(expired, "Negative") instanceof ConfirmClickListener);
        click(expired, BUTTON_NEGATIVE);
        LinearLayout view = (LinearLayout) shadowOf(dialog()).getView();
        assertEquals("Notice", ((TextView) view.getChildAt(0)).getText().toString());
    }

    @Test
    public void permissionsAndTheStorageDialog() {
        // split("") gives single characters: no group is ever enabled
        for (String list : new String[]{"true,true,true,true", "tftf"}) {
            // Neither the comma-separated form nor the single-letter form leads to a permission
            // request.
            AppConfig.permissionList = list;
            assertNull(shadowOf(start()).getLastRequestedPermission());
        }
        BrowserActivity a = start();
        // With an external dir registered and the app-op at its default, checkStoragePermission
        // returns true and shows no dialog.
        ShadowEnvironment.addExternalDir("sd");
        assertTrue(a.checkStoragePermission());
        assertNull(dialog());
        // Setting the MANAGE_EXTERNAL_STORAGE app-op to MODE_ERRORED makes the check fail and show
        // permissionDialog.
        shadowOf(a.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), a.getPackageName(), AppOpsManager.MODE_ERRORED);
        assertFalse(a.checkStoragePermission());
        AlertDialog d = dialog();
        assertSame(a.permissionDialog, d);
        // The positive button opens the all-files-access settings screen for this package.
        click(d, BUTTON_POSITIVE);
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
        assertEquals("package:app.browser2", settings.getDataString());
        // A second failed check creates a new dialog rather than reusing the first.
        a.checkStoragePermission();
        assertNotSame(d, dialog());
        d = dialog();
        click(d, BUTTON_NEGATIVE);
        assertFalse(d.isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());
        // A positive click on DialogClickListener with code 1 requests permissions under request
        // code 1.
        new DialogClickListener(1, a).onClick(d, BUTTON_POSITIVE);
        assertEquals(1, shadowOf(a).getLastRequestedPermission().requestCode);
        // A grant result of 0 equals PackageManager.PERMISSION_GRANTED, which sets
        // permissionGranted.
        a.onRequestPermissionsResult(1, new String[]{"w"}, new int[]{0});
        assertTrue(a.permissionGranted);
    }

    @Test
    public void dualLayoutWindowHintCountdownAndModeSwitch() {
        // With the default config, both the segmented host and base stay hidden.
        BrowserActivity plain = start();
        assertEquals(GONE, plain.findViewById(R.id.segmented_host).getVisibility());
        assertEquals(GONE, plain.findViewById(R.id.base).getVisibility());
        AppConfig.dualLayout = true;
        AppConfig.showHint = true;
        BrowserActivity a = start();
        assertEquals(VISIBLE, a.findViewById(R.id.segmented_host).getVisibility());
        assertEquals(VISIBLE, a.findViewById(R.id.base).getVisibility());
        assertEquals(GONE, a.webContainer.getVisibility());
        assertEquals(VISIBLE, a.hintView.getVisibility());
        // The hint is expected to hide itself within 3 simulated seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(GONE, a.hintView.getVisibility());
        a.findViewById(R.id.segment_option).performClick();
        assertEquals(VISIBLE, a.webContainer.getVisibility());
        a.findViewById(R.id.segment_hint).performClick();
        assertEquals(VISIBLE, a.hintView.getVisibility());
        // Two history entries give back and forward something to move to, so each button click
        // counts exactly one invocation.
        shadowOf(a.webView).pushEntryToHistory("http://127.0.0.1/1");
        shadowOf(a.webView).pushEntryToHistory("http://127.0.0.1/2");
        a.findViewById(R.id.previousButten).performClick();
        a.findViewById(R.id.nextButten).performClick();
        assertEquals(1, shadowOf(a.webView).getGoBackInvocations());
        assertEquals(1, shadowOf(a.webView).getGoForwardInvocations());
        a.findViewById(R.id.backButten).performClick();
        assertEquals(GONE, a.webContainer.getVisibility());
        // Clicking base stores "1" under the "" cache key, starts a new BrowserActivity and
        // finishes this one.
        a.findViewById(R.id.base).performClick();
        assertEquals("1", CacheRegistry.cache.get(""));
        assertEquals(BrowserActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        // dualLayout and showHint are still set here, so autoOpenFloat shows the web container at
        // once, keeps the hint hidden and starts no new activity.
        AppConfig.autoOpenFloat = true;
        BrowserActivity b = start();
        assertEquals(VISIBLE, b.webContainer.getVisibility());
        assertEquals(GONE, b.hintView.getVisibility());
        assertNull(shadowOf(b).getNextStartedActivity());
        // Clicking the hint stores "" under the same cache key.
        b.hintView.performClick();
        assertEquals("", CacheRegistry.cache.get(""));
    }
}
