/*
 * Answers dialog button clicks according to kind.
 */
package app.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import app.browser2.StringDecoder;
import app.task.ResultHolder;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

// 0 opens the downloaded file, 1 the update was declined, 2 the licence dialog was cancelled: leave the app
public final class ButtonClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public ButtonClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                ResultHolder holder = (ResultHolder) target;
                File file = (File) holder.target;
                Context context = (Context) holder.argument;
                // The authority is the package name plus ".fileProvider", so it must match the
                // provider this app declares. The file must also lie under a path that provider
                // shares; otherwise getUriForFile throws IllegalArgumentException.
                Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The MIME type comes from the content resolver for the content URI, so that an
                // app handling that type can be chosen. FLAG_GRANT_READ_URI_PERMISSION lets that
                // app read the file through the URI.
                intent.setDataAndType(uri, context.getContentResolver().getType(uri));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(intent);
                break;
            }
            case 1: {
                // declined today: the update check waits until tomorrow, unless forced
                Context context = ((android.app.Dialog) dialog).getContext();
                // Stores today's date in the default locale's date format. commit writes
                // synchronously before the dialog is dismissed.
                context.getSharedPreferences(StringDecoder.decode(""), 0).edit()
                        .putString(StringDecoder.decode(""), DateFormat.getDateInstance().format(new Date())).commit();
                dialog.dismiss();
                break;
            }
            default:
                ((Activity) target).finish();
                break;
        }
    }
}
