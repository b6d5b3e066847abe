/*
 * Runs a browser screen that can drive either an X5 web view (BrowserWebView) or a system one
 * (SystemWebViewHost), and routes navigation, back, file-chooser and destroy calls by testing
 * whether currentWebView is a BrowserWebView. onCreate reads AppConfig to set window mode,
 * orientation, permissions, toolbars, alert, update and notice dialogs, and an optional second
 * layout. loadInitialUrl then builds the start address with a device-derived hash suffix and
 * passes it to loadUrl. Static helpers work out download file names from URL paths or
 * Content-Disposition headers and start external apps. saveOrDownload posts a script, stores
 * base64 image data in the gallery, or probes a link before running a PendingRequest on the main
 * thread. Upload callbacks wait in fields until onActivityResult or cancelFileChooser answers them
 * and then clears them.
 */
package app.browser2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.liulishuo.okdownload.DownloadTask;
import com.tencent.smtt.sdk.ValueCallback;
import com.umeng.commonsdk.UMConfigure;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.common.Constants;
import dialog.AlertParams;
import dialog.DialogBuilder;
import dialog.DialogWrapper;
import display.LayoutHelper;
import app.task.ResultHolder;
import app.compat.PermissionCheck;
import activity.PermissionActivity;
import app.browser.DialogActionListener;
import app.permission.PermissionRequester;
import app.browser2.AppConfig;
import app.image.AppUtils;
import app.image.CacheRegistry;
import app.image.ConfirmClickListener;
import app.image.ExitClickListener;
import app.image.ItemHolder;
import app.image.NoOpTouchListener;
import app.image.ToastUtil;
import app.image.UpdateChecker;
import app.image.WebPageHandler;

import app.web.BrowserWebView;
import app.browser2.webview.SystemWebViewHost;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

public class BrowserActivity extends Activity implements PermissionActivity {
    /**
     * 是否已获得存储权限
     */
    public boolean permissionGranted = false;
    public DownloadTask downloadTask;
    public static final String[] placeholders;
    /**
     * Case-insensitive pattern whose group 1 parseContentDisposition reads as the plain file-name
     * value when the charset-tagged form did not match.
     */
    public static final Pattern fileNamePattern;
    /**
     * Time of the last back press that showed the double-press hint in confirmExit. It is seeded
     * at class load, so a back press within 2000 ms of class loading exits at once.
     */
    public static long lastBackPressTime;

    static {
        placeholders = new String[]{StringDecoder.decode(""), StringDecoder.decode("")};
        fileNamePattern = Pattern.compile(StringDecoder.decode(""), Pattern.CASE_INSENSITIVE);
        lastBackPressTime = System.currentTimeMillis();
    }

    /**
     * 系统callback
     */
    public ValueCallback<Uri> uploadCallback;

    /**
     * x5文件选择回调处理
     */
    public ValueCallback<Uri[]> uploadCallbackX5;

    /**
     * 系统文件选择回调处理
     */
    public android.webkit.ValueCallback<Uri[]> uploadCallbackSystem;
    /**
     * Parsed from the launch intent's data in onCreate. When it is set, loadInitialUrl loads it
     * instead of the address it built.
     */
    public URL initialUrl;
    //地址栏
    public EditText urlInput;

    //主webview 腾讯原生的
    public BrowserWebView x5WebView;
    //系统的webview
    public SystemWebViewHost systemWebView;
    //主webview，可能是腾讯或者手机系统的
    public ViewGroup currentWebView;
    //进度
    public ProgressBar progressBar = null;
    public ViewGroup progressLayout;
    public ViewGroup loadingLayout;

    public FrameLayout fullscreenContainer;
    //记录初始url地址
    public String currentUrl = "";
    public ImageButton backButton;
    public ImageButton forwardButton;
    public ImageButton refreshButton;
    public ImageButton homeButton;
    public ImageButton menuButton;
    //标志栏
    public ImageView logoView;
    /**
     * Built in onCreate from the menu_more layout. Its clear-cache and exit buttons use
     * ToolbarClickListener codes 5 and 11.
     */
    public PopupWindow menuPopup;

    public WebView webView;
    /**
     * Shares App.mainHandler rather than creating a handler of its own.
     */
    public final Handler mHandler = App.mainHandler;
    /**
     * Sent to whichever upload callback is pending when request code 11 returns RESULT_OK.
     */
    public Uri cameraUri;
    public TextView titleText;
    public Button backButtonAlt;
    public Button menuButtonAlt;
    public Button shareButton;
    public View toolbarView;
    public FrameLayout webContainer;
    public TextView hintView;
    /**
     * Created in the constructor with this activity. onCreate sends it message 1 after 10 ms, and
     * onDestroy removes all of its pending callbacks and messages.
     */
    public final WebPageHandler delayHandler;
    /**
     * Self-reference set at the start of onCreate. confirmExit and setFullscreen read through it,
     * so they need onCreate to have run first.
     */
    public BrowserActivity activity;
    /**
     * The last storage-permission dialog. checkStoragePermission dismisses it before building a
     * new one, so repeated checks do not stack dialogs.
     */
    public DialogWrapper permissionDialog;

    public BrowserActivity() {
        // The handler needs this activity, so it is built here because a final field initialiser
        // could not pass a fully constructed owner.
        delayHandler = new WebPageHandler(this);
    }


    /**
     * Returns true when url starts with any of four decoded prefixes. The activity argument is not
     * read, and a null url throws NullPointerException.
     */
    public static boolean isWebUrl(BrowserActivity activity, String url) {
        return url.startsWith(StringDecoder.decode(
                "")) || url.startsWith(StringDecoder.decode(
                "")) || url.startsWith(StringDecoder.decode(
                "")) || url.startsWith(StringDecoder.decode(""));
    }

