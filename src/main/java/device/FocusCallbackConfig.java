/*
 * Auto-focus callback. It sends one message carrying the success flag as obj to the stored
 * handler, then clears the handler, so later callbacks send nothing until it is re-armed.
 */
package device;

import android.hardware.Camera;
import android.os.Handler;

public final class FocusCallbackConfig implements Camera.AutoFocusCallback {

	public Handler handler;
	public int message;

	@Override
	public final void onAutoFocus(boolean success, Camera camera) {
		if (handler != null) {
			handler.obtainMessage(message, success).sendToTarget();
			handler = null;
		}
	}
}
