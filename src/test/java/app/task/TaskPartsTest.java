/*
 * Robolectric tests that drive small task helpers against a simulated main looper: the main
 * dispatcher, the kinds of ResultHolder picked by constructor arguments and an int code,
 * DialogSpinner's popup, WebPageHandler's message handling, and AppUtils formatting, permission
 * and toast helpers. Work posted to the main looper runs only when a test idles its shadow, so
 * tests post first, check that nothing ran yet, then idle and assert. support.page returns a URL
 * for given page content, and shownDialog supplies a live dialog for dismissal checks.
 */
package app.task;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import activity.LifecycleWatcher;
import android.Manifest;
import android.app.*;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.*;
import android.widget.*;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;
import app.browser2.*;
import app.image.*;
import dialog.DialogWrapper;
import l.DialogSpinner;
import queue.PendingQueue;
import scheduler.MainDispatcherLoader;
import task.TaggedRef;
import text.TypefaceReceiver;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class TaskPartsTest {
    @Rule
    public TestSupport support = new TestSupport();

    @Test
    public void mainDispatcherRunsOnMainLooper() throws Exception {
        // Single-slot array lets the lambda record the thread it ran on; it stays null until the
        // main looper is idled.
        Thread[] ranOn = new Thread[1];
        Thread t = new Thread(() -> MainDispatcherLoader.mainDispatcher.dispatch(null, () -> ranOn[0] = Thread.currentThread()));
        t.start();
        // Joining only ensures dispatch returned; the block itself is queued on the main looper,
        // so ranOn is still null here.
        t.join(5000);
        assertNull(ranOn[0]);
        // Running queued main-looper work executes the block on the main thread, which the next
        // assertion checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(Looper.getMainLooper().getThread(), ranOn[0]);
    }

    @Test
    public void resultHolderKinds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // In these tests the int argument selects what run does: the one-argument form drains a
        // PendingQueue, 4 shows a toast, 6 and 7 feed a lifecycle watcher, 8 stops an activity by
        // token, and 12 and 13 deliver a Typeface.
        ResultHolder first = new ResultHolder(new TaskRunner());
        AlertDialog dialog = shownDialog();
        ((PendingQueue) first.argument).add(new DismissClickListener(dialog));
        first.run();
        assertFalse(dialog.isShowing());
        // A second run of the same holder must throw IllegalStateException, so this kind runs
        // once.
        assertThrows(IllegalStateException.class, first::run);
        new ResultHolder(app, "saved", 4, false).run();
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
        var c = Robolectric.buildActivity(Activity.class).setup();
        LifecycleWatcher watcher = new LifecycleWatcher();
        app.registerActivityLifecycleCallbacks(watcher);
        // Kinds 6 and 7 take the activity and the application in opposite argument orders; after
        // destroy the watcher still reports the activity as current.
        new ResultHolder(c.get(), 6, watcher).run();
        new ResultHolder(watcher, 7, app).run();
        c.destroy();
        assertSame(c.get(), watcher.current);
        var stopped = Robolectric.buildActivity(Activity.class).setup();
        // Kind 8 takes an activity token and the activity thread; afterwards the monitor registry
        // reports that activity as STOPPED.
        new ResultHolder(stopped.get().getActivityToken(), 8, RuntimeEnvironment.getActivityThread()).run();
        assertEquals(Stage.STOPPED, ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(stopped.get()));
        Typeface[] got = new Typeface[1];
        new ResultHolder(Typeface.DEFAULT, 12, new TaggedRef(0, (TypefaceReceiver) f -> got[0] = f)).run();
        // A TaggedRef with a null receiver must run without error and leave got unchanged, so the
        // assertion still sees DEFAULT.
        new ResultHolder(Typeface.DEFAULT, 12, new TaggedRef(0, null)).run();
        assertSame(Typeface.DEFAULT, got[0]);
        // Kind 13 hands the typeface to a plain ResultConsumer instead of a TaggedRef.
        new ResultHolder(Typeface.MONOSPACE, 13, (callback.ResultConsumer) x -> got[0] = (Typeface) x).run();
        assertSame(Typeface.MONOSPACE, got[0]);
    }

    @Test
    public void resultHolderPermissionsAndAddress() throws Exception {
        // Keeps the system WebView path so activity.systemWebView is the view whose loaded URL is
        // checked.
        AppConfig.useX5 = false;
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        // Lets 20 ms of posted startup work finish before the holders run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        String url = support.page("/p", "<html></html>");
        new ResultHolder(activity, 9, url).run();
        assertEquals(url, shadowOf((android.webkit.WebView) activity.systemWebView).getLastLoadedUrl());
        // Kind 5 sets permissionGranted from the requested permissions: CAMERA yields true and
        // BODY_SENSORS false in this setup.
        new ResultHolder(activity, 5, new String[]{Manifest.permission.CAMERA}).run();
        assertTrue(activity.permissionGranted);
        new ResultHolder(activity, 5, new String[]{Manifest.permission.BODY_SENSORS}).run();
        assertFalse(activity.permissionGranted);
    }

    @Test
    public void spinnerPopupClickSelects() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DialogSpinner spinner = new DialogSpinner(activity, null);
        spinner.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"a", "b", "c"}));
        // Preselecting index 1 lets the popup list be checked for that row as checked.
        spinner.setSelection(1);
        List<Integer> clicked = new ArrayList<>();
        spinner.setOnItemClickListenerInt((parent, view, position, id) -> clicked.add(position));
        // Clicking opens the popup as a DialogWrapper, fetched as the latest dialog.
        spinner.performClick();
        DialogWrapper dialog = (DialogWrapper) ShadowDialog.getLatestDialog();
        assertTrue(spinner.popup.isShowing());
        ListView list = dialog.listView;
        assertEquals("c", list.getAdapter().getItem(2));
        assertEquals(1, list.getCheckedItemPosition());
        // Clicking row 2 must update the selection, notify the listener once with 2, and close
        // both the dialog and the popup.
        list.performItemClick(null, 2, 2);
        assertEquals(2, spinner.getSelectedItemPosition());
        assertEquals(Arrays.asList(2), clicked);
        assertFalse(dialog.isShowing() || spinner.popup.isShowing());
    }

    @Test
    public void buttonHandlerDispatchesAndDismisses() {
        AlertDialog dialog = shownDialog();
        WebPageHandler handler = new WebPageHandler();
        // The weak target is the dialog handed to listeners, so d == dialog records the button
        // code itself.
        handler.target = new WeakReference<DialogInterface>(dialog);
        List<Object> got = new ArrayList<>();
        DialogInterface.OnClickListener listener = (d, which) -> got.add(d == dialog ? which : d);
        // what values -1, -2 and -3 are DialogInterface.BUTTON_POSITIVE, NEGATIVE and NEUTRAL;
        // each message carries the listener as obj, is called with the target dialog, and leaves
        // it shown.
        for (int which = -1; which >= -3; which--) handler.handleMessage(Message.obtain(handler, which, listener));
        assertEquals(Arrays.asList(-1, -2, -3), got);
        assertTrue(dialog.isShowing());
        // what 1 with the dialog as obj dismisses that dialog.
        handler.handleMessage(Message.obtain(handler, 1, dialog));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void fileSizesAndPermissions() {
        List<String> sizes = new ArrayList<>();
        // Values sit either side of 1024, 1024^2 and 1024^3; expected strings show 0 as empty,
        // exact powers as "1", and values just below keeping the fraction with grouping, e.g.
        // 1048575 / 1024 = 1023.9990234375.
        for (long n : new long[]{0, 1023, 1024, 1048575, 1048576, 1073741823, 1073741824}) sizes.add(AppUtils.formatFileSize(n));
        assertEquals(Arrays.asList("", "1,023", "1", "1,023.9990234375", "1", "1,023.9999990463257", "1"), sizes);
        Application app = RuntimeEnvironment.getApplication();
        String camera = Manifest.permission.CAMERA, audio = Manifest.permission.RECORD_AUDIO;
        shadowOf(app).grantPermissions(camera);
        // An empty name beside a granted permission still passes; an ungranted entry in either
        // position fails, as does a null context.
        assertTrue(AppUtils.hasPermissions(app, new String[]{camera, ""}));
        assertFalse(AppUtils.hasPermissions(app, new String[]{camera, audio}));
        assertFalse(AppUtils.hasPermissions(app, new String[]{audio, camera}));
        assertFalse(AppUtils.hasPermissions(null, new String[]{camera}));
    }

    @Test
    public void toastFromAThreadWithoutLooperShowsOnMainThread() throws Exception {
        Thread t = new Thread(() -> AppUtils.showToast(RuntimeEnvironment.getApplication(), "from a thread"));
        // Daemon so a stuck thread cannot keep the JVM alive after the test.
        t.setDaemon(true);
        t.start();
        t.join(5000);
        // showToast must return promptly on a thread without a Looper, handing the toast to the
        // main thread.
        assertFalse(t.isAlive());
        // Idling runs the posted toast so its text can be read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("from a thread", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds and shows a dialog on the application context so tests can check dismissal through
     * isShowing.
     */
    private static AlertDialog shownDialog() {
        AlertDialog dialog = new AlertDialog.Builder(RuntimeEnvironment.getApplication()).create();
        dialog.show();
        return dialog;
    }
}
