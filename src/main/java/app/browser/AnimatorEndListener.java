/*
 * Cleans up a finished progress animation by removing every update and end listener from its
 * target's progress animator. The constructor's kind picks the target type: 0 means a BrowserView
 * and any other value a WebViewController. The start, cancel and repeat callbacks do nothing.
 */
package app.browser;

import android.animation.Animator;

public final class AnimatorEndListener implements Animator.AnimatorListener {
    public final int kind;
    public final Object target;

    public AnimatorEndListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        switch (kind) {
            case 0:
                // ValueAnimator.cancel() also reports an end, so the cancel in
                // BrowserView.animateProgress reaches here before the field is reassigned, and the
                // old animator is the one cleared.
                BrowserView view = (BrowserView) target;
                view.progressAnimator.removeAllUpdateListeners();
                view.progressAnimator.removeAllListeners();
                break;
            default:
                WebViewController controller = (WebViewController) target;
                controller.progressAnimator.removeAllUpdateListeners();
                controller.progressAnimator.removeAllListeners();
                break;
        }
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
    }
}
