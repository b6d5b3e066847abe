/*
 * Click listener whose behavior is fixed by the mode given at construction. It either finishes the
 * activity, flips the activity's flash state, or starts a chooser for an intent whose action, type
 * and title come from StringDecoder.
 */
package app.action;

import android.content.Intent;
import android.view.View;

import app.browser2.StringDecoder;
import app.camera.activity.BaseActivity;

public final class ActionClickListener implements View.OnClickListener {

	// 0: close, 1: toggle the flash, otherwise: open a chooser
	public final int mode;

	public final BaseActivity activity;

	// No-op helper
	public static void ignore(String host, String input) {

	}

	// No-op helper
	public static String emptyString() {
		return "";
	}

	public ActionClickListener(final BaseActivity activity, final int mode) {
		this.mode = mode;
		this.activity = activity;
		emptyString();
	}

	@Override
	public final void onClick(final View view) {
		switch (this.mode) {
		case 0:
			this.activity.finish();
			emptyString();
			return;
		case 1:
			// flashOn is inverted before toggleFlash runs, so that call sees the new value if it
			// reads the field.
			this.activity.flashOn = !this.activity.flashOn;
			this.activity.toggleFlash();
			emptyString();
			return;
		default:
			String string = emptyString();
			ActionClickListener.ignore("", "");
			Intent intent = new Intent(
					StringDecoder.decode(string));
			String type = emptyString();
			intent.setType(StringDecoder.decode(type));
			emptyString();
			ActionClickListener.ignore("", "");
			Intent createChooser = Intent.createChooser(intent,
					StringDecoder.decode(emptyString()));
			// Request code 100 is the value the activity's onActivityResult receives when the
			// chooser returns.
			this.activity.startActivityForResult(createChooser, 100);
			emptyString();
			return;
		}
	}
}
