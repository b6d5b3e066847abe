/*
 * Preview callback that sends one frame to the armed handler as a message: arg1 width, arg2
 * height, obj the bytes. It then disarms itself. In repeating mode it also unregisters itself from
 * the camera.
 */
package device;

import android.hardware.Camera;
import android.os.Handler;

public final class PreviewCallbackConfig implements Camera.PreviewCallback {

	public Handler handler;
	public int message;

	@Override
	public final void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		if (!CameraManager.instance.useOneShotPreviewCallback) {
			camera.setPreviewCallback(null);
		}
		if (handler != null) {
			handler.obtainMessage(message, size.width, size.height, data).sendToTarget();
			handler = null;
		}
	}
}
