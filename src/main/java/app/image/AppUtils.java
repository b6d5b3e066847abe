/*
 * Collects static helpers shared across the browser: file size formatting, a lazily created shared
 * ResultHandler, a short hashed device id, runtime permission checks and requests, status bar
 * colouring with icon contrast picked from luminance, a dialog that shows the device id next to an
 * input field, and toast or UI-thread messages. Shared state lives in static fields: lock guards
 * resultHandler, and toast is one instance reused by every showToast call. showDeviceInfoDialog
 * depends on getDeviceId, and ImageTask reports its progress and errors through
 * showMessageOnUiThread.
 */
package app.image;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;

import app.browser2.App;
import app.browser2.BrowserActivity;
import app.browser2.StringDecoder;
import app.color.ColorBuffers;
import app.compat.PermissionCheck;
import app.common.ButtonClickListener;
import app.permission.PermissionRequester;
import app.result.ResultHandler;
import app.task.ResultHolder;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;

public abstract class AppUtils
{
    public static int textZoom = 100;
    public static ResultHandler resultHandler;
    /**
     * Guards the lazy creation in getResultHandler; no other method here synchronizes on it.
     */
    public static final Object lock = new Object();
    /**
     * Single Toast reused by showToast, so a new message replaces the visible text instead of
     * queuing another toast.
     */
    public static Toast toast;
    public static SharedPreferences prefs;
    /**
     * Picks a divisor by the byte count's range: below 1024 it is formatted as is, below 1048576
     * it is divided by 1024, below 1073741824 by 1048576, otherwise by 1073741824. For example
     * 1536 falls in the second range and formats 1.5 with the decoded pattern. Negative sizes fall
     * into the first range and are formatted unchanged.
     */
    public static String formatFileSize(long fileS)
    {
        final String SIZE_FORMAT = "";
        DecimalFormat df = new DecimalFormat(StringDecoder.decode(SIZE_FORMAT));

        // Zero returns at once without using the formatter.
        if(fileS == 0)
        {
            noOp("", "");
            return "";
        }

        String fileSizeStr = "";
        if (fileS < 1024) {
            fileSizeStr = df.format((double)fileS) + "";
        } else if (fileS < 1048576) {
            noOp("", "");
            fileSizeStr = df.format((double)fileS / (double)1024) + "";
        } else if (fileS < 1073741824) {
            noOp("", "");
            fileSizeStr = df.format((double)fileS / (double)1048576) + "";
        } else {
            fileSizeStr = df.format((double)fileS / (double)1073741824) + "";
        }
        return fileSizeStr;
    }
    /**
     * Creates the shared handler on the first call and returns that same instance afterwards;
     * holding lock makes concurrent first calls agree on one instance. The field is public, so
     * only reads through this method are guaranteed a non-null value.
     */
    public static ResultHandler getResultHandler() {
        synchronized (lock) {
            if(resultHandler == null) {
                resultHandler = new ResultHandler(11, false);
            }
            return resultHandler;
        }
    }
    /**
     * Builds an identifier from a secure system setting plus Build.SERIAL, hashes it with
     * MessageDigest and keeps the first six hex digits, that is, the first three digest bytes. If
     * the setting is null, Java string concatenation turns it into the text null before the serial
     * is appended. When the algorithm lookup throws, the raw unhashed concatenation is returned
     * instead, so the result's length and form depend on that outcome.
     */
    public static String getDeviceId(Activity context) {
        ContentResolver contentResolver = context.getContentResolver();
        final String SETTING_NAME = "";
        noOp("", "");
        String deviceId = Settings.Secure.getString(contentResolver, StringDecoder.decode(SETTING_NAME));
        deviceId += Build.SERIAL;
        try {
            final String DIGEST_ALGORITHM = "";
            MessageDigest messageDigest = MessageDigest.getInstance(DIGEST_ALGORITHM);
            byte[] deviceIdbyte = messageDigest.digest(deviceId.getBytes());
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < deviceIdbyte.length; i++) {
                // Masking with 0xFF maps the signed byte to 0..255; without it a byte of -1 would
                // print as ffffffff.
                String hex = Integer.toHexString(deviceIdbyte[i] & 0xFF);
                // Single-digit values get a leading zero so each byte adds exactly two characters,
                // e.g. 0x0a gives 0a rather than a; this fixed width is what makes substring(0, 6)
                // cover exactly three bytes.
                if (hex.length() < 2) {
                    stringBuilder.append(0);
                }
                stringBuilder.append(hex);
            }
            deviceId = stringBuilder.toString().substring(0, 6);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return deviceId;
    }
    /**
     * On API levels above 21 only, checks four permission names decoded here and, if any check is
     * not 0, requests all four together in the order p3, p2, p1, str. The || chain stops at the
     * first nonzero check, so later checks are skipped once a request is known to be needed. The
     * method returns without waiting for the user's answer.
     */
    public static void requestRequiredPermissions(Activity activity) {
        if (Build.VERSION.SDK_INT > 21) {
            noOp("", "");
            String p1 = StringDecoder.decode("");
            int checkPermission = PermissionCheck.check(activity, p1);
            noOp("", "");
            String p2 = StringDecoder.decode("");
            String p3 = StringDecoder.decode("");
            noOp("", "");
            String str = StringDecoder.decode("");
            if (checkPermission != 0 || PermissionCheck.check(activity, str) != 0 || PermissionCheck.check(activity, p3) != 0 || PermissionCheck.check(activity, p2) != 0) {
                PermissionRequester.request(activity, new String[]{p3, p2, p1, str});
            }
        }
    }
    /**
     * Checks each non-null, non-empty name with checkSelfPermission (0 is
     * PackageManager.PERMISSION_GRANTED), logs the name with its outcome, and stops at the first
     * one not granted. So the result is true only if at least one name was checked and every
     * checked name was granted: for {A granted, B denied, C granted} it stops at B and returns
     * false. A null context, an empty array, or one holding only null or empty names also returns
     * false.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        boolean hasAllPermissions = false;
        if (context != null) {
            for (String p : permissions) {
                if (p != null && !"".equals(p)) {
                    if (context.checkSelfPermission(p) == 0) {
                        hasAllPermissions = true;
                    } else {
                        hasAllPermissions = false;
                    }
                    final String STRING = "";
                    noOp("", "");
                    String TAG = StringDecoder.decode(STRING);
                    String format = p + "" + hasAllPermissions;
                    noOp("", "");
                    Log.i(TAG, format);
                    if (!hasAllPermissions) break;
                }
            }
        }
        return hasAllPermissions;
    }
    /**
     * Reports through resultHandler at once rather than after the user answers: on API 23 and
     * later, the first permission whose check is not 0 triggers a request for the whole array and
     * a false result. If all pass, the array is empty, or the device is below API 23, the result
     * is true. A null activity returns without calling the handler at all.
     */
    public static void requestPermissionsWithResult(Activity activity, ResultHandler resultHandler, String... permissions) {
        if (activity == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 23) {
            boolean hasAllPermission = true;
            for (String str : permissions) {
                if (PermissionCheck.check(activity, str) != 0) {
                    PermissionRequester.request(activity, permissions);
                    hasAllPermission = false;
                    break;
                }
            }
            if (hasAllPermission) {
                resultHandler.onResult(true);
            } else {
                resultHandler.onResult(false);
            }
        } else {
            resultHandler.onResult(true);
        }
        return;
    }

