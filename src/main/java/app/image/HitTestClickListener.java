/*
 * Handles a choice from an image long-press menu. For positions 0 to 2 it starts a new thread
 * running an ImageTask with the hit-test URL, the activity and the chosen position.
 */
package app.image;

import android.app.Activity;
import android.content.DialogInterface;

import com.tencent.smtt.sdk.WebView;

public final class HitTestClickListener implements DialogInterface.OnClickListener {
    public final TbsImageLongClickListener owner;

    public final WebView.HitTestResult hitResult;

    public HitTestClickListener(TbsImageLongClickListener tbsImageLongClickListener, WebView.HitTestResult hitTestResult) {
        owner = tbsImageLongClickListener;
        hitResult = hitTestResult;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        String imageUrl = hitResult.getExtra();
        // Positions 3 and above only close the dialog; cancel runs for every choice.
        if (which < 3) {
            Activity activity = owner.activity;
            Thread thread = new Thread(new ImageTask(imageUrl, activity, which, 0));
            thread.start();
        }
        dialogInterface.cancel();
    }
}
