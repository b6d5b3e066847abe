/*
 * Logs the path and content Uri of each completed media scan at info level, and nothing else
 * reacts to it.
 */
package app.browser2;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

public final class MediaScanLogger implements MediaScannerConnection.OnScanCompletedListener {

    @Override
    public final void onScanCompleted(String path, Uri uri) {
        Log.i("", path + " " + uri);
    }
}
