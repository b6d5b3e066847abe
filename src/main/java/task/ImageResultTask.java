/*
 * Reads a QR code from an image file. It decodes the bitmap, copies its ARGB pixels into a ZXing
 * luminance source, binarizes them and runs QRCodeReader. Found text goes to
 * PreviewHandler.sendResult; otherwise the activity's callbackHelper gets message 102.
 */
package task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.camera.activity.BaseActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import decoding.PreviewHandler;

public final class ImageResultTask implements Runnable {

	// 1: decode the chosen image at activity.imagePath
	public final int kind;
	public final BaseActivity activity;

	public ImageResultTask(int kind, BaseActivity activity) {
		this.kind = kind;
		this.activity = activity;
	}

	@Override
	public final void run() {
		// Stays null unless decoding finishes. A missing file (a null bitmap), an image with no
		// code, or any other exception lands in the empty catch, so every failure takes the
		// message-102 path.
		String text = null;
		try {
			Bitmap bitmap = BitmapFactory.decodeFile(activity.imagePath);
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			int[] pixels = new int[width * height];
			bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
			RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
			text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (Exception e) {
		}
		if (text != null) {
			PreviewHandler.sendResult(activity, text);
		} else {
			activity.callbackHelper.sendEmptyMessage(102);
		}
	}
}
