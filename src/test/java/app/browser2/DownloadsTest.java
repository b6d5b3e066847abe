/*
 * Robolectric tests of the browser's download and image-saving paths. They cover the download
 * listener and page bridges, PendingRequest downloads through OkDownload against locally served
 * files, the completion dialog that opens a file through the FileProvider, and the long-press
 * image menu that saves or shares pictures. Background work runs on real threads, so await polls a
 * condition while pumping the main looper. The assertions then check the dialogs, toasts, started
 * intents and files left behind.
 */
package app.browser2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.OkDownloadProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.browser.JsBridge;
import app.browser.JsBridge2;
import app.image.ToastUtil;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    @Rule
    public TestSupport support = new TestSupport();
    /**
     * Activity under test, set by start and read by download and share.
     */
    private BrowserActivity a;

    private WebView start(boolean x5) throws Exception {
        // The X5 flag and a cleared ToastUtil.cache must be in place before the activity is built.
        // Registering the external dir gives storage paths a backing directory.
        AppConfig.useX5 = x5;
        ToastUtil.cache = null;
        ShadowEnvironment.addExternalDir("sd");
        a = Robolectric.buildActivity(BrowserActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(support.page("/start", "<html></html>")))).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return x5 ? (WebView) a.x5WebView.getView() : a.systemWebView;
    }

    /**
     * Polls done up to 250 times, 20 ms apart (about five seconds), idling the main looper each
     * round so results posted from worker threads are handled. It never fails on timeout, which
     * leaves that to the assertions that follow, and it idles once more at the end.
     */
    private void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private File download(String url) throws Exception {
        // Registers OkDownload's provider under the app's authority so the library can start. It
        // also clears earlier dialogs so the latest one belongs to this download, and reports 100
        // free blocks on the Downloads directory.
        Robolectric.setupContentProvider(OkDownloadProvider.class, "app.browser2.com.liulishuo.okdownload");
        ShadowDialog.reset();
        org.robolectric.shadows.ShadowStatFs.registerStats(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), 100, 100, 100);
        // run executes on the test thread and stores the task in a.downloadTask. The file is
        // returned only when a completion dialog appeared, so a failed download yields null.
        new PendingRequest(a, a, url).run();
        DownloadTask task = a.downloadTask;
        await(() -> !OkDownload.with().downloadDispatcher().isRunning(task));
        return ShadowDialog.getLatestDialog() == null ? null : task.getFile();
    }

    @Test
    public void downloadsOffRefusesAndListenerHandsTheAddressToABrowser() throws Exception {
        // With downloads off, the bridge refuses, yet the listener still hands the address to an
        // outside app through a chooser.
        AppConfig.downloadEnabled = false;
        WebView v = start(true);
        String url = support.serve("/files/report.txt", 200, "text/plain", "hello".getBytes());
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "viewer";
        viewer.activityInfo.name = "viewer.Main";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent("", Uri.parse(url)), viewer);
        ((JsBridge2) shadowOf(v).getJavascriptInterface("")).down("file", url);
        // The refusal is only a toast, and no activity starts.
        assertEquals("This function is not available", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        // The listener path reaches the chooser asynchronously, hence the await. The total of two
        // toasts counts the refusal plus one from this path, and no download task is created.
        shadowOf(v).getDownloadListener().onDownloadStart(url, "ua", "", "text/plain", 5);
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(url, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(a.downloadTask);
    }

    @Test
    public void listenerAndBridgeTakeTheFirstBranchAndReloadTheAddress() throws Exception {
        // With downloads on and the system view, the listener loads the address twice over,
        // joined, and toasts Saving…; the bridge's img call does the same with a data URL.
        WebView v = start(false);
        String url = support.serve("/files/report.txt", 200, "text/plain", "hello".getBytes());
        shadowOf(v).getDownloadListener().onDownloadStart(url, "ua", "", "text/plain", 5);
        await(() -> (url + url).equals(shadowOf(v).getLastLoadedUrl()));
        assertEquals(url + url, shadowOf(v).getLastLoadedUrl());
        assertEquals("Saving…", ShadowToast.getTextOfLatestToast());
        String data = "data:image/png;base64,iVBORw0KGgo=";
        ((JsBridge) shadowOf(v).getJavascriptInterface("")).down("img", data);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(data + data, shadowOf(v).getLastLoadedUrl());
        // Neither path starts an activity, sets a download task or leaves a cached value.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNull(ToastUtil.cache);
        assertNull(a.downloadTask);
    }

    @Test
    public void pendingRequestSavesUnderTheStoredNameAndTheDialogOpensIt() throws Exception {
        start(false);
        // The served file is named by Content-Disposition, and storeParsed records a parsed form
        // for that address before the download runs.
        String url = support.serve("/doc", 200, "text/plain", "hello".getBytes(),
                "Content-Disposition", "attachment; filename=\"report.txt\"");
        ToastUtil.storeParsed(url, "[attachment; filename=\"report.txt\"]");
        File file = download(url);
        // With the stored entry, the file lands in Downloads under the name a and holds the served
        // bytes.
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "a"), file);
        assertEquals("hello", new String(Files.readAllBytes(file.toPath())));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Download complete", shadowOf(dialog).getTitle().toString());
        assertEquals("Saved to " + file, shadowOf(dialog).getMessage().toString());
        // The dialog's positive button opens the file through the app's FileProvider with read
        // permission, and the content URI reads back the same bytes.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("app.browser2.fileProvider", open.getData().getAuthority());
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("hello", new String(a.getContentResolver().openInputStream(open.getData()).readAllBytes()));
    }

    @Test
    public void redirectUnnamedAndFailingDownloads() throws Exception {
        start(false);
        // For a 302 redirect, neither the static name resolver nor the header parser gives a name,
        // so the file is named go after the requested address. The target fetched directly saves
        // as report.txt.
        String target = support.serve("/files/report.txt", 200, "text/plain", "hello".getBytes());
        String go = support.serve("/go", 302, "text/plain", new byte[0], "Location", target);
        assertEquals("", BrowserActivity.resolveFileName(go));
        assertNull(BrowserActivity.parseContentDisposition("attachment; filename=\"report.txt\""));
        File file = download(go);
        assertEquals("go", file.getName());
        assertEquals("hello", new String(Files.readAllBytes(file.toPath())));
        assertEquals("report.txt", download(target).getName());
        // A 500 response ends without a completion dialog, so download returns null.
        assertNull(download(support.serve("/fail", 500, "text/plain", "no".getBytes())));
    }

    @Test
    public void systemLongPressOnImagesOffersTheThreeActions() throws Exception {
        WebView v = start(false);
        String img = support.serve("/img.png", 200, "image/png", png());
        // An unknown hit type returns false, so only image hits are handled.
        View.OnLongClickListener press = shadowOf(v).getOnLongClickListener();
        shadowOf(v).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.UNKNOWN_TYPE, img));
        assertFalse(press.onLongClick(v));
        shadowOf(v).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, img));
        // With image actions off, the press is consumed but shows nothing.
        AppConfig.imageActionsEnabled = false;
        assertTrue(press.onLongClick(v));
        assertNull(ShadowDialog.getLatestDialog());
        // With image actions on, the press shows a four-item menu and requests a permission. Item
        // 0 saves a PNG named by digits under /sdcard/Pictures, which the media scanner records.
        AppConfig.imageActionsEnabled = true;
        assertTrue(press.onLongClick(v));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(4, dialog.getListView().getCount());
        assertEquals("Save to gallery", dialog.getListView().getItemAtPosition(0));
        assertNotNull(shadowOf(a).getLastRequestedPermission());
        shadowOf(dialog).clickOnItem(0);
        await(() -> !ShadowMediaScannerConnection.getSavedPaths().isEmpty());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().iterator().next().matches("/sdcard/Pictures/\\d+\\.png"));
        // Item 1 shares the saved picture to a fixed share component.
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", share(press, v, 1).getComponent().getClassName());
        // With the all-files-access app op ignored, the press returns false and a dialog asks for
        // the permission.
        AppOpsManager ops = a.getSystemService(AppOpsManager.class);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, a.getApplicationInfo().uid, a.getPackageName(), AppOpsManager.MODE_IGNORED);
        ShadowDialog.reset();
        assertFalse(press.onLongClick(v));
        assertEquals("The app needs this permission to work", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void x5LongPressSharesABase64ImageToMoments() throws Exception {
        // For a 404 image, choosing item 2 shows a toast, and even after another 300 ms and an
        // idle no activity has started.
        WebView v = start(true);
        shadowOf(v).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE,
                support.serve("/gone.png", 404, "text/plain", new byte[0])));
        assertTrue(shadowOf(v).getOnLongClickListener().onLongClick(v));
        shadowOf(a).clearNextStartedActivities();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        await(() -> ShadowToast.shownToastCount() > 0);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(a).peekNextStartedActivity());
        // A base64 data URL needs no fetch, and item 2 shares it to a second fixed component.
        shadowOf(v).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE,
                "data:image/png;base64," + android.util.Base64.encodeToString(png(), 0)));
        Intent intent = share(shadowOf(v).getOnLongClickListener(), v, 2);
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", intent.getComponent().getClassName());
    }

    private Intent share(View.OnLongClickListener press, WebView v, int item) throws Exception {
        assertTrue(press.onLongClick(v));
        shadowOf(a).clearNextStartedActivities();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("image/*", intent.getType());
        Uri stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.toString().matches("content://app.browser2.fileProvider/root/sdcard/Pictures/\\d+\\.png"));
        return intent;
    }

    /**
     * A 4 by 4 ARGB bitmap compressed to PNG gives small, valid image bytes for both the served
     * image and the data URL.
     */
    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