    /**
     * Sets the status bar colour, then chooses light or dark status bar icons from the colour's
     * relative luminance. Clearing FLAG_TRANSLUCENT_STATUS and adding
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS are required for setStatusBarColor to take effect.
     */
    public static void applyStatusBarColor(Activity activity, @ColorInt int statusColor) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(statusColor);
        // The scratch array is fetched from ColorBuffers, created with three slots on first use
        // and stored back so later calls reuse it; the XYZ results are written into it.
        double[] rgb = (double[]) ColorBuffers.tempArray.get();
        if (rgb == null) {
            rgb = new double[3];
            ColorBuffers.tempArray.set(rgb);
        }
        int R = Color.red(statusColor);
        int G = Color.green(statusColor);
        int B = Color.blue(statusColor);

        // A stored array whose length is not 3 makes this throw before any conversion is done.
        if (rgb.length != 3) {
            String message = StringDecoder.decode("");
            throw new IllegalArgumentException(message);
        } else {
            // sRGB to linear, then to CIE XYZ; rgb[1] is the luminance Y
            double redValue = (double)R / 255.0D;
            // Values below 0.04045 use the linear segment of the sRGB curve, the rest the 2.4
            // power segment. For a channel of 128: 128/255 = 0.502, (0.502 + 0.055) / 1.055 =
            // 0.528, raised to 2.4 gives about 0.216.
            double linearRed = redValue < 0.04045D ? redValue / 12.92D : Math.pow((redValue + 0.055D) / 1.055D, 2.4D);
            double greenValue = (double)G / 255.0D;
            double linearGreen = greenValue < 0.04045D ? greenValue / 12.92D : Math.pow((greenValue + 0.055D) / 1.055D, 2.4D);
            double blueValue = (double)B / 255.0D;
            double linearBlue = blueValue < 0.04045D ? blueValue / 12.92D : Math.pow((blueValue + 0.055D) / 1.055D, 2.4D);
            rgb[0] = (linearRed * 0.4124D + linearGreen * 0.3576D + linearBlue * 0.1805D) * 100.0D;
            rgb[1] = (linearRed * 0.2126D + linearGreen * 0.7152D + linearBlue * 0.0722D) * 100.0D;
            rgb[2] = (linearRed * 0.0193D + linearGreen * 0.1192D + linearBlue * 0.9505D) * 100.0D;
            double Y = rgb[1] / 100.0D;
            // Threshold at half luminance: white gives Y = 0.2126 + 0.7152 + 0.0722 = 1.0 and gets
            // the light status bar flag (dark icons), while a grey of 128 on all channels gives Y
            // about 0.216 and gets 0. Both calls replace the decor view's whole system UI flag
            // set, so any flags set there earlier are cleared.
            if(Y >= 0.5){
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                window.getDecorView().setSystemUiVisibility(0);
            }
        }
    }

    /**
     * Builds a vertical form in code: a prefix label from setcmd, a second label, a read-only but
     * selectable field holding this device's id, a third label and an empty input field.
     * AlertDialogPresenter receives the input field, the id field and promt_str to handle the
     * positive button, while the negative button uses ButtonClickListener with code 2. The device
     * id is computed on the calling thread before the dialog shows.
     */
    public static void showDeviceInfoDialog(final BrowserActivity activity, String setcmd, String promt_str) {
        LinearLayout layout = new LinearLayout(activity);
        noOp("", "");
        TextView tview_prefix = new TextView(activity);
        tview_prefix.setText(setcmd.concat(StringDecoder.decode("")));
        layout.addView(tview_prefix);
        TextView tview_cmp = new TextView(activity);
        tview_cmp.setText(StringDecoder.decode(""));
        layout.addView(tview_cmp);
        EditText et_saved = new EditText(activity);
        String devs = AppUtils.getDeviceId(activity);
        et_saved.setText(devs);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.MATCH_PARENT);
        et_saved.setLayoutParams(lp);
        // TYPE_NULL plus a null key listener block the soft keyboard and typing, while
        // setTextIsSelectable still lets the id be selected; taps go to the CopyClickListener
        // built around this field.
        et_saved.setInputType(InputType.TYPE_NULL);
        et_saved.setKeyListener(null);
        et_saved.setTextIsSelectable(true);
        et_saved.setOnClickListener(new CopyClickListener(activity, et_saved));
        layout.addView(et_saved);
        TextView tview_input = new TextView(activity);
        tview_input.setText(StringDecoder.decode(""));
        layout.addView(tview_input);
        EditText et_input = new EditText(activity);
        ViewGroup.LayoutParams lp2 = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        et_input.setLayoutParams(lp2);
        layout.addView(et_input);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Padding values are in pixels, so their visual size changes with screen density.
        layout.setPadding(10,10,10,10);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The dialog is created before it is configured, so title, view and buttons are set
        // through AlertDialog's own setters with explicit button constants.
        AlertDialog alert = builder.create();
        alert.setTitle(StringDecoder.decode(""));
        alert.setView(layout);
        AlertDialogPresenter listener1 = new AlertDialogPresenter(et_input, activity, et_saved, promt_str);
        alert.setButton(DialogInterface.BUTTON_POSITIVE,
                StringDecoder.decode(""), listener1);
        ButtonClickListener buttonClickListener = new ButtonClickListener(2, activity);
        noOp("", "");
        alert.setButton(DialogInterface.BUTTON_NEGATIVE,
                StringDecoder.decode(""), buttonClickListener);
        // Back presses and outside taps don't dismiss the dialog; key events also reach
        // SearchKeyListener(1).
        alert.setCancelable(false);
        alert.setOnKeyListener(new SearchKeyListener(1));
        alert.show();
        return;
    }

    /**
     * Posts a ResultHolder built with code 4 to the UI thread, so worker threads such as
     * ImageTask's can report text without touching views themselves.
     */
    public static void showMessageOnUiThread(Activity context, final String message) {
        context.runOnUiThread(new ResultHolder(context, message, 4, false));
    }

    /**
     * Reuses the static toast: the first call creates it with this context, and later calls only
     * change its text and show it again. Any exception, for example from building a toast on a
     * thread without a Looper, falls back to posting the same kind of ResultHolder as
     * showMessageOnUiThread on App.mainHandler.
     */
    public static void showToast(Context context, String message) {
        try {
            if (toast != null) {
                toast.setText(message);
            } else {
                toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            }
            toast.show();
        } catch (Exception e) {
            App.mainHandler.post(new ResultHolder(context, message, 4, false));
        }
    }

    public static String emptyTag() {
        return "";
    }

    /**
     * Its body is empty, so each call to it in this class has no effect.
     */
    public static void noOp(String s, String s1) {}
}
