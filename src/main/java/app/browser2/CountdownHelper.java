package app.browser2;

import android.content.pm.ActivityInfo;
import android.os.CountDownTimer;
import android.view.View;

public final class CountdownHelper extends CountDownTimer {
    public final BrowserActivity activity;
    public final int kind;

    public CountdownHelper(BrowserActivity activity, int kind) {
        super(3000L, 1000L);
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
    }

    @Override
    public final void onFinish() {
        switch (kind) {
            case 0:
                // the dual layout's hint is shown for the countdown only
                activity.hintView.setVisibility(View.GONE);
                break;
            default:
                // a fullscreen video turns to landscape when the page asked for it
                if (App.enabled) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                break;
        }
    }
}
