/*
 * When a view is clicked, copies the current text of an EditText to the system clipboard and then
 * shows a short toast.
 */
package app.image;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.browser2.BrowserActivity;
import app.browser2.StringDecoder;

public final class CopyClickListener implements View.OnClickListener {

    public final BrowserActivity activity;
    public final EditText input;

    public CopyClickListener(BrowserActivity activity, EditText input) {
        this.activity = activity;
        this.input = input;
        emptyString();
    }

    public static String emptyString() {
        return "";
    }

    public static void trace(String trace, String trace2) {
    }

    @Override
    public void onClick(View v) {
        BrowserActivity activity = this.activity;
        emptyString();
        // The service name is decoded at run time, and the result is cast to ClipboardManager, so
        // it has to name the clipboard service.
        Object systemService = activity.getSystemService(StringDecoder.decode(""));
        ClipboardManager clipboardManager = (ClipboardManager) systemService;
        EditText input = this.input;
        CharSequence sequence = input.getText();
        CharSequence sequence2 = input.getText();
        // The same text serves as both the clip's label and its content.
        ClipData clipData = ClipData.newPlainText(sequence, sequence2);
        clipboardManager.setPrimaryClip(clipData);
        emptyString();
        Toast.makeText(activity, StringDecoder.decode(""), Toast.LENGTH_SHORT).show();
        emptyString();
    }
}
