/*
 * Holds three mutable static ints and a helper. The helper passes one file's absolute path to
 * MediaScannerConnection, with no MIME type and no completion callback.
 */
package app.common;

import android.app.Activity;
import android.media.MediaScannerConnection;

import java.io.File;

public abstract class Constants {
    public static int value;
    public static int salt;
    public static int MODE;

    // lets the media scanner index a saved file
    public static void scanFile(Activity activity, File file) {
        MediaScannerConnection.scanFile(activity, new String[]{file.getAbsolutePath()}, null, null);
    }
}
