/*
 * Touch listener whose onTouch returns false for every mode, so events are never consumed and
 * reach the view's normal handling.
 */
package app.image;

import android.view.MotionEvent;
import android.view.View;

public final class NoOpTouchListener implements View.OnTouchListener {

	public final int mode;

	public NoOpTouchListener(final int mode) {
		this.mode = mode;
	}

	@Override
	public final boolean onTouch(final View v, final MotionEvent motionEvent) {
		switch (this.mode) {
		case 0:
			return false;
		case 1:
			return false;
		default:
			return false;
		}
	}
}
