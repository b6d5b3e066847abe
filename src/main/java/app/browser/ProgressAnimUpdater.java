/*
 * Copies each frame of a progress ValueAnimator into a progress bar and into a progress field. The
 * kind picks the owner: 0 means a BrowserView and any other value a WebViewController. Both owners
 * keep the bar and their field equal.
 */
package app.browser;

import android.animation.ValueAnimator;

public final class ProgressAnimUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final Object target;

    public ProgressAnimUpdater(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        switch (kind) {
            case 0:
                // The cast to Integer holds because the animators feeding this listener are built
                // with ValueAnimator.ofInt; a float animator would throw here.
                int value = (Integer) animation.getAnimatedValue();
                BrowserView view = (BrowserView) target;
                view.progressBar.setProgress(value);
                view.progress = value;
                break;
            default:
                int progressValue = (Integer) animation.getAnimatedValue();
                WebViewController controller = (WebViewController) target;
                controller.progressBar.setProgress(progressValue);
                controller.progress = progressValue;
                break;
        }
    }
}
