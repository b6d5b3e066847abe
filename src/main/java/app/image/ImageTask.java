/*
 * Runnable whose work depends on taskType. For taskType 0 it turns payload into a bitmap, from an
 * inline base64 data URL or by an HTTP GET, writes it as a PNG under /sdcard/Pictures, and then,
 * by action, hands it to the media scanner or sends it through an explicit share intent to another
 * app's component. Any other taskType applies a Typeface (context) with style action to a TextView
 * (payload), which must happen on the UI thread. The download blocks, so taskType 0 needs a worker
 * thread; its messages reach the user through AppUtils.showMessageOnUiThread.
 */
package app.image;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Base64;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.common.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ImageTask implements Runnable
{
    public ImageTask(Object payload, Object context, int action, int taskType)
    {
        this.taskType = taskType;
        this.payload = payload;
        this.context = context;
        this.action = action;
    }

    public final void run()
    {
        switch (taskType) {
            // Reached for every taskType except 0, not only for unexpected values.
            default:
                ((TextView) payload)
                        .setTypeface((Typeface) context, action);
                return;

            case 0:
                final String image_url = (String) payload;
                final Activity activity = (Activity) context;
                boolean flag;
                // Any URL containing base64, is treated as inline data; everything else goes to
                // the network.
                if (image_url.contains("base64,"))
                    flag = true;
                else
                    flag = false;
                Bitmap img;
                File file;
                int type;
                if (flag)
                {
                    // split(",")[1] keeps the text between the first and second comma, e.g.
                    // data:image/png;base64,XYZ gives XYZ. Invalid base64 throws and is caught
                    // below, and bytes that are not an image make decodeByteArray return null;
                    // both leave img null.
                    String base64_str = image_url.split(",")[1];
                    try {
                        byte bt[] = Base64.decode(base64_str, Base64.DEFAULT);
                        img = BitmapFactory.decodeByteArray(bt, 0, bt.length);
                    }
                    catch (Exception e)
                    {
                        img = null;
                        e.printStackTrace();
                    }
                } else
                {
                    img = null;
                    InputStream is = null;
                    ByteArrayOutputStream byteArrayOutputStream = null;
                    HttpURLConnection httpURLConnection = null;
                    try
                    {
                        httpURLConnection = (HttpURLConnection) (new URL(image_url))
                                .openConnection();
                        httpURLConnection.setRequestMethod("GET");
                        // Only a 2000 ms read timeout is set; the connect timeout keeps its
                        // default.
                        httpURLConnection.setReadTimeout(2000);
                        httpURLConnection.connect();
                        int response_code = httpURLConnection.getResponseCode();
                        // Any status other than 200 skips reading the body and leaves img null.
                        if (response_code == 200)
                        {
                            is = httpURLConnection.getInputStream();
                            byteArrayOutputStream = new ByteArrayOutputStream();
                            // Copies the body into memory in 8192-byte chunks until read returns
                            // -1, then decodes all of it in one call.
                            byte bytes[] = new byte[8192];
                            int read;
                            while ((read = is.read(bytes)) != -1)
                            {
                                byteArrayOutputStream.write(bytes, 0, read);
                            }

                            byte bytes_stream[] = byteArrayOutputStream.toByteArray();
                            img = BitmapFactory.decodeByteArray(bytes_stream, 0, bytes_stream.length);

                            if (is != null)
                            {
                                try {
                                    is.close();
                                } catch (IOException e)
                                {
                                    AppUtils.showMessageOnUiThread(activity, "");
                                    e.printStackTrace();
                                }
                            }
                            if (byteArrayOutputStream != null)
                            {
                                try {
                                    byteArrayOutputStream.close();
                                } catch (IOException e)
                                {
                                    AppUtils.showMessageOnUiThread(activity, "");
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        // Any exception, such as a malformed URL or a read timeout, shows a
                        // message and closes whichever streams were opened; img stays null.
                        e.printStackTrace();
                        AppUtils.showMessageOnUiThread(activity, "");
                        if (is != null)
                        {
                            try {
                                is.close();
                            } catch (IOException e2)
                            {
                                AppUtils.showMessageOnUiThread(activity, "");
                                e2.printStackTrace();
                            }
                        }
                        if (byteArrayOutputStream != null)
                        {
                            try {
                                byteArrayOutputStream.close();
                            } catch (IOException e2)
                            {
                                AppUtils.showMessageOnUiThread(activity, "");
                                e2.printStackTrace();
                            }
                        }
                    }
                    catch (Throwable ex)
                    {
                        // Only Errors and other throwables that are not Exceptions get here, since
                        // Exception is caught above; the streams are closed and the throwable is
                        // rethrown.
                        if (is != null)
                        {
                            try {
                                is.close();
                            } catch (IOException e)
                            {
                                AppUtils.showMessageOnUiThread(activity, "");
                                e.printStackTrace();
                            }
                        }
                        if (byteArrayOutputStream != null)
                        {
                            try {
                                byteArrayOutputStream.close();
                            } catch(IOException e)
                            {
                                AppUtils.showMessageOnUiThread(activity, "");
                                e.printStackTrace();
                            }
                        }
                        throw ex;
                    }
                    finally
                    {
                        // Runs on every path, so the connection is released even when reading,
                        // decoding or closing failed.
                        if (httpURLConnection != null)
                        {
                            httpURLConnection.disconnect();
                        }
                    }
                }
                // A failed download or decode shows a message and ends the task before any file is
                // created.
                if (img == null) {
                    AppUtils.showMessageOnUiThread(activity, "");
                    return;
                }
                type = action;
                // Absolute path; mkdir creates only this final directory level.
                file = new File("/sdcard/Pictures");
                if (!file.exists())
                {
                    file.mkdir();
                }
                // The name is the current millisecond clock value plus .png, so two saves within
                // the same millisecond use the same file and the later one overwrites it.
                String img_name = System.currentTimeMillis() + ".png";
                file = new File(file, img_name);
                try
                {
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    try (FileOutputStream fileOutputStream = new FileOutputStream(file))
                    {
                        // PNG is lossless, so the quality value 100 has no effect;
                        // try-with-resources closes the stream even if compress or flush throws.
                        img.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                        fileOutputStream.flush();
                    }

                    // Each action code shows its own confirmation text once the file is written;
                    // codes outside 0..2 save without a message.
                    if (type == 0) {
                        AppUtils.showMessageOnUiThread(activity, "图片保存成功");
                    }
                    if (type == 1) {
                        AppUtils.showMessageOnUiThread(activity, "图片发送给朋友");
                    }
                    if (type == 2) {
                        AppUtils.showMessageOnUiThread(activity, "图片发送到朋友圈");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showMessageOnUiThread(activity, "");
                }
                // Action 0 passes the file to Constants.scanFile; actions 1 and 2 share it as an
                // image stream instead.
                if (type == 0) {
                    Constants.scanFile(activity, file);
                }
                if (type == 1) {
                    try {
                        Intent intent = new Intent();
                        ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
                        intent.setComponent(comp);
                        intent.setAction("android.intent.action.SEND");
                        intent.setType("image/*");
                        intent.putExtra("android.intent.extra.TEXT", "");
                        // The authority is the app package plus .fileProvider and must match a
                        // provider declared for this app, with the file under a path that provider
                        // exposes; otherwise getUriForFile throws IllegalArgumentException, which
                        // ends in the toast below.
                        Uri shareUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", file);
                        intent.putExtra("android.intent.extra.STREAM", shareUri);
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        // A missing target app surfaces here as ActivityNotFoundException and is
                        // shown as a toast with its message.
                        AppUtils.showToast(activity, e.getMessage());
                    }
                }
                if (type == 2) {
                    try {
                        Intent intent = new Intent();
                        // Same flow as action 1 but with a different target activity and without
                        // the text extra.
                        ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
                        intent.setComponent(comp);
                        intent.setAction("android.intent.action.SEND");
                        Uri shareUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", file);
                        intent.putExtra("android.intent.extra.STREAM", shareUri);
                        intent.setType("image/*");
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        AppUtils.showToast(activity, e.getMessage());
                    }
                }

                return;
        }
    }

    /**
     * Meaning depends on taskType: for 0, payload is the image URL, context the Activity and
     * action the follow-up code; otherwise payload is a TextView, context a Typeface and action
     * its style.
     */
    public final int action;
    public final Object payload;
    public final Object context;
    public final int taskType;
}
