/*
 * Runnable that checks a remote XML document for a different app version and, if one is found,
 * shows an update dialog on the running thread. Unless forced, it first stops when a stored
 * preference equals today's date. It downloads the URL and reads the first element of four tags:
 * the version, a negative-button value, a message and a download URL. It compares the version with
 * the installed versionCode, and while the dialog is up, run blocks in Looper.loop.
 */
package app.image;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;

import app.browser.DialogActionListener;
import app.browser2.BrowserActivity;
import app.browser2.StringDecoder;
import app.common.ButtonClickListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public final class UpdateChecker implements Runnable {

    public final BrowserActivity context;
    public final boolean forceCheck;
    public final String url;

    /**
     * forceCheck bypasses the once-per-day gate, and url is the XML document to fetch.
     */
    public UpdateChecker(boolean forceCheck, BrowserActivity browserActivity, String url) {
        this.forceCheck = forceCheck;
        context = browserActivity;
        this.url = url;
        emptyString();
    }

    public static void trace(String str, String str2) {
    }

    public static String emptyString() {
        return "";
    }

    @Override
    public final void run() {
        Context context = this.context;
        emptyString();
        // unless forced, check at most once per day
        if (!this.forceCheck) {
            emptyString();
            trace("", "");
            SharedPreferences sharedPreferences = context.getSharedPreferences(StringDecoder.decode(""), 0);
            emptyString();
            trace("", "");
            // The stored value is compared with today's date in the default locale's date format;
            // if they are equal, the run ends before any network access.
            if (sharedPreferences.getString(StringDecoder.decode(""), "").equals(DateFormat.getDateInstance().format(new Date()))) {
                emptyString();
                return;
            }
        }
        // The body is read in 1024-byte chunks until read returns -1, and try-with-resources
        // closes the stream.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        String response = "";
        boolean downloaded = true;
        try {
            URL updateUrl = new URL(this.url);
            try (InputStream inputStream = ((HttpURLConnection) updateUrl.openConnection()).getInputStream()) {
                byte[] buf = new byte[1024];
                while (true) {
                    int n = inputStream.read(buf);
                    if (n == -1) {
                        break;
                    }
                    byteArrayOutputStream.write(buf, 0, n);
                }
            }
        } catch (Exception e) {
            // Any failure, including one partway through reading, sets downloaded to false, so a
            // partial body is discarded and response keeps its initial value.
            downloaded = false;
        }
        if (downloaded) {
            // toString decodes with the platform default charset; one leading character is dropped
            // when the body starts with a decoded prefix.
            response = byteArrayOutputStream.toString();
            emptyString();
            if (response.startsWith(StringDecoder.decode(""))) {
                response = response.substring(1);
            }
        }
        emptyString();
        trace("", "");
        String versionTag = StringDecoder.decode("");
        if (response.contains(versionTag)) {
            DocumentBuilderFactory factory =
                    DocumentBuilderFactory.newInstance();
            // Entity references are not expanded while parsing the downloaded XML.
            factory.setExpandEntityReferences(false);
            try {
                DocumentBuilder documentBuilder = factory.newDocumentBuilder();
                InputSource inputSource = new InputSource();

                StringReader reader = new StringReader(response);

                inputSource.setCharacterStream(reader);
                Document document = documentBuilder.parse(inputSource);
                // Each value is the trimmed text of the first element with that tag. A missing tag
                // makes item(0) null, the resulting exception is caught below and no dialog
                // appears.
                String latestVersion = document.getElementsByTagName(versionTag).item(0).getTextContent().trim();
                emptyString();
                trace("", "");
                // This text is lowercased and passed to the negative button's listener.
                String str2 = document.getElementsByTagName(StringDecoder.decode("")).item(0)
                        .getTextContent().toLowerCase().trim();
                emptyString();
                trace("", "");
                String updateMessage = document.getElementsByTagName(StringDecoder.decode("")).item(0)
                        .getTextContent().trim();
                emptyString();
                trace("", "");
                String downloadUrl = document.getElementsByTagName(StringDecoder.decode("")).item(0)
                        .getTextContent().trim();
                long versionCode = 0L;
                try {
                    // If the package lookup fails, versionCode stays 0.
                    versionCode = context.getApplicationContext().getPackageManager()
                            .getPackageInfo(context.getPackageName(), 0).versionCode;
                } catch (Exception exception) {
                }
                // A string comparison rather than a numeric one: an installed 12 against a server
                // value of either 13 or 11 shows the dialog.
                if (!new StringBuilder().append("").append(versionCode).toString().equals(latestVersion)) {
                    // Gives the running thread a Looper so the dialog can be built and shown on
                    // it. On a thread that already has one, such as the main thread, prepare
                    // throws and the catch below prints the error.
                    Looper.prepare();
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    AlertDialog alertDialog = builder.create();
                    emptyString();
                    trace("", "");
                    alertDialog.setTitle(StringDecoder.decode(""));
                    emptyString();
                    alertDialog.setMessage(StringDecoder.decode("") + updateMessage);
                    // The positive button gets the download URL through DialogActionListener, and
                    // the negative button gets the lowercased tag text through
                    // ButtonClickListener.
                    DialogActionListener dialogActionListener = new DialogActionListener(this, downloadUrl, 1);
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.hint_yes), dialogActionListener);
                    ButtonClickListener buttonClickListener = new ButtonClickListener(1, str2);
                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.hint_no), buttonClickListener);
                    // Because the dialog is not cancelable and SearchKeyListener consumes the
                    // search key, only its buttons close it.
                    alertDialog.setCancelable(false);
                    SearchKeyListener searchKeyListener = new SearchKeyListener(0);
                    alertDialog.setOnKeyListener(searchKeyListener);
                    alertDialog.show();
                    // Blocks this thread processing messages until its Looper is quit, so run does
                    // not return before then.
                    Looper.loop();
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        emptyString();
    }
}
