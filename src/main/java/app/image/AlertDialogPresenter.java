/*
 * Serves two roles fixed by the constructor and kept in mode. In mode 0 it handles a click on a
 * registration dialog: it checks a typed serial against a hex digest of another field's text plus
 * a salt, and records expiry and device data in the activity's preferences. In mode 1 it is the
 * SpinnerPopup of a DialogSpinner: it shows the items as a single-choice dialog and passes the
 * chosen position back. The four Object fields hold different types in each mode, so each method
 * only works in its own mode. In mode 1, setAdapter must run before show.
 */
package app.image;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import app.browser.DialogClickListener;
import app.browser2.BrowserActivity;
import app.browser2.StringDecoder;
import app.common.Constants;
import dialog.AlertParams;
import dialog.DialogBuilder;
import dialog.DialogWrapper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import l.DialogSpinner;
import l.DropDownAdapter;
import l.SpinnerPopup;

public final class AlertDialogPresenter implements DialogInterface.OnClickListener, SpinnerPopup {

    /**
     * 0 from the registration constructor and 1 from the spinner constructor; onClick treats any
     * value other than 0 as the spinner case.
     */
    public final int mode;
    /**
     * In mode 0, the EditText whose text is hashed; in mode 1, the list adapter from setAdapter,
     * cast to DropDownAdapter in show and onClick.
     */
    public Object adapter;
    /**
     * In mode 0, the BrowserActivity used for preferences and result dialogs; in mode 1, the
     * prompt text used as the dialog title.
     */
    public Object prompt;
    /**
     * In mode 0, the EditText holding the serial; in mode 1, the DialogWrapper while one exists,
     * null before show and after dismiss.
     */
    public KeyEvent.Callback popup;
    /**
     * In mode 0, the salt appended to the hashed text; in mode 1, the owning DialogSpinner.
     */
    public final Object source;

    public AlertDialogPresenter(EditText editText, BrowserActivity browserActivity, EditText editText2, String str) {
        mode = 0;
        this.popup = editText;
        this.prompt = browserActivity;
        this.adapter = editText2;
        this.source = str;
        AlertDialogPresenter.emptyString();
    }

    /**
     * Leaves adapter, prompt and popup null until setAdapter, setPromptText and show fill them.
     */
    public AlertDialogPresenter(DialogSpinner spinner) {
        mode = 1;
        this.source = spinner;
        AlertDialogPresenter.emptyString();
    }

    public static String emptyString() {
        return "";
    }

    public static void trace(String str, String str2) {
    }

    @Override
    public final void setHorizontalOriginalOffset(int offset) {
        AlertDialogPresenter.emptyString();
        AlertDialogPresenter.trace("", "");
        String str = StringDecoder.decode("");
        AlertDialogPresenter.emptyString();
        AlertDialogPresenter.trace("", "");
        Log.e(str, StringDecoder.decode(""));
        AlertDialogPresenter.emptyString();
    }

    @Override
    public final boolean isShowing() {
        Dialog dialog = (DialogWrapper)this.popup;
        // Reports false before the first show and after dismiss, when popup is null.
        return dialog != null ? dialog.isShowing() : false;
    }

    @Override
    public final int getHorizontalOffset() {
        return 0;
    }

    @Override
    public final void dismiss() {
        DialogWrapper dialog = (DialogWrapper)this.popup;
        // Nulling popup after dismissing makes a second dismiss do nothing and makes isShowing
        // report false.
        if (dialog != null) {
            dialog.dismiss();
            this.popup = null;
        }
        AlertDialogPresenter.emptyString();
    }

    @Override
    public final void show(int textDirection, int textAlignment) {
        // With no adapter nothing is built, so calling show before setAdapter has no effect.
        if (this.adapter == null) {
            AlertDialogPresenter.emptyString();
            return;
        }
        DialogSpinner spinner = (DialogSpinner)this.source;
        DialogBuilder builder = new DialogBuilder(spinner.getPopupContext());
        CharSequence charSequence = (CharSequence)this.prompt;
        AlertParams alertParams = builder.params;
        // With no prompt text the dialog gets no title.
        if (charSequence != null) {
            alertParams.title = charSequence;
        }
        DropDownAdapter dropDownAdapter = (DropDownAdapter)this.adapter;
        int selectedPosition = spinner.getSelectedItemPosition();
        alertParams.adapter = dropDownAdapter;
        alertParams.itemsListener = this;
        // Pre-checks the spinner's current selection so the radio mark matches what the spinner
        // shows; itemsListener routes taps back to onClick.
        alertParams.checkedItem = selectedPosition;
        alertParams.singleChoice = true;
        DialogWrapper dialog = builder.create();
        // Kept in popup so that isShowing and dismiss reach this dialog.
        this.popup = dialog;
        ListView listView = dialog.listView;
        // Applied to the dialog's list before show, so the rows first draw with the spinner's text
        // direction and alignment.
        listView.setTextDirection(textDirection);
        listView.setTextAlignment(textAlignment);
        dialog.show();
        AlertDialogPresenter.emptyString();
    }

