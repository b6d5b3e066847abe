/*
 * Handles dialog button clicks, with the action chosen by the constructor's kind. Kind 0 grants a
 * geolocation request. Kind 1 passes a URL to the activity's saveOrDownload. Kind 2 opens a URI in
 * an Intent and dismisses the dialog. Any other kind treats the clicked index as an image option
 * and runs an ImageTask on a new thread. The meaning of target and owner depends on kind, and so
 * do the casts in onClick.
 */
package app.browser;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;

import app.browser2.BrowserActivity;
import app.browser2.StringDecoder;
import app.image.ImageLongClickListener;
import app.image.ImageTask;
import app.image.UpdateChecker;

public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object owner;

    /**
     * Same fields as the other constructor, but the argument order differs and target must be a
     * String; this form is used by the kinds whose target is a string.
     */
    public DialogActionListener(Object owner, String target, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.target = target;
        tag();
    }

    public DialogActionListener(Object target, int kind, Object owner) {
        this.kind = kind;
        this.target = target;
        this.owner = owner;
        tag();
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                String origin = (String)target;
                ((GeolocationPermissionsCallback)owner).invoke(origin, true, true);
                tag();
                return;
            case 1:
                BrowserActivity activity = ((UpdateChecker)owner).context;
                activity.saveOrDownload(activity, (String)target);
                tag();
                return;
            case 2:
                Uri uri = Uri.parse((String)target);
                tag();
                Intent intent = new Intent(StringDecoder.decode(""), uri);
                ((BrowserActivity)owner).startActivity(intent);
                dialog.dismiss();
                tag();
                return;
            default:
                String extra = ((WebView.HitTestResult)owner).getExtra();
                // Only choices 0 to 2 start an ImageTask, which gets the hit-test extra and the
                // chosen index and runs off the UI thread. Any other index just closes the dialog.
                if (which < 3) {
                    Activity act = ((ImageLongClickListener)target).activity;
                    new Thread(new ImageTask(extra, act, which, 0)).start();
                }
                dialog.cancel();
                tag();
                return;
        }
    }

    public static String tag() { return ""; }
    public static void logEvent(String tag, String message) {}
}
