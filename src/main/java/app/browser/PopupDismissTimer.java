/*
 * Counts down 3 seconds and then dismisses the given popup. The 1500 ms tick interval has no
 * effect because onTick is empty. Nothing happens until the caller invokes start().
 */
package app.browser;

import android.os.CountDownTimer;
import android.widget.PopupWindow;

public final class PopupDismissTimer extends CountDownTimer {
    public final PopupWindow popup;

    public PopupDismissTimer(PopupWindow popup) {
        super(3000L, 1500L);
        this.popup = popup;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
    }

    @Override
    public final void onFinish() {
        this.popup.dismiss();
    }
}
