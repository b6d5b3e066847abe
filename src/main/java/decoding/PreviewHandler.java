/*
 * Main-side handler of the QR scanner. Its constructor starts a DecodeThread, blocks until that
 * thread's handler exists, then requests the first frame. A failed decode requests the next frame,
 * so frames are decoded one at a time. A success sets state 2 and sends the text on, and no
 * further frame is requested.
 */
package decoding;

import android.os.Handler;
import android.os.Message;

import app.browser2.R;
import app.camera.activity.BaseActivity;
import app.image.ItemHolder;
import device.CameraManager;

import org.greenrobot.eventbus.EventBus;

public final class PreviewHandler extends Handler {

	// 1: previewing, 2: decoded, 3: done
	public int state;
	public final BaseActivity activity;
	public final DecodeThread decodeThread;

	public PreviewHandler(BaseActivity activity) {
		super();
		this.activity = activity;
		decodeThread = new DecodeThread(this);
		decodeThread.start();
		try {
			decodeThread.readyLatch.await();
		} catch (InterruptedException e) {
		}
		requestFrame();
	}

	// the next preview frame goes to the decode thread
	public final void requestFrame() {
		state = 1;
		CameraManager.instance.requestPreviewFrame(decodeThread.handler, R.id.decode);
	}

	// the decoded text to the browser; the scanner then finishes
	public static void sendResult(BaseActivity activity, String text) {
		// The text goes out twice: as an ItemHolder with code 33221 posted on EventBus, and as
		// message 101 to the activity's callbackHelper.
		ItemHolder item = new ItemHolder(33221);
		item.label = text;
		EventBus.getDefault().post(item);
		activity.callbackHelper.obtainMessage(101, text).sendToTarget();
	}

	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		case R.id.decode_succeeded:
			state = 2;
			sendResult(activity, (String) message.obj);
			return;
		case R.id.decode_failed:
			requestFrame();
			return;
		default:
			return;
		}
	}
}
