/*
 * One click listener shared by BrowserActivity dialogs, where kind picks the action. 0 opens the
 * app's all-files access settings, 1 asks for storage permissions, 2 handles the file chooser's
 * items, and any other kind finishes the activity. For kind 2, the pressed item index chooses
 * between camera, file picker and cancel. Results return to the activity under request codes 11
 * and 10000.
 */
package app.browser2;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final BrowserActivity activity;

    public DialogClickListener(int kind, BrowserActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                // all-files access settings of this app
                Intent settings = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                        Uri.parse("package:" + activity.getPackageName()));
                activity.startActivity(settings);
                break;
            case 1:
                // The permission result reaches the activity with request code 1.
                // Activity.requestPermissions exists only from API 23.
                activity.requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                break;
            case 2:
                // file chooser: camera, file, else cancel
                if (which == 0) {
                    // An empty image entry is created in the media store first, so the camera
                    // writes into it. Its Uri is kept on the activity for when result 11 arrives.
                    activity.cameraUri = activity.getContentResolver().insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
                    Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    camera.putExtra(MediaStore.EXTRA_OUTPUT, activity.cameraUri);
                    activity.startActivityForResult(camera, 11);
                } else if (which == 1) {
                    Intent file = new Intent(Intent.ACTION_GET_CONTENT);
                    file.addCategory(Intent.CATEGORY_OPENABLE);
                    file.setType("*/*");
                    // Several files may be picked at once. The chooser title is null, so the
                    // platform default title is shown.
                    file.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                    activity.startActivityForResult(Intent.createChooser(file, null), 10000);
                } else {
                    // Any other index cancels, including the negative button's index.
                    activity.cancelFileChooser();
                }
                break;
            default:
                // leave the app
                activity.finish();
                break;
        }
    }
}
