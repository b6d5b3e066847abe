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
    public final void onClick(DialogInterface dialogInterface, int n) {
        String string = hitResult.getExtra();
        if (n < 3) {
            Activity activity = owner.activity;
            Thread thread = new Thread(new ImageTask(string, activity, n, 0));
            thread.start();
        }
        dialogInterface.cancel();
    }
}