    public static void launchIntent(BrowserActivity activity, String uri) {
        try {
            // URI_INTENT_SCHEME lets the string carry its own action, data, package and extras.
            Intent intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
            // Adding CATEGORY_BROWSABLE and clearing the component and selector limits the target
            // to activities that accept browsable links, not the explicit class the URI names.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            // When nothing resolves the parsed intent, a new one is built from the raw URI. Its
            // action depends on whether the URI contains a decoded marker, and it is started
            // without a resolve check, so an ActivityNotFoundException ends in the catch.
            if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
                if (uri.contains(StringDecoder.decode(""))) {
                    intent = new Intent(StringDecoder.decode(""));
                    intent.setData(Uri.parse(uri));
                } else {
                    intent = new Intent(StringDecoder.decode(""), Uri.parse(uri));
                }
            }
            activity.startActivity(intent);
        } catch (Exception e) {
            // Failures are only logged, so the caller gets no signal that nothing was opened.
            Log.e("", e.getMessage());
        }
    }

    /**
     * 从链接路径中取文件名，取不到时按链接哈希生成
     */
    public static String fileNameFromUrl(String url) {
        try {
            String path = new URL(url).getPath();
            // A path that ends with the checked suffix loses its last character before the segment
            // search.
            if (path.endsWith("")) {
                path = path.substring(0, path.length() - 1);
            }
            int lastSlash = path.lastIndexOf('/');
            // Needs at least one slash and at least one character after the last one. For
            // /files/a%20b.pdf, lastSlash is 6 and the segment a%20b.pdf is then URL-decoded as
            // UTF-8.
            if (lastSlash >= 0 && lastSlash < path.length() - 1) {
                String name = URLDecoder.decode(path.substring(lastSlash + 1), StandardCharsets.UTF_8.name());
                // The decoded name is cut at the first occurrence of a marker when it contains
                // one.
                return name.contains("") ? name.substring(0, name.indexOf("")) : name;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The hash-based name is the same for the same URL. Math.abs(Integer.MIN_VALUE) stays
        // negative, so for that single hash the number keeps its minus sign.
        return StringDecoder.decode("") + Math.abs(url.hashCode()) + StringDecoder.decode("");
    }

    /**
     * 请求链接并从响应头解析文件名，跟随重定向
     */
    public static String resolveFileName(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(StringDecoder.decode(""));
            // Each level gets 5000 ms to connect and 5000 ms to read, so a chain of redirects can
            // take several times that in total.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestProperty(StringDecoder.decode(""), StringDecoder.decode(""));
            int responseCode = connection.getResponseCode();
            // Only 301, 302 and 303 are followed. Any other status, 307 and 308 included, goes on
            // to header parsing of that response.
            if (responseCode == 301 || responseCode == 302 || responseCode == 303) {
                return resolveFileName(connection.getHeaderField(StringDecoder.decode("")));
            }
            String disposition = connection.getHeaderField(StringDecoder.decode(""));
            // An empty or missing header, or one that parses to nothing, drops through to the
            // path-based name.
            if (disposition != null && !disposition.isEmpty()) {
                String name = parseContentDisposition(disposition);
                if (name != null && !name.isEmpty()) {
                    return name;
                }
            }
            return fileNameFromUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
            return fileNameFromUrl(url);
        } finally {
            // The finally block runs after a recursive call returns, so every level of the
            // redirect chain closes its own connection.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * 优先用匹配的应用打开链接，否则弹出选择器
     */
    public static void openInBrowser(Activity activity, String url) {
        PackageManager packageManager = activity.getPackageManager();
        Intent query = new Intent(StringDecoder.decode(""), null);
        query.addCategory(StringDecoder.decode(""));
        // MATCH_DEFAULT_ONLY keeps only activities that declare the default category, the same set
        // an implicit startActivity could reach.
        List<ResolveInfo> list = packageManager.queryIntentActivities(query, PackageManager.MATCH_DEFAULT_ONLY);
        String viewAction = StringDecoder.decode("");
        if (list != null && list.size() > 0) {
            for (ResolveInfo info : list) {
                String label = packageManager.getApplicationLabel(info.activityInfo.applicationInfo).toString()
                        .toLowerCase(Locale.ROOT);
                if (label.contains(StringDecoder.decode(""))
                        || label.contains(StringDecoder.decode(""))
                        || label.contains(StringDecoder.decode(""))) {
                    Intent intent = new Intent();
                    intent.setAction(viewAction);
                    intent.setData(Uri.parse(url));
                    ActivityInfo activityInfo = info.activityInfo;
                    intent.setClassName(activityInfo.packageName, activityInfo.name);
                    activity.startActivity(intent);
                    return;
                }
            }
        }
        Intent intent = new Intent();
        intent.setAction(viewAction);
        intent.setData(Uri.parse(url));
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            intent.resolveActivity(activity.getPackageManager());
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.hint_choose_browser)));
        }
    }

    /**
     * 从响应头中解析文件名
     */
    public static String parseContentDisposition(String header) {
        try {
            if (header.contains(StringDecoder.decode(""))) {
                // For the charset-tagged form, group 1 is the charset name and group 2 the
                // percent-encoded value, decoded with that charset.
                Matcher matcher = Pattern.compile(StringDecoder.decode(""),
                        Pattern.CASE_INSENSITIVE).matcher(header);
                if (matcher.find()) {
                    String charset = matcher.group(1);
                    String encoded = matcher.group(2);
                    try {
                        return URLDecoder.decode(encoded, charset);
                    } catch (UnsupportedEncodingException e) {
                        // URLDecoder.decode(String, Charset) exists only from API 33. Below that,
                        // an unknown charset falls through to the plain-pattern attempt.
                        if (Build.VERSION.SDK_INT >= 33) {
                            return URLDecoder.decode(encoded, StandardCharsets.UTF_8);
                        }
                    }
                }
            }
            // The plain value loses its first and last character when both ends match one of two
            // checked pairs, and is then decoded as UTF-8.
            Matcher matcher = fileNamePattern.matcher(header);
            if (matcher.find()) {
                String value = matcher.group(1);
                return URLDecoder.decode(value.startsWith("") && value.endsWith("")
                                || value.startsWith("") && value.endsWith("") ? value.substring(1, value.length() - 1) : value,
                        StandardCharsets.UTF_8.name());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 修改导航按钮状态
     */
    public final void updateNavButtons() {
        if (currentWebView instanceof BrowserWebView) {
            if (x5WebView.canGoBack()) {
                backButton.setAlpha(255);
            } else {
                backButton.setAlpha(120);
            }
            if (x5WebView.canGoForward()) {
                forwardButton.setAlpha(255);
            } else {
                forwardButton.setAlpha(120);
            }
        } else {
            if (systemWebView.canGoBack()) {
                backButton.setAlpha(255);
            } else {
                backButton.setAlpha(120);
            }
            if (systemWebView.canGoForward()) {
                forwardButton.setAlpha(255);
            } else {
                forwardButton.setAlpha(120);
            }
        }
    }

    /**
     * 检查存储权限状态
     */
    public final boolean checkStoragePermission() {
        permissionGranted = false;
        if (Build.VERSION.SDK_INT >= 30) {
            if (!Environment.isExternalStorageManager()) {
                // 首先检查权限
                if (permissionDialog != null) {
                    permissionDialog.dismiss();
                    permissionDialog = null;
                }
                DialogBuilder builder = new DialogBuilder(this);
                AlertParams builderParams = builder.params;
                builderParams.title = builderParams.context.getText(R.string.app_name);
                builderParams.message = builderParams.context.getText(R.string.permission_message);
                // Only the API 30+ dialog has a cancel button (listener code 6); its confirm uses
                // code 0, while the API 23–29 dialog has just a confirm with code 1.
                app.browser.DialogClickListener action = new app.browser.DialogClickListener(6);
                builderParams.negativeText = builderParams.context.getText(R.string.cancel_button);   // 取消
                builderParams.negativeListener = action;
                DialogClickListener confirmAction = new DialogClickListener(0, this);
                builderParams.positiveText = builderParams.context.getText(R.string.confirm_exit);   // 确定
                builderParams.positiveListener = confirmAction;
                permissionDialog = builder.create();
                permissionDialog.show();
            } else {
                permissionGranted = true;
            }
        } else if (Build.VERSION.SDK_INT >= 23) {
            //android6之后需要动态获取权限
            String permission = StringDecoder.decode(
                    "");
            if (PermissionCheck.check(this, permission) != PackageManager.PERMISSION_GRANTED) {
                if (permissionDialog != null) {
                    permissionDialog.dismiss();
                    permissionDialog = null;
                }
                DialogBuilder builder = new DialogBuilder(this);
                AlertParams builderParams = builder.params;
                builderParams.title = builderParams.context.getText(R.string.app_name);
                builderParams.message = builderParams.context.getText(R.string.permission_message);
                DialogClickListener confirmAction = new DialogClickListener(1, this);
                builderParams.positiveText = builderParams.context.getText(R.string.confirm_exit);   // 确定
                builderParams.positiveListener = confirmAction;
                permissionDialog = builder.create();
                permissionDialog.show();
            } else {
                permissionGranted = true;
            }
        } else {
            permissionGranted = true;
        }
        return permissionGranted;
    }

    /**
     * 清空剪切板
     */
    public final void clearClipboard() {
        // The service name comes from StringDecoder and the result is cast to ClipboardManager, so
        // the cast only holds if that name selects the clipboard service.
        ClipboardManager clipboard = (ClipboardManager) this.getSystemService(StringDecoder.decode(""));
        if (clipboard != null) {
            try {
                ClipData clip = clipboard.getPrimaryClip();
                clipboard.setPrimaryClip(clip);
                clipboard.setText("");
            } catch (Exception ignored) {
            }
        }
    }

    public final void configureX5() {
        // Runs only when the X5 extension object is present. It passes two booleans and the int 2
        // under decoded keys to invokeMiscMethod with a decoded method name.
        if (x5WebView != null && x5WebView.getX5WebViewExtension() != null) {
            Bundle data = new Bundle();
            data.putBoolean(StringDecoder.decode(""), true);
            data.putBoolean(
                    StringDecoder.decode(""),
                    false);
            data.putInt(StringDecoder.decode(""), 2);
            x5WebView.getX5WebViewExtension().invokeMiscMethod(
                    StringDecoder.decode(""), data);
        }
    }

    /**
     * 确认退出
     */
    public final void confirmExit() {
        if (AppConfig.confirmExit) {
            AlertDialogBuilder builder = new AlertDialogBuilder(this);
            builder.title = activity.getString(R.string.app_name);
            builder.message = getString(R.string.exit_prompt);
            builder.positiveText = activity.getString(R.string.confirm_exit);
            builder.positiveListener = new DialogClickListener(3, this);
            builder.negativeText = getString(R.string.cancel_exit);
            builder.negativeListener = new app.browser.DialogClickListener(7);
            builder.show();
        } else {
            if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                Toast.makeText(getApplicationContext(), getString(R.string.double_exit), Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
                // System.exit(0) ends the whole process after finish(), not just this screen.
                System.exit(0);
            }
        }
    }

    /**
     * 请求权限以及统计sdk初始化
     */
    public final void requestPermissions() {
        // 判断是否配置了umeng key
        String umengKey = AppConfig.umengKey;
        // The second argument 1 is the device type passed to UMConfigure.init, and the push secret
        // is null.
        if (!umengKey.equals(""))
            UMConfigure.init(this, 1, null);

        if (AppConfig.permissionsEnabled && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            String permissionsListString = AppConfig.permissionList;
            String[] permissionsList = permissionsListString.split("");
            boolean firstGroupEnabled = false;
            boolean secondGroupEnabled = false;
            boolean thirdGroupEnabled = false;
            boolean fourthGroupEnabled = false;
            ArrayList<String> permissions = new ArrayList<>();
            boolean needRequest = false;
            // Any field count other than exactly four leaves all groups off, so nothing is
            // requested.
            if (permissionsList.length == 4) {
                firstGroupEnabled = Boolean.parseBoolean(permissionsList[0]);
                secondGroupEnabled = Boolean.parseBoolean(permissionsList[1]);
                thirdGroupEnabled = Boolean.parseBoolean(permissionsList[2]);
                fourthGroupEnabled = Boolean.parseBoolean(permissionsList[3]);
            }
            if (firstGroupEnabled) {
                String permission = StringDecoder.decode("");
                int firstState = PermissionCheck.check(this, permission);
                String pairedPermission = StringDecoder.decode("");
                // The first group sets needRequest directly, since it is the first possible
                // contributor; the later groups OR into it.
                needRequest = firstState != PackageManager.PERMISSION_GRANTED || PermissionCheck.check(this, pairedPermission) != PackageManager.PERMISSION_GRANTED;
                permissions.add(permission);
                permissions.add(pairedPermission);
            }
            if (secondGroupEnabled) {
                String permission = StringDecoder.decode("");
                needRequest = (needRequest || PermissionCheck.check(this, permission) != PackageManager.PERMISSION_GRANTED);
                permissions.add(permission);
            }
            if (thirdGroupEnabled) {
                String permission = StringDecoder.decode("");
                needRequest = (needRequest || PermissionCheck.check(this, permission) != PackageManager.PERMISSION_GRANTED);
                permissions.add(permission);
            }
            // The fourth group checks and adds its pair in the reverse order from how they are
            // declared, pairedPermission first.
            if (fourthGroupEnabled) {
                String permission = StringDecoder.decode("");
                String pairedPermission = StringDecoder.decode("");
                needRequest = (needRequest || PermissionCheck.check(this, pairedPermission) != PackageManager.PERMISSION_GRANTED || PermissionCheck.check(this, permission) != PackageManager.PERMISSION_GRANTED);
                permissions.add(pairedPermission);
                permissions.add(permission);
            }
            // 有未授予的权限时才请求
            if (needRequest) {
                String[] permissionsToRequest = permissions.toArray(new String[0]);
                PermissionRequester.request(this, permissionsToRequest);
            }
        }
    }

    /**
     * 初始化进度条
     */
    public final void initProgressBar() {
        progressBar = findViewById(R.id.progress_bar);
        progressBar.setMax(100);
        try {
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar));
        } catch (Exception ignored) {
        }
    }

    /**
     * 保存或者下载文件
     *
     * @param activity 当前页面
     * @param url      链接地址
     */
    public final boolean saveOrDownload(Activity activity, String url) {
        if (!AppConfig.downloadEnabled) {
            ToastUtil.showToast(activity, activity.getString(R.string.app_functionality));
            return false;
        }
        if (url.startsWith(StringDecoder.decode(""))) {
            ToastUtil.showToast(BrowserActivity.this, activity.getString(R.string.prompts));
            // Only when the inner prefix also matches is a script built and posted. Otherwise the
            // branch just shows the toast and returns true.
            if (url.startsWith(StringDecoder.decode(""))) {
                String js = StringDecoder.decode(
                        "")
                        + url
                        + StringDecoder.decode("")
                        + url
                        + StringDecoder.decode(
                        "");
                // The script is built around the url twice and posted through currentWebView, so
                // it runs on that view's UI thread.
                String script = StringDecoder.decode("") + js;
                currentWebView.post(new ResultHolder(this, 9, script));
            }
            return true;
        } else if (url.startsWith(StringDecoder.decode(""))) {
            ToastUtil.showToast(BrowserActivity.this, activity.getString(R.string.prompts));
            // 图片相关的一些操作
            // 随机数
            Random random = new Random();
            StringBuffer numStr = new StringBuffer();
            // Each of the ten characters uses nextInt(9), so only positions 0 to 8 of the decoded
            // character string are ever picked.
            for (int i = 0; i < 10; i++) {
                int temp = random.nextInt(9);
                numStr.append(StringDecoder.decode("").charAt(temp));
            }
            String saveName = numStr.toString();
            Bitmap bitmap;
            if (url.isEmpty()) {
                bitmap = null;
            } else {
                // When the split marker is present, element 1 of the split is decoded, otherwise
                // the whole url. An IllegalArgumentException from bad base64 is not caught here
                // and reaches the caller.
                byte[] decode = Base64.decode(url.contains("") ? url.split("")[1] : url, Base64.DEFAULT);
                bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
            }
            // A payload that does not decode to a bitmap shows a toast but still returns true, so
            // the web view does not load it either.
            if (bitmap == null) {
                AppUtils.showToast(BrowserActivity.this, StringDecoder.decode(""));
                return true;
            }
            // 保存图片
            String presuccess = StringDecoder.decode("");
            String imageType = StringDecoder.decode("");
            String suffix = StringDecoder.decode(
                    "");
            // 保存图片到相册
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues contentValues = new ContentValues();
                String imageName = saveName + suffix;
                contentValues.put(StringDecoder.decode(""),
                        imageName);
                contentValues.put(StringDecoder.decode(""), imageType);
                contentValues.put(StringDecoder.decode(""),
                        Environment.DIRECTORY_PICTURES + StringDecoder.decode(""));
                ContentResolver contentResolver = getContentResolver();
                Uri insertUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                Uri savedUri = null;
                if (insertUri != null) {
                    try {
                        OutputStream outputStream = contentResolver.openOutputStream(insertUri);
                        if (outputStream != null) {
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                            outputStream.close();
                            // savedUri is set only after the stream was opened, written and
                            // closed, so the success toast means the bytes reached the provider.
                            savedUri = insertUri;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (savedUri != null) {
                    AppUtils.showToast(BrowserActivity.this, presuccess);
                }
            } else {
                // Before Q the file is written straight into a folder under the public Pictures
                // directory, which needs storage permission. A failed write only logs.
                File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                String mFolderName = StringDecoder.decode("");
                File saveFile = new File(file, mFolderName);
                if (!saveFile.exists()) {
                    saveFile.mkdirs();
                }
                String fileName = saveName + suffix;
                File filePic = new File(saveFile, fileName);
                FileOutputStream os;
                String savedPath = null;
                try {
                    os = new FileOutputStream(filePic);
                    boolean isSuccess = bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                    os.flush();
                    os.close();
                    if (isSuccess) {
                        savedPath = filePic.getAbsolutePath();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (savedPath != null) {
                    // Scanning the new path makes it visible to gallery apps; MediaScanLogger
                    // receives the scan callback.
                    MediaScannerConnection.scanFile(BrowserActivity.this, new String[]{savedPath},
                            new String[]{imageType}, new MediaScanLogger());
                    AppUtils.showToast(BrowserActivity.this, presuccess);
                }
            }
            return true;
        } else {
            // Any other link is probed with a GET on the calling thread before any download
            // starts. Any exception returns false, so the web view handles the link itself.
            HttpURLConnection urlConnection = null;
            try {
                URL uri = new URL(url);
                if (url.startsWith(StringDecoder.decode(""))) {
                    urlConnection = (HttpsURLConnection) uri.openConnection();
                } else {
                    urlConnection = (HttpURLConnection) uri.openConnection();
                }
                urlConnection.setRequestMethod("GET");
                // getHeaderFields connects and sends the request, so this line is where the
                // network round trip happens.
                final Map<String, List<String>> headerFields = urlConnection.getHeaderFields();
                // A missing header under the first decoded key returns false, and so does a value
                // containing the decoded marker.
                if (headerFields.get(StringDecoder.decode(
                        "")) == null) {
                    return false;
                }
                String type = headerFields.get(StringDecoder.decode(
                        "")).toString();
                if (type.contains(StringDecoder.decode(""))) {
                    return false;
                }
                List<String> disposition = headerFields.get(StringDecoder.decode(
                        ""));
                if (disposition != null) {
                    // The url and the string form of the disposition list are passed to
                    // ToastUtil.storeParsed before the connection is closed.
                    ToastUtil.storeParsed(url, disposition.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            Runnable runnable = new PendingRequest(this, activity, url);
            // When the caller is on the thread recorded in App.threadId, the request runs at once;
            // from any other thread it is posted to App.mainHandler.
            if (App.threadId == android.os.Process.myTid()) {
                runnable.run();
            } else {
                App.mainHandler.post(runnable);
            }
        }
        return true;
    }

    /**
     * 加载初始化的url
     */
    public final void loadInitialUrl() {
        //加载url
        currentUrl = AppConfig.defaultUrl;
        if (currentUrl.contains("")) {
            String[] urls = currentUrl.split("");
            // nextInt(urls.length) picks any entry with equal chance, so three entries give
            // indices 0 to 2.
            currentUrl = urls[new Random().nextInt(urls.length)];
        }
        StringBuilder builder = new StringBuilder().append(currentUrl).append(
                currentUrl.contains("") ? "" : "").append(StringDecoder.decode(
                ""));

        // app唯一标识
        String secureSetting = Settings.Secure.getString(getContentResolver(), StringDecoder.decode(""));
        String packageName = getPackageName();
        String serial = Build.SERIAL;
        String signature = secureSetting + packageName + serial;
        try {
            // When the digest algorithm is unavailable, signature keeps the raw concatenation, and
            // that is appended without hashing.
            byte[] bytes = MessageDigest.getInstance("").digest(signature.getBytes());
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < bytes.length; i++) {
                // Masking with 0xFF maps a signed byte to 0 to 255, and a zero is padded in below
                // 16, so every byte gives two hex digits: -1 gives ff and 10 gives 0a.
                int v = bytes[i] & 0xFF;
                String hex = Integer.toHexString(v);
                if (hex.length() < 2) {
                    sb.append(0);
                }
                sb.append(hex);
            }
            // Ten hex characters are the first five digest bytes; this needs a digest of at least
            // five bytes, or substring throws.
            signature = sb.toString().substring(0, 10);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        currentUrl = builder.append(signature).toString();
        // The app layout is shown and the progress layout hidden around the load call.
        loadingLayout.setVisibility(View.VISIBLE);
        if (initialUrl == null) {
            loadUrl(currentUrl);
        } else {
            loadUrl(initialUrl.toString());
        }

        progressLayout.setVisibility(View.GONE);
    }

    /**
     * 统一处理webview加载url
     *
     * @param url 地址
     */
    public final void loadUrl(String url) {
        try {
            if (currentWebView == null) return;
            if (currentWebView instanceof BrowserWebView) {
                x5WebView.loadUrl(url);
            } else {
                systemWebView.loadUrl(url);
            }
            // Focus moves to the web view after the call.
            currentWebView.requestFocus();

        } catch (Exception ignored) {
        }
    }

    /**
     * 处理文件选择结果
     */
    public final void handleFileChooserResult(int requestCode, int resultCode, Intent data) {
        if (currentWebView instanceof BrowserWebView) {
            if (requestCode == 10000 && uploadCallbackX5 != null) {
                Uri[] results = null;
                if (resultCode == RESULT_OK && data != null) {
                    String dataString = data.getDataString();
                    ClipData clipData = data.getClipData();
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            results[i] = clipData.getItemAt(i).getUri();
                        }
                    }
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
                uploadCallbackX5.onReceiveValue(results);
                // Clearing the callback after delivery means a later result for the same request
                // code does nothing.
                uploadCallbackX5 = null;
            }
        } else {
            if (requestCode == 10000 && uploadCallbackSystem != null) {
                Uri[] results = null;
                if (resultCode == android.app.Activity.RESULT_OK && data != null) {
                    // Check if data holds a single file
                    String dataString = data.getDataString();
                    ClipData clipData = data.getClipData();
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            results[i] = clipData.getItemAt(i).getUri();
                        }
                    }
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
                uploadCallbackSystem.onReceiveValue(results);
                uploadCallbackSystem = null;
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.e("", StringDecoder.decode(
                "") + requestCode + StringDecoder.decode("") + resultCode + StringDecoder.decode("") + intent);
        if (RESULT_OK == resultCode) {
            if (currentWebView instanceof BrowserWebView) {
                if (requestCode == 11) {
                    if (uploadCallbackX5 != null) {
                        uploadCallbackX5.onReceiveValue(new Uri[]{cameraUri});
                        uploadCallbackX5 = null;
                    } else if (uploadCallback != null) {
                        uploadCallback.onReceiveValue(cameraUri);
                        uploadCallback = null;
                    }
                }
            } else {
                if (requestCode == 11) {
                    if (uploadCallbackSystem != null) {
                        uploadCallbackSystem.onReceiveValue(new Uri[]{cameraUri});
                        uploadCallbackSystem = null;
                    }
                }
            }
        } else if (0 == resultCode) {
            // After a cancel the callbacks are null, so the 10000 branch below returns early
            // instead of answering them a second time.
            cancelFileChooser();
        }
        if (requestCode == 10000) {
            if (currentWebView instanceof BrowserWebView) {
                // Nothing to answer on the X5 path, so the method ends without touching the
                // intent.
                if (uploadCallback == null && uploadCallbackX5 == null) {
                    return;
                }
                Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent
                        .getData();
                if (uploadCallbackX5 != null) {
                    handleFileChooserResult(requestCode, resultCode, intent);
                } else if (uploadCallback != null) {
                    uploadCallback.onReceiveValue(result);
                    uploadCallback = null;
                }

            } else {
                if (uploadCallbackSystem == null) return;
                if (intent != null && resultCode == RESULT_OK) {
                    intent.getData();
                }
                if (uploadCallbackSystem != null) {
                    handleFileChooserResult(requestCode, resultCode, intent);
                }
            }
        }
    }

    @Override
    public final void onBackPressed() {
        if (currentWebView instanceof BrowserWebView) {
            if (currentWebView == null || !x5WebView.canGoBack()) {
                confirmExit();
            } else {
                x5WebView.goBack();
            }
        } else {
            if (currentWebView == null || !systemWebView.canGoBack()) {
                confirmExit();
            } else {
                systemWebView.goBack();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void message(ItemHolder data) {
        if (data.kind == 33221) {
            loadUrl(data.label);
        }

        if (data.kind == 332341) {
            new CountdownHelper(this, 1).start();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Window flags and requestWindowFeature must come before setContentView, which throws if a
        // feature is requested after content is set, and setContentView must come before every
        // findViewById below.
        super.onCreate(savedInstanceState);
        activity = this;
        // 设置全屏
        if (AppConfig.immersive) {
            // Lets the layout draw under the system bars. On API 28 and up,
            // LayoutHelper.applyCutout adjusts the attributes before they are written back.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
            if (Build.VERSION.SDK_INT >= 28) {
                LayoutHelper.applyCutout(localLayoutParams);
            }
            getWindow().setAttributes(localLayoutParams);
            // These flags hide both bars. IMMERSIVE_STICKY brings them back only briefly on a
            // swipe, and onWindowFocusChanged applies the same set again.
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            getWindow().getDecorView().setSystemUiVisibility(flags);

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().setFormat(PixelFormat.TRANSLUCENT);
            if (Build.VERSION.SDK_INT > 26) {
                // The title feature is dropped only above API 26.
                requestWindowFeature(Window.FEATURE_NO_TITLE);
            }
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // 设置状态栏颜色
        if (!"".equals(AppConfig.statusBarColor)) {
            // Color.parseColor throws IllegalArgumentException for a malformed color string, which
            // would stop onCreate here.
            AppUtils.applyStatusBarColor(this, Color.parseColor(AppConfig.statusBarColor));
        }
        // 设置横竖屏显示
        if (!"".equals(AppConfig.orientation)) {
            // A non-empty orientation setting picks portrait when it equals the compared literal
            // and landscape for any other value.
            setRequestedOrientation("".equals(
                    AppConfig.orientation)
                    ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // 被带到前台启动时结束当前页面
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        // A non-empty cached value skips the permission request, but only with dualLayout; without
        // dualLayout the request always runs.
        Hashtable cacheMap = CacheRegistry.cache;
        String cacheKey = StringDecoder.decode(
                "");
        String cachedValue;
        if (cacheMap.containsKey(cacheKey)) {
            cachedValue = (String) cacheMap.get(cacheKey);
        } else {
            cachedValue = "";
        }
        boolean cachedValueEmpty = cachedValue.equals("");
        if (!AppConfig.dualLayout) {
            cachedValueEmpty = true;
        }
        // 请求权限
        if (cachedValueEmpty) {
            requestPermissions();
        }
        setContentView(R.layout.appx);
        View popupView = getLayoutInflater().inflate(R.layout.menu_more, null);
        menuPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The popup reacts to touches outside its own bounds.
        menuPopup.setOutsideTouchable(true);

        // 设置按钮点击事件
        popupView.findViewById(R.id.btn_clear_cache)
                .setOnClickListener(new ToolbarClickListener(this, 5));

        popupView.findViewById(R.id.btn_exit_app)
                .setOnClickListener(new ToolbarClickListener(this, 11));
        EventBus eventHub = EventBus.getDefault();
        boolean registered;
        // Checking isRegistered first avoids EventBus's exception on registering the same
        // subscriber twice.
        synchronized (eventHub) {
            registered = eventHub.isRegistered(this);
        }
        if (!registered)
            EventBus.getDefault().register(this);
        // 从启动Intent中读取初始地址
        Intent intent = getIntent();
        if (null != intent) {
            try {
                // With no data Uri, getData() is null and the NullPointerException lands in the
                // generic catch, so initialUrl stays null and the built default is used.
                String address = intent.getData().toString();
                initialUrl = new URL(address);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (Exception ignored) {
            }
        }
        try {
            // Build.VERSION.SDK is the API level as a string; hardware acceleration is requested
            // from API 11 on.
            if (Integer.parseInt(Build.VERSION.SDK) >= 11) {
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Exception ignored) {
        }
        progressLayout = findViewById(R.id.progress_layout);
        loadingLayout = findViewById(R.id.app_layout);
        // FLAG_SECURE, added when AppConfig.secureFlag is false, blocks screenshots of the window
        // and its display on non-secure screens.
        if (!AppConfig.secureFlag) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        backButton = findViewById(R.id.back_button);
        forwardButton = findViewById(R.id.forward_button);
        refreshButton = findViewById(R.id.refresh_button);
        homeButton = findViewById(R.id.home_button);
        urlInput = findViewById(R.id.url_input);
        menuButton = findViewById(R.id.menu_button);
        logoView = findViewById(R.id.logo);

        // 根据设置决定是否显示标题栏和底部导航栏
        findViewById(R.id.title_bar).setVisibility(
                AppConfig.showTitleBar ? View.VISIBLE : View.GONE);
        findViewById(R.id.bottom_nav).setVisibility(
                AppConfig.showBottomBar ? View.VISIBLE : View.GONE);
        // 在 onCreate 中初始化按钮
        backButton.setOnClickListener(new ToolbarClickListener(this, 4));
        forwardButton.setOnClickListener(new ToolbarClickListener(this, 6));
        urlInput.setOnKeyListener(new SearchKeyListener(this));
        menuButton.setOnClickListener(new ToolbarClickListener(this, 7));
        urlInput.setOnFocusChangeListener(new UrlFocusListener(this));
        urlInput.addTextChangedListener(new SearchTextWatcher(this));
        homeButton.setOnClickListener(new ToolbarClickListener(this, 8));
        refreshButton.setOnClickListener(new ToolbarClickListener(this, 9));
        logoView.setOnClickListener(new ToolbarClickListener(this, 10));
        // Message 1 is handled about 10 ms later, after onCreate has returned, so the views looked
        // up here exist by then.
        delayHandler.sendEmptyMessageDelayed(1, 10);
        // 启用提示对话框
        if (AppConfig.showAlert) {
            final String message = AppConfig.alertMessage;
            String positiveUrl = AppConfig.alertUrl;
            boolean cancelable = AppConfig.alertCancelable;
            // The positive button hands AppConfig.alertUrl to DialogActionListener with code 2,
            // and the negative ExitClickListener gets the cancelable flag.
            Dialog dialog = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.app_name))
                    .setMessage(message)
                    .setCancelable(cancelable)
                    .setNegativeButton(getString(R.string.cancel_button), new ExitClickListener(cancelable))
                    .setPositiveButton(getString(R.string.confirm_exit), new DialogActionListener(positiveUrl, 2, this)).create();
            if (!cancelable) {
                dialog.setCancelable(false);
            }
            dialog.show();
        }

        // 启用自动更新
        if (AppConfig.autoUpdate) {
            String updateUrl = AppConfig.updateUrl;
            boolean forceUpdate = AppConfig.forceUpdate;
            // The permission request is asynchronous, so the UpdateChecker thread starts whether
            // or not the user has answered it yet.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                String permission = StringDecoder.decode(
                        "");
                int permissionState = PermissionCheck.check(this, permission);
                if (permissionState != PackageManager.PERMISSION_GRANTED) {
                    PermissionRequester
                            .request(this, new String[]{StringDecoder.decode(
                                    ""),
                                    permission});
                }
            }
            // 检查更新
            UpdateChecker checker = new UpdateChecker(forceUpdate, this, updateUrl);
            // The check runs on a new plain thread, so its network work stays off the main thread.
            new Thread(checker).start();
        }

        // 启用公告功能
        if (AppConfig.showNotice) {
            String noticeTitle = AppConfig.noticeTitle;
            String noticeMessage = AppConfig.noticeMessage;
            String storedDateTimeKey = StringDecoder.decode(
                    "");
            int salt = Constants.salt;
            String noticeFlagKey = StringDecoder.decode(
                    "");
            String noticeFlag = getPreferences(MODE_PRIVATE).getString(noticeFlagKey, "");
            boolean checkDevice = true;
            // Once the notice flag is stored, the stored date is compared with now. A date that is
            // due or past shows a non-cancelable dialog and skips the device check; a future date
            // only shows a long toast with the formatted date. new Date(String) throws
            // IllegalArgumentException for text it cannot parse, and nothing here catches that.
            if (!noticeFlag.equals("")) {
                // 获取存储时间
                String storedDateTime = getPreferences(MODE_PRIVATE).getString(storedDateTimeKey, "");
                Date storedTime = new Date(storedDateTime);

                // 获取当前时间
                Date currentTime = new Date();

                // 比较时间
                int result = storedTime.compareTo(currentTime);
                // 显示结果
                if (result <= 0) {
                    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setMessage(StringDecoder.decode(
                            ""));
                    alertDialog.setTitle(StringDecoder.decode(
                            ""));
                    alertDialog.setCancelable(false);
                    ConfirmClickListener listener = new ConfirmClickListener(this, noticeTitle, noticeMessage);
                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                            StringDecoder.decode(
                                    ""), listener);
                    alertDialog.show();
                    checkDevice = false;
                } else {
                    String message = StringDecoder.decode(
                            "") +
                            new java.text.SimpleDateFormat(StringDecoder.decode(
                                    "")).format(new Date
                                    (getPreferences(MODE_PRIVATE).getString(storedDateTimeKey, ""))) +
                            StringDecoder.decode(
                                    "");
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                }

            }
            // Shows the device-info dialog when the first stored value is present, or else when
            // the saved device id differs from AppUtils.getDeviceId.
            if (checkDevice) {
                String noticeKey =
                        StringDecoder.decode(
                                "");
                String noticeValue = getPreferences(MODE_PRIVATE).getString(noticeKey, "");
                if (!noticeValue.equals("")) {
                    AppUtils.showDeviceInfoDialog(this, noticeTitle, noticeMessage);
                } else {
                    String savePreferKey = StringDecoder.decode(
                            "");
                    String deviceId = getPreferences(MODE_PRIVATE).getString(savePreferKey, "");
                    if (!deviceId.equals(AppUtils.getDeviceId(this))) {
                        AppUtils.showDeviceInfoDialog(this, noticeTitle, noticeMessage);
                    }
                }
            }
        }
        // The progress layout stays visible only when the dual layout is enabled.
        progressLayout.setVisibility(AppConfig.dualLayout ? View.VISIBLE : View.GONE);
        EditText editText = new EditText(this);
        editText.setOnTouchListener(new NoOpTouchListener(2));
        // 初始化标题和按钮
        titleText = findViewById(R.id.app_title);
        backButtonAlt = findViewById(R.id.custom_back_button);
        menuButtonAlt = findViewById(R.id.custom_menu_button);
        shareButton = findViewById(R.id.custom_share_button);
        toolbarView = findViewById(R.id.custom_toolbar);
        if (!AppConfig.secureFlag) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        // Everything below sets up the second layout and runs only when dualLayout is on.
        if (!AppConfig.dualLayout) {
            return;
        }
        RelativeLayout segmentedHost = findViewById(R.id.segmented_host);

        ImageView modeButton = findViewById(R.id.base);

        webView = findViewById(R.id.window);
        webContainer = findViewById(R.id.window_container);

        TextView segmentOption = findViewById(R.id.segment_option);
        TextView segmentHint = findViewById(R.id.segment_hint);
        fullscreenContainer = findViewById(R.id.tech_container);
        hintView = findViewById(R.id.tip_hint);
        // Without autoOpenFloat, or with an empty first cache value, the window container is
        // hidden. If autoOpenFloat is on and a second cache entry is non-empty, a fresh instance
        // is started and this one finishes, though the rest of this method still runs.
        if (cachedValueEmpty || !AppConfig.autoOpenFloat) {
            if (webContainer != null)
                webContainer.setVisibility(View.GONE);
            if (AppConfig.autoOpenFloat) {
                cacheMap = CacheRegistry.cache;
                cacheKey = StringDecoder.decode(
                        "");
                String status = "";
                if (cacheMap.containsKey(cacheKey)) {
                    status = (String) cacheMap.get(cacheKey);
                }
                if (!status.equals("")) {
                    Intent restart = new Intent(this, BrowserActivity.class);
                    startActivity(restart);
                    finish();
                }
            }
        } else {
            if (hintView != null)
                hintView.setVisibility(View.GONE);
            if (webContainer != null)
                webContainer.setVisibility(View.VISIBLE);
        }
        segmentedHost.setVisibility(View.VISIBLE);
        modeButton.setVisibility(View.VISIBLE);
        segmentOption.setOnClickListener(new ToolbarClickListener(this, 12));
        segmentHint.setOnClickListener(new ToolbarClickListener(this, 13));
        // Both ModeClickListeners capture cachedValueEmpty as it is now, with modes 0 and 1 for
        // the mode button and the hint.
        modeButton.setOnClickListener(new ModeClickListener(this, cachedValueEmpty, 0));
        hintView.setOnClickListener(new ModeClickListener(this, cachedValueEmpty, 1));
        findViewById(R.id.nextButten).setOnClickListener(new ToolbarClickListener(this, 14));
        findViewById(R.id.backButten).setOnClickListener(new ToolbarClickListener(this, 0));
        findViewById(R.id.previousButten).setOnClickListener(new ToolbarClickListener(this, 1));
        // The hint is hidden first and shown again only under the same condition that hid the
        // container, and then only if AppConfig.showHint is on; CountdownHelper mode 0 starts in
        // that case.
        hintView.setVisibility(View.GONE);
        if ((!AppConfig.autoOpenFloat || cachedValueEmpty)) {
            if (AppConfig.showHint) {
                hintView.setVisibility(View.VISIBLE);
            }
            new CountdownHelper(this, 0).start();
        }
    }

    @Override
    public final void onDestroy() {
        if (delayHandler != null) {
            delayHandler.removeCallbacksAndMessages(null);
        }
        EventBus.getDefault().unregister(this);
        if (currentWebView != null) {
            if (currentWebView instanceof BrowserWebView) {
                x5WebView.destroy();
            } else {
                systemWebView.destroy();
            }
        }
        super.onDestroy();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && App.initialized) {
            App.initialized = false;
            if (!"".equals(AppConfig.orientation)) {
                setRequestedOrientation("".equals(
                        AppConfig.orientation) ?
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            setFullscreen(AppConfig.immersive);
            if (AppConfig.backKeyNavigation) {
                if (currentWebView instanceof BrowserWebView) {
                    if (currentWebView == null || !x5WebView.canGoBack()) {
                        return super.onKeyDown(keyCode, event);
                    } else {
                        x5WebView.goBack();
                        // JELLY_BEAN is API 16, so the nav buttons are refreshed on any device at
                        // that level or newer.
                        if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) {
                            updateNavButtons();
                        }
                        return true;
                    }
                } else {
                    if (currentWebView == null || !systemWebView.canGoBack()) {
                        return super.onKeyDown(keyCode, event);
                    } else {
                        systemWebView.goBack();
                        if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) {
                            updateNavButtons();
                        }
                        return true;
                    }
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        if (intent != null) {
            if (currentWebView == null) return;
            if (intent.getData() != null) {
                loadUrl(intent.getData().toString());
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    /**
     * 权限允许后回调
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            permissionGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // 处于前台时，切换全屏
        if (AppConfig.immersive && hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * Puts url in the address field, then loads one of four fixed addresses for the first decoded
     * keyword it contains; a url with no keyword loads nothing.
     */
    public final void navigateInput(String url) {
        urlInput.setText(url);
        if (url.contains(StringDecoder.decode(""))) {
            loadUrl(StringDecoder.decode(""));
        } else if (url.contains(StringDecoder.decode(""))) {
            loadUrl(StringDecoder.decode(""));
        } else if (url.contains(StringDecoder.decode(""))) {
            loadUrl(StringDecoder.decode(""));
        } else if (url.contains(StringDecoder.decode(""))) {
            loadUrl(StringDecoder.decode(""));
        }
    }

    /**
     * DialogClickListener code 2 receives the picked index among share, download and copy, in that
     * order, and DialogCancelListener handles dismissal without a choice.
     */
    public final void showShareDialog() {
        AppUtils.requestRequiredPermissions(this);

        String[] items = new String[]{
                getString(R.string.share_link),
                getString(R.string.download_link),
                getString(R.string.copy_link)
        };

        DialogBuilder builder = new DialogBuilder(this);
        DialogClickListener action = new DialogClickListener(2, this);
        AlertParams builderParams = builder.params;
        builderParams.items = items;
        builderParams.itemsListener = action;
        builderParams.cancelListener = new DialogCancelListener(this);
        builder.create().show();
    }

    /**
     * Sends null, which means cancelled, to every pending callback of the active view's kind and
     * clears them, so none is left waiting.
     */
    public final void cancelFileChooser() {
        if (currentWebView instanceof BrowserWebView) {
            if (uploadCallbackX5 != null) {
                uploadCallbackX5.onReceiveValue(null);
                uploadCallbackX5 = null;
            }
            if (uploadCallback != null) {
                uploadCallback.onReceiveValue(null);
                uploadCallback = null;
            }
        } else {
            if (uploadCallbackSystem != null) {
                uploadCallbackSystem.onReceiveValue(null);
                uploadCallbackSystem = null;
            }
        }
    }

    /**
     * titleText is looked up in onCreate, so this needs onCreate to have run.
     */
    public final void setPageTitle(String title) {
        titleText.setText(title);
    }

    /**
     * Hides the title and bottom bars only when they are configured on, and always hides the
     * progress bar. setFlags with FLAG_FULLSCREEN as the mask changes only that bit, so fullscreen
     * false passes 0 and clears it.
     */
    public final void setFullscreen(boolean fullscreen) {
        if (AppConfig.showTitleBar)
            findViewById(R.id.title_bar).setVisibility(fullscreen ? View.GONE : View.VISIBLE);
        if (AppConfig.showBottomBar)
            findViewById(R.id.bottom_nav).setVisibility(fullscreen ? View.GONE : View.VISIBLE);
        findViewById(R.id.progress_bar).setVisibility(fullscreen ? View.GONE : View.VISIBLE);
        final int bits = fullscreen ? WindowManager.LayoutParams.FLAG_FULLSCREEN : 0;
        activity.getWindow().setFlags(bits, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

}
