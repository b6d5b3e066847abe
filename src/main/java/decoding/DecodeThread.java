/*
 * A looper thread that decodes QR codes from camera preview frames. run prepares a looper, creates
 * handler and releases readyLatch; only then can frames be sent to it, and R.id.quit ends the
 * loop. Each frame is cropped to the framing rect, scaled from screen to frame size, and read with
 * QRCodeReader. The outcome goes to the PreviewHandler as decode_succeeded with the text, or as
 * decode_failed. Possible result points found while reading are scaled back to screen size and
 * added to the viewfinder's point set.
 */
package decoding;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;


import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import app.browser2.R;
import device.CameraManager;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.concurrent.CountDownLatch;

public final class DecodeThread extends Thread implements Handler.Callback, ResultPointCallback {

	/**
	 * Counted down once handler exists. Callers must wait on it before using handler, which is
	 * null until run has started.
	 */
	public final CountDownLatch readyLatch = new CountDownLatch(1);
	public Handler handler;
	public final PreviewHandler previewHandler;
	public final Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
	// framing rect size over decoded area size, for the possible points
	public float scaleX;
	public float scaleY;

	public DecodeThread(PreviewHandler previewHandler) {
		this.previewHandler = previewHandler;
		// Registering this object in the hints makes the reader call foundPossibleResultPoint
		// during decode.
		hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, this);
	}

	@Override
	public final void run() {
		Looper.prepare();
		handler = new Handler(Looper.myLooper(), this);
		readyLatch.countDown();
		Looper.loop();
	}

	@Override
	public final boolean handleMessage(Message message) {
		if (message.what == R.id.quit) {
			Looper.myLooper().quit();
		} else {
			// Any message other than quit is taken as a frame: obj holds the NV21 bytes, arg1 the
			// width and arg2 the height, as PreviewCallbackConfig sends them.
			decode((byte[]) message.obj, message.arg1, message.arg2);
		}
		return true;
	}

	// decodes the luminance of the NV21 frame under the framing rect (screen rect scaled to the frame)
	public final void decode(byte[] data, int width, int height) {
		CameraManager manager = CameraManager.instance;
		Rect frame = manager.getFramingRect();
		// Integer division truncates. On a 1080x1920 screen the rect is 810 square at (135,555).
		// For a 1280x720 frame this gives left = 135*1280/1080 = 160, top = 555*720/1920 = 208,
		// and a crop of 960x303.
		int left = frame.left * width / manager.screenWidth;
		int top = frame.top * height / manager.screenHeight;
		int cropWidth = frame.width() * width / manager.screenWidth;
		int cropHeight = frame.height() * height / manager.screenHeight;
		// With those numbers, scaleX = 810/960 ≈ 0.84 and scaleY = 810/303 ≈ 2.67. These values
		// are set before decoding, so the point callback uses this frame's scale.
		scaleX = frame.width() / (float) cropWidth;
		scaleY = frame.height() / (float) cropHeight;
		String text = null;
		try {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, left, top,
					cropWidth, cropHeight, false);
			text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
		} catch (ReaderException e) {
		}
		// A ReaderException, such as no code being in view, leaves text null and is reported as a
		// failure.
		if (text != null) {
			Message.obtain(previewHandler, R.id.decode_succeeded, text).sendToTarget();
		} else {
			Message.obtain(previewHandler, R.id.decode_failed).sendToTarget();
		}
	}

	@Override
	public final void foundPossibleResultPoint(ResultPoint point) {
		HashSet points = previewHandler.activity.viewfinder.points;
		// Points are added on the decode thread while holding the set's own lock.
		synchronized (points) {
			points.add(new ResultPoint(point.getX() * scaleX, point.getY() * scaleY));
		}
	}
}
