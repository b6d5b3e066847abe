/*
 * Holds the process-wide camera and the screen size. It opens the camera lazily, starts the
 * preview once, computes the scanning rect, and arms a preview callback that delivers one frame to
 * a given handler.
 */
package device;

import android.app.Application;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;

public final class CameraManager {

	public static CameraManager instance;
	public static Camera camera;

	public final int screenWidth;
	public final int screenHeight;
	public Rect framingRect;
	public boolean previewing;
	public final boolean useOneShotPreviewCallback;
	public final PreviewCallbackConfig previewCallback = new PreviewCallbackConfig();
	public final FocusCallbackConfig autoFocusCallback = new FocusCallbackConfig();

	public CameraManager(Application application) {
		DisplayMetrics metrics = application.getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		// Every API level above 3 uses the one-shot callback. The else branch registers a
		// repeating callback, which PreviewCallbackConfig removes after the first frame.
		useOneShotPreviewCallback = Build.VERSION.SDK_INT > 3;
	}

	public final void setPreviewDisplay(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			camera = Camera.open();
		}
		camera.setPreviewDisplay(holder);
		// previewing keeps startPreview from being called a second time when the display surface
		// is set again.
		if (!previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	// a centred square, three quarters of the screen's shorter side
	public final Rect getFramingRect() {
		if (framingRect == null) {
			// On a 1080x1920 screen: side = 1080*3/4 = 810, left = (1080-810)/2 = 135, top =
			// (1920-810)/2 = 555, giving (135,555)-(945,1365). The rect is computed once and then
			// cached.
			int side = Math.min(screenWidth, screenHeight) * 3 / 4;
			int left = (screenWidth - side) / 2;
			int top = (screenHeight - side) / 2;
			framingRect = new Rect(left, top, left + side, top + side);
		}
		return framingRect;
	}

	public final void requestPreviewFrame(Handler handler, int message) {
		// Without a camera or a running preview the request is dropped, and the handler receives
		// no message.
		if (camera != null && previewing) {
			// One shared callback stores the target, so a second request made before a frame
			// arrives replaces the first handler and message.
			previewCallback.handler = handler;
			previewCallback.message = message;
			if (useOneShotPreviewCallback) {
				camera.setOneShotPreviewCallback(previewCallback);
			} else {
				camera.setPreviewCallback(previewCallback);
			}
		}
	}
}
