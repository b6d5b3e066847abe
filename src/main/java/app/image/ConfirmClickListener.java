/*
 * Dialog button listener that, on any button, passes the activity and the two strings it was built
 * with to AppUtils.showDeviceInfoDialog.
 */
package app.image;

import android.content.DialogInterface;

import app.browser2.BrowserActivity;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {

    public final BrowserActivity host;
    public final String link;
    public final String message;

    public ConfirmClickListener(BrowserActivity browserActivity, String str, String str2) {
        host = browserActivity;
        link = str;
        message = str2;
        emptyString();
    }

    public static String emptyString() {
        return "";
    }

    public static void trace(String str, String str2) {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int clicked) {
        String str = link;
        String str2 = message;
        AppUtils.showDeviceInfoDialog(host, str, str2);
        emptyString();
    }
}
