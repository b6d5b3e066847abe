/*
 * Robolectric tests of the QR scanner. They cover launching it from the browser logo, decoding a
 * synthetic camera frame and loading the result in the browser, the viewfinder's points and scan
 * line, flash and teardown on pause, the gallery chooser, and decoding a code from a saved image.
 * open() clears the static CameraManager state, creates BaseActivity and fires surfaceCreated.
 * feed() pushes a frame through the preview callback, then drains the decode thread's looper
 * before the main looper, so a decode result reaches the main thread within the same call. The
 * test instance also subscribes to ItemHolder events.
 */
package app.camera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceView;
import android.webkit.WebView;

import app.browser2.AppConfig;
import app.browser2.BrowserActivity;
import app.browser2.TestSupport;
import app.camera.activity.BaseActivity;
import app.camera.view.ViewfinderView;
import app.image.AppUtils;
import app.image.ItemHolder;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import decoding.DecodeThread;
import device.CameraManager;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import task.ImageResultTask;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ScannerTest {
    @Rule
    public TestSupport support = new TestSupport();
    private ActivityController<BaseActivity> controller;
    private BaseActivity activity;
    /**
     * Written by on() on whichever thread EventBus delivers from and read on the test thread,
     * hence volatile.
     */
    private volatile ItemHolder item;

    @Subscribe
    public void on(ItemHolder holder) {
        item = holder;
    }

    // onResume can't run (getSystemService of a hidden string is null): create, then the surface callback
    private Camera open(Intent intent) {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // These statics outlive each test, so clearing them forces surfaceCreated to open and set
        // up a fresh camera.
        CameraManager.instance = null;
        CameraManager.camera = null;
        controller = Robolectric.buildActivity(BaseActivity.class, intent).create();
        activity = controller.get();
        activity.surfaceCreated(((SurfaceView) activity.findViewById(2131230888)).getHolder());
        return CameraManager.camera;
    }

    private static BitMatrix qr(String text) throws Exception {
        // Produces a 200×200 matrix, matching the loops in feed and in the gallery test.
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
    }

    // an NV21 640x480 frame, white, with the code (its middle wiped when damaged) at (220, 140)
    private void feed(Camera camera, String text, boolean damaged) throws Exception {
        // NV21 is a full 640×480 luminance plane (307200 bytes) followed by 153600 bytes of
        // interleaved chroma, 460800 in all. Only the luminance plane is written below, and 255
        // makes every pixel white.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        Arrays.fill(nv21, (byte) 255);
        BitMatrix m = qr(text);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                // Wipes x and y from 76 to 124, a 49×49 square in the middle that damages the code
                // enough to fail decoding.
                boolean wiped = damaged && x > 75 && x < 125 && y > 75 && y < 125;
                // The code pixel at (0,0) lands at index 140 × 640 + 220 = 89820. Dark modules get
                // luminance 0.
                nv21[(y + 140) * 640 + x + 220] = (byte) (m.get(x, y) && !wiped ? 0 : 255);
            }
        }
        DecodeThread thread = activity.previewHandler.decodeThread;
        // The decode runs on the decode thread's own looper, which is drained explicitly before
        // the main looper that receives its result.
        shadowOf(camera).invokePreviewCallback(nv21);
        shadowOf(thread.handler.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void awaitFinish() throws Exception {
        // Polls for up to 500 × 10 ms = 5 s, idling the main looper each time so results posted
        // from background threads run.
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void logoOpensScannerAndScannedAddressLoadsInBrowser() throws Exception {
        AppConfig.useX5 = false;
        String url = support.page("/scanned", "<html></html>");
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        browser.logoView.performClick();
        Intent intent = shadowOf(browser).getNextStartedActivity();
        assertEquals(BaseActivity.class.getName(), intent.getComponent().getClassName());
        Camera camera = open(intent);
        assertTrue(shadowOf(camera).isPreviewing());
        feed(camera, url, false);
        // After a successful decode the handler is in state 2 and the preview callback no longer
        // points at a handler, so no further frames are decoded.
        assertEquals(2, activity.previewHandler.state);
        assertNull(CameraManager.instance.previewCallback.handler);
        // The browser from the start of this test is still alive and has loaded the scanned URL in
        // its system WebView.
        assertEquals(url, shadowOf((WebView) browser.systemWebView).getLastLoadedUrl());
        assertTrue(activity.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void undecodableFrameAsksForNextAndViewfinderDrawsItsPoints() throws Exception {
        Camera camera = open(null);
        ViewfinderView view = activity.viewfinder;
        // scanY is static, so it is reset so that its first step is known.
        ViewfinderView.scanY = 0;
        feed(camera, "http://127.0.0.1/x", true);
        CameraManager manager = CameraManager.instance;
        // After a failed decode, the preview callback is pointed back at the decode handler, state
        // stays 1 and the activity stays open.
        assertSame(activity.previewHandler.decodeThread.handler, manager.previewCallback.handler);
        assertEquals(1, activity.previewHandler.state);
        assertFalse(activity.isFinishing());
        assertEquals(4, view.points.size());
        Bitmap bitmap = Bitmap.createBitmap(manager.screenWidth, manager.screenHeight, Bitmap.Config.ARGB_8888);
        // onDraw is expected to move the current points into oldPoints, leave points empty and
        // advance scanY from 0 to frame.top + 5.
        Object found = view.points;
        view.onDraw(new Canvas(bitmap));
        Rect frame = manager.getFramingRect();
        assertEquals(frame.top + 5, ViewfinderView.scanY);
        assertSame(found, view.oldPoints);
        assertTrue(view.points.isEmpty());
        ResultPoint point = (ResultPoint) view.oldPoints.iterator().next();
        // Each old point is drawn at its coordinates offset by the frame's top-left corner.
        assertEquals(view.dotColor, bitmap.getPixel(frame.left + (int) point.getX(), frame.top + (int) point.getY()));
        assertEquals(0x60000000, bitmap.getPixel(1, 1));
        view.onDraw(new Canvas(bitmap));
        // A second draw drops oldPoints, and a scanY past scanLimit wraps back to frame.top.
        assertNull(view.oldPoints);
        ViewfinderView.scanY = ViewfinderView.scanLimit + 1;
        view.onDraw(new Canvas(bitmap));
        assertEquals(frame.top, ViewfinderView.scanY);
        // withFaintAlpha replaces the top byte with 0x20 whatever it held: 0xff00 becomes
        // 0x2000ff00, and 0xff123456 becomes 0x20123456.
        assertEquals(0x2000ff00, ViewfinderView.withFaintAlpha(0xff00));
        assertEquals(0x20123456, ViewfinderView.withFaintAlpha(0xff123456));
    }

    @Test
    public void flashTogglesAndPauseTurnsItOffStopsDecodingAndReleasesCamera() throws Exception {
        Camera camera = open(null);
        DecodeThread thread = activity.previewHandler.decodeThread;
        // The first click gives flash mode "" and the second gives "off", each with its own
        // background drawable. A third click turns the flash on again, so pause must be what turns
        // it off.
        activity.flashButton.performClick();
        assertEquals(2131165285, shadowOf(activity.flashButton.getBackground()).getCreatedFromResId());
        assertEquals("", camera.getParameters().getFlashMode());
        activity.flashButton.performClick();
        assertEquals(2131165290, shadowOf(activity.flashButton.getBackground()).getCreatedFromResId());
        assertEquals("off", camera.getParameters().getFlashMode());
        activity.flashButton.performClick();
        // Pause is expected to turn flash off, stop preview, end the decode thread, clear
        // previewHandler, release the camera and null the static camera.
        controller.pause();
        assertFalse(activity.flashOn);
        assertEquals("off", camera.getParameters().getFlashMode());
        assertFalse(shadowOf(camera).isPreviewing());
        assertFalse(thread.isAlive());
        assertNull(activity.previewHandler);
        assertTrue(shadowOf(camera).isReleased());
        assertNull(CameraManager.camera);
    }

    @Test
    public void galleryChooserResultRunsImageTaskAndHiddenPathGivesErrorToast() throws Exception {
        open(null);
        // hintView opens a chooser for a result. The returned content URI does not resolve to a
        // file here, so imagePath stays null, an empty toast appears and the progress dialog
        // closes.
        activity.hintView.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.providers.media.documents/document/image%3A5")));
        assertTrue(activity.progressDialog.isShowing());
        awaitFinish();
        assertNull(activity.imagePath);
        assertEquals("", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.progressDialog.isShowing());
    }

    @Test
    public void galleryImageWithCodeSendsItsTextToBrowser() throws Exception {
        // Registering lets on() capture the ItemHolder, and TestSupport unregisters the instance
        // after the test.
        EventBus.getDefault().register(this);
        open(null);
        BitMatrix m = qr("scanned text");
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                // Dark modules become opaque black and the rest opaque white.
                bitmap.setPixel(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        File file = new File(activity.getCacheDir(), "code.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity.imagePath = file.getPath();
        // The chooser is bypassed by setting imagePath directly and posting ImageResultTask with
        // code 1 on the result handler.
        AppUtils.getResultHandler().post(new ImageResultTask(1, activity));
        awaitFinish();
        // The decoded text arrives as an ItemHolder with kind 33221, and no toast is shown.
        assertEquals(33221, item.kind);
        assertEquals("scanned text", item.label);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closeButtonFinishes() throws Exception {
        open(null);
        // Clicking galleryButton is expected to finish the activity straight away.
        activity.galleryButton.performClick();
        assertTrue(activity.isFinishing());
    }
}
