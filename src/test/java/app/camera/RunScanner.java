/*
 * Manual run of the QR scanner activity on Robolectric's shadow camera. It registers camera 0,
 * creates and starts BaseActivity and attempts resume. It then calls the surface callback by hand,
 * prints the camera manager's preview state and framing rect, and prints and saves the screen with
 * RunBrowser's helpers.
 */
package app.camera;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;

import app.browser2.RunBrowser;
import app.camera.activity.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

/** Starts the QR scanner on Robolectric's camera, prints the screen, saves target/scanner.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunScanner {

    @Test
    public void run() throws Exception {
        // Registers camera 0 with the shadow so the scanner has a camera to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class).create().start();
        BaseActivity activity = controller.get();
        try {
            // A failing onResume is printed instead of thrown, so the run still reaches surface
            // setup and the screenshot.
            controller.resume();
        } catch (RuntimeException e) {
            System.out.println("onResume: " + e);
        }
        // Robolectric never creates a real surface, so surfaceCreated is called directly with the
        // holder of the SurfaceView found by its raw resource id.
        activity.surfaceCreated(((SurfaceView) activity.findViewById(2131230888)).getHolder());
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("previewing: " + device.CameraManager.instance.previewing
                + ", framing rect " + device.CameraManager.instance.getFramingRect());
        RunBrowser.print(activity.getWindow().getDecorView(), "");
        RunBrowser.save(activity, "scanner.png");
    }
}