    @Override
    public final int getVerticalOffset() {
        return 0;
    }

    @Override
    public final Drawable getBackground() {
        AlertDialogPresenter.emptyString();
        return null;
    }

    @Override
    public final CharSequence getHintText() {
        CharSequence charSequence = (CharSequence)this.prompt;
        AlertDialogPresenter.emptyString();
        return charSequence;
    }

    @Override
    public final void setPromptText(CharSequence charSequence) {
        this.prompt = charSequence;
        AlertDialogPresenter.emptyString();
    }

    @Override
    public final void setBackgroundDrawable(Drawable drawable) {
        AlertDialogPresenter.emptyString();
        AlertDialogPresenter.trace("", "");
        String str = StringDecoder.decode("");
        AlertDialogPresenter.emptyString();
        AlertDialogPresenter.trace("", "");
        Log.e(str, StringDecoder.decode(""));
        AlertDialogPresenter.emptyString();
    }

    @Override
    public final void setVerticalOffset(int offset) {
        AlertDialogPresenter.emptyString();
        AlertDialogPresenter.trace("", "");
        String str = StringDecoder.decode("");
        AlertDialogPresenter.emptyString();
        Log.e(str, StringDecoder.decode(""));
        AlertDialogPresenter.emptyString();
    }

    @Override
    public final void setAdapter(ListAdapter listAdapter) {
        // Stored for show to build the list and for onClick to look up item ids.
        this.adapter = listAdapter;
        AlertDialogPresenter.emptyString();
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int code) {
        Object object = this.source;
        switch (mode) {
            case 0: {
                // The trimmed serial: its first six characters must equal the checksum, and
                // anything after them is the validity suffix.
                String serial = ((EditText)this.popup).getText().toString().trim();
                int n2 = serial.length();
                BrowserActivity browserActivity = (BrowserActivity)this.prompt;
                AlertDialogPresenter.emptyString();
                AlertDialogPresenter.trace("", "");
                String errorMessage = StringDecoder.decode("");
                AlertDialogPresenter.emptyString();
                String buttonText = StringDecoder.decode("");
                AlertDialogPresenter.emptyString();
                String title = StringDecoder.decode("");
                String resultMessage;
                // characters after the sixth encode the validity period in days (hex, multiple of 23)
                if (n2 > 6) {
                    // Example: serial ABC1232E gives suffix 2E, which is hex 46, or 2 times 23, so
                    // days is 2; a suffix of 1A (26) or a non-hex suffix leaves days at -1.
                    String suffix = serial.substring(6);
                    serial = serial.substring(0, 6);
                    Calendar calendar = Calendar.getInstance();
                    AlertDialogPresenter.emptyString();
                    AlertDialogPresenter.trace("", "");
                    String baseDate = StringDecoder.decode("");
                    // The base date is parsed from a decoded string by the Date(String)
                    // constructor.
                    calendar.setTime(new Date(baseDate));
                    int days = -1;
                    try {
                        int value = Integer.parseInt(suffix, 16);
                        if (value % 23 == 0) {
                            days = value / 23;
                        }
                    } catch (NumberFormatException e) {
                    }
                    // Field 6 is Calendar.DAY_OF_YEAR; add rolls over month and year ends, so days
                    // of -1 puts the expiry one day before the base date.
                    calendar.add(6, days);
                    Date expiry = calendar.getTime();
                    // An expiry at or before now shows the error dialog and returns before the
                    // checksum is compared, so nothing is stored.
                    if (expiry.compareTo(new Date()) <= 0) {
                        AlertDialog alertDialog = new AlertDialog.Builder(browserActivity).create();
                        alertDialog.setMessage(errorMessage);
                        alertDialog.setTitle(title);
                        alertDialog.setCancelable(false);
                        alertDialog.setButton(-2, buttonText, new DialogClickListener(2));
                        alertDialog.show();
                        AlertDialogPresenter.emptyString();
                        return;
                    }
                    String expiryText = expiry.toString();
                    int n3 = Constants.MODE;
                    // Mode 0 is Context.MODE_PRIVATE; commit writes synchronously before the
                    // message is built.
                    SharedPreferences.Editor editor = browserActivity.getPreferences(0).edit();
                    AlertDialogPresenter.emptyString();
                    AlertDialogPresenter.trace("", "");
                    editor.putString(StringDecoder.decode(""), expiryText);
                    editor.commit();
                    AlertDialogPresenter.emptyString();
                    AlertDialogPresenter.trace("", "");
                    // The success message is a decoded prefix, then the expiry formatted with a
                    // decoded pattern, then a decoded suffix.
                    StringBuilder stringBuilder = new StringBuilder(StringDecoder.decode(""));
                    AlertDialogPresenter.emptyString();
                    AlertDialogPresenter.trace("", "");
                    String pattern = StringDecoder.decode("");
                    stringBuilder.append(new SimpleDateFormat(pattern).format(expiry));
                    AlertDialogPresenter.emptyString();
                    AlertDialogPresenter.trace("", "");
                    resultMessage = stringBuilder.append(StringDecoder.decode("")).toString();
                } else {
                    // A serial of six characters or fewer carries no expiry and gets a fixed
                    // decoded message.
                    AlertDialogPresenter.emptyString();
                    resultMessage = StringDecoder.decode("");
                }
                // The checksum is computed from the second field's text with the salt string
                // appended.
                String input = ((EditText)this.adapter).getText().toString();
                String salt = (String)object;
                String checksum;
                try {
                    String combined = input + salt;
                    AlertDialogPresenter.emptyString();
                    AlertDialogPresenter.trace("", "");
                    MessageDigest instance = MessageDigest.getInstance("");
                    instance.update(combined.getBytes());
                    byte[] digest = instance.digest();
                    StringBuilder stringBuilder = new StringBuilder();
                    for (int i = 0; i < digest.length; i++) {
                        // Adding 256 forces three hex digits, so substring(1) keeps two digits
                        // with any leading zero: byte 0x0A gives 266, which is "10a", then "0a".
                        stringBuilder.append(Integer.toString((digest[i] & 0xff) + 256, 16).substring(1));
                    }
                    // Six hex characters are the first three digest bytes, matching the
                    // six-character serial prefix.
                    checksum = stringBuilder.toString().substring(0, 6);
                } catch (NoSuchAlgorithmException noSuchAlgorithmException) {
                    noSuchAlgorithmException.printStackTrace();
                    checksum = null;
                }
                // On a match, one preference is overwritten and another receives the device id
                // before a success dialog is shown. In every branch the result dialog is not
                // cancelable, so only its button (-2 is BUTTON_NEGATIVE) closes it.
                if (checksum.equals(serial)) {
                    int n3 = Constants.MODE;
                    SharedPreferences.Editor editor = browserActivity.getPreferences(0).edit();
                    AlertDialogPresenter.emptyString();
                    String string8 = StringDecoder.decode("");
                    AlertDialogPresenter.emptyString();
                    AlertDialogPresenter.trace("", "");
                    editor.putString(string8, "");
                    editor.commit();
                    String deviceId = AppUtils.getDeviceId(browserActivity);
                    SharedPreferences.Editor editor2 = browserActivity.getPreferences(0).edit();
                    AlertDialogPresenter.emptyString();
                    editor2.putString(StringDecoder.decode(""), deviceId);
                    editor2.commit();
                    AlertDialog alertDialog = new AlertDialog.Builder(browserActivity).create();
                    alertDialog.setMessage(resultMessage);
                    alertDialog.setTitle(title);
                    alertDialog.setCancelable(false);
                    // The codes 2, 3 and 4 passed to DialogClickListener mark the expired,
                    // accepted and mismatched cases.
                    alertDialog.setButton(-2, buttonText, new DialogClickListener(3));
                    alertDialog.show();
                } else {
                    AlertDialog alertDialog = new AlertDialog.Builder(browserActivity).create();
                    alertDialog.setMessage(errorMessage);
                    alertDialog.setTitle(title);
                    alertDialog.setCancelable(false);
                    alertDialog.setButton(-2, buttonText, new DialogClickListener(4));
                    alertDialog.show();
                }
                AlertDialogPresenter.emptyString();
                return;
            }
            default: {
                // In spinner mode the tapped position becomes the selection. An item click is
                // fired with the adapter's id only when the spinner has an OnItemClickListener,
                // and then the popup is closed.
                AdapterView adapterView = (DialogSpinner)object;
                adapterView.setSelection(code);
                if (adapterView.getOnItemClickListener() != null) {
                    adapterView.performItemClick(null, code, ((DropDownAdapter)this.adapter).getItemId(code));
                }
                this.dismiss();
                AlertDialogPresenter.emptyString();
                return;
            }
        }
    }

    @Override
    public final void setHorizontalOffset(int offset) {
        AlertDialogPresenter.emptyString();
        String str = StringDecoder.decode("");
        AlertDialogPresenter.emptyString();
        AlertDialogPresenter.trace("", "");
        Log.e(str, StringDecoder.decode(""));
        AlertDialogPresenter.emptyString();
    }
}
