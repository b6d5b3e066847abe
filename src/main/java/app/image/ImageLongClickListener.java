/*
 * Turns a long press on an image in the system WebView into a dialog of four choices, whose
 * selection DialogActionListener handles together with the hit-test result. Returning false leaves
 * the press to other handlers; returning true consumes it.
 */
package app.image;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;

import app.browser.DialogActionListener;
import app.browser2.BrowserActivity;
import app.browser2.webview.SystemWebViewHost;
import app.browser2.AppConfig;

public final class ImageLongClickListener implements View.OnLongClickListener
{
    public ImageLongClickListener(Activity activity, SystemWebViewHost hostView)
    {
        this.activity = activity;
        this.hostView = hostView;
    }

    public static void noOp(String s, String s1) {}

    public static String emptyTag()
    {
        return "";
    }

    /**
     * Checks run in order: storage permission through BrowserActivity (so activity must be one),
     * then the hit type must be an image or an image inside a link, then the feature flag. With
     * the flag off the press is consumed without a dialog. The first item starts preselected.
     */
    public final boolean onLongClick(View view)
    {
        if (!((BrowserActivity)activity).checkStoragePermission())
            return false;

        final WebView.HitTestResult result = hostView.getHitTestResult();
        if (result.getType() != WebView.HitTestResult.IMAGE_TYPE && result.getType() != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)
            return false;

        if (!AppConfig.imageActionsEnabled)
            return true;

        AppUtils.requestRequiredPermissions(activity);
        final String actions[] = {
                activity.getString(R.string.saveToGallery),
                activity.getString(R.string.shareToFriend),
                activity.getString(R.string.shareToMoments),
                activity.getString(R.string.cancel)
        };
        final DialogActionListener listener = new DialogActionListener(this, 3, result);
        final AlertDialog alert = (new AlertDialog.Builder(activity))
                .setSingleChoiceItems(actions, 0, listener)
        .create();

        alert.setCancelable(true);
        alert.setTitle(activity.getString(R.string.chooseTitle));
        alert.show();
        return true;
    }

    public final Activity activity;
    public final SystemWebViewHost hostView;
}
