/*
 * Runs one small UI or callback action chosen by kind. The types of target and argument depend on
 * that kind and are cast without checks, so a wrong object fails with ClassCastException at run
 * time. Kind 0 hands the next PendingQueue item to a TaskRunner, and kinds 1 and 2 turn a web
 * page's permission request into one Android permission request or a denial. Other kinds show a
 * download dialog or toast, report permission state, update or unregister a lifecycle watcher,
 * stop an activity through reflected methods, load a URL, start a download, deliver a typeface, or
 * pass target to a ResultConsumer.
 */
package app.task;

import activity.HiddenActivityApi;
import activity.LifecycleWatcher;
import activity.PermissionActivity;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.webkit.PermissionRequest;
import android.widget.Toast;

import app.browser2.BrowserActivity;
import app.browser2.R;
import app.browser2.X5DownloadListener;
import app.browser2.RefreshRunnable;
import app.browser2.SystemDownloadListener;
import app.browser2.StringDecoder;
import app.browser.BrowserChromeClient;
import app.browser.ChromeClient;
import app.browser.DialogClickListener;
import app.common.ButtonClickListener;
import callback.ResultConsumer;
import dialog.AlertParams;
import dialog.DialogBuilder;
import app.image.AppUtils;
import queue.PendingQueue;
import task.TaggedRef;
import text.TypefaceReceiver;

import java.io.File;
import java.lang.reflect.Method;

public final class ResultHolder implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    /**
     * Queue-draining form: kind 0, with new PendingQueue(1) as the argument. run throws
     * IllegalStateException if that queue is empty when polled.
     */
    public ResultHolder(TaskRunner task) {
        this.kind = 0;
        this.target = task;
        this.argument = new PendingQueue(1);
        empty();
    }

    public ResultHolder(Object context, int kind, Object argument) {
        this.kind = kind;
        this.target = context;
        this.argument = argument;
        empty();
    }

    /**
     * Same as the three-argument form with argument and target in swapped positions; the flag is
     * not stored and has no effect.
     */
    public ResultHolder(Object argument, Object target, int kind, boolean flag) {
        this.kind = kind;
        this.argument = argument;
        this.target = target;
        empty();
    }

    public static void trace(String first, String second) {}

    public static String empty() {
        return "";
    }

    @Override
    public void run() {
        empty();
        trace("", "");
        // All six decoded strings are computed on every run, whatever the kind, though only kinds
        // 1 and 2 read them.
        String primaryPermission = StringDecoder.decode("");
        empty();
        String primaryResource = StringDecoder.decode("");
        empty();
        trace("", "");
        String primaryResourceAlt = StringDecoder.decode("");
        empty();
        String secondaryPermission = StringDecoder.decode("");
        empty();
        String secondaryResourceAlt = StringDecoder.decode("");
        empty();
        String secondaryResource = StringDecoder.decode("");
        empty();
        trace("", "");
        int index = 0;
        Object target = this.target;
        Object argument = this.argument;
        switch (this.kind) {
            case 0: {
                PendingQueue pendingQueue = (PendingQueue) argument;
                // Only one item is taken per run, and an empty queue throws instead of returning
                // quietly.
                DismissClickListener next = pendingQueue.poll();
                if (next == null) {
                    empty();
                    throw new IllegalStateException(StringDecoder.decode(""));
                }
                ((TaskRunner) target).runTask(next);
                empty();
                break;
            }
            case 1: {
                PermissionRequest permissionRequest = (PermissionRequest) argument;
                String[] resources = permissionRequest.getResources();
                ChromeClient chromeClient = (ChromeClient) target;
                String permission = "";
                // Each resource can overwrite permission. A secondary match sets the secondary
                // permission, and a primary match, checked second, wins for that resource. Later
                // resources override earlier ones: for [A, B], where A matches primary and B
                // matches secondary, the secondary permission is requested. Only one permission is
                // ever requested.
                for (String resource : resources) {
                    if (resource.contains(secondaryResource) || resource.contains(secondaryResourceAlt)) {
                        permission = secondaryPermission;
                    }
                    if (resource.contains(primaryResourceAlt) || resource.contains(primaryResource)) {
                        permission = primaryPermission;
                    }
                }
                // If no resource matched, permission keeps its initial empty value and the page is
                // denied. Otherwise the request goes out through the browser's activity, with the
                // page request wrapped in a TaggedRef.
                if (!"".equals(permission)) {
                    AppUtils.requestPermissionsWithResult(chromeClient.browser.activity, new TaggedRef(9, permissionRequest), permission);
                } else {
                    permissionRequest.deny();
                }
                empty();
                break;
            }
            case 2: {
                // Same mapping as kind 1, for the other web engine's PermissionRequest type,
                // reached through BrowserChromeClient's host context and tagged 10 instead of 9.
                com.tencent.smtt.export.external.interfaces.PermissionRequest permissionRequest = (com.tencent.smtt.export.external.interfaces.PermissionRequest) argument;
                String[] resources = permissionRequest.getResources();
                BrowserChromeClient browserChromeClient = (BrowserChromeClient) target;
                String permission = "";
                for (String resource : resources) {
                    if (resource.contains(secondaryResource) || resource.contains(secondaryResourceAlt)) {
                        permission = secondaryPermission;
                    }
                    if (resource.contains(primaryResourceAlt) || resource.contains(primaryResource)) {
                        permission = primaryPermission;
                    }
                }
                if (!"".equals(permission)) {
                    AppUtils.requestPermissionsWithResult(browserChromeClient.host.activityContext, new TaggedRef(10, permissionRequest), permission);
                } else {
                    permissionRequest.deny();
                }
                empty();
                break;
            }
            case 3: {
                File file = (File) target;
                // The Uri is parsed from the bare absolute path rather than built with a file
                // scheme. It is broadcast as the intent's data before the dialog opens.
                Uri uriParse = Uri.parse(file.getAbsolutePath());
                empty();
                trace("", "");
                Intent intent = new Intent(StringDecoder.decode(""), uriParse);
                Context context = (Context) argument;
                context.sendBroadcast(intent);
                DialogBuilder dialogBuilder = new DialogBuilder(context);
                AlertParams params = dialogBuilder.params;
                params.title = params.context.getText(R.string.download_complete);
                params.message = String.format(context.getString(R.string.saved_to), file);
                DialogClickListener dialogClickListener = new DialogClickListener(1);
                params.negativeText = params.context.getText(R.string.hint_no);
                params.negativeListener = dialogClickListener;
                // The positive button receives this holder through ButtonClickListener, while the
                // negative button has a DialogClickListener of its own.
                ButtonClickListener buttonClickListener = new ButtonClickListener(0, this);
                params.positiveText = params.context.getText(R.string.hint_yes);
                params.positiveListener = buttonClickListener;
                Dialog dialog = dialogBuilder.create();
                // Not cancelable, so back presses and outside taps leave it open until one of the
                // two buttons is pressed.
                dialog.setCancelable(false);
                dialog.show();
                empty();
                break;
            }
            case 4: {
                String message = (String) target;
                Toast.makeText((Context) argument, message, Toast.LENGTH_LONG).show();
                empty();
                break;
            }
            case 5: {
                String[] permissions = (String[]) argument;
                // Reports the current grant state without asking the user. Each results entry is
                // PackageManager's checkPermission answer for the same index in permissions,
                // delivered with request code 1. An empty permissions array yields an empty
                // results array, and target must be a PermissionActivity.
                int[] results = new int[permissions.length];
                Activity activity = (Activity) target;
                PackageManager packageManager = activity.getPackageManager();
                String packageName = activity.getPackageName();
                int length = permissions.length;
                while (index < length) {
                    results[index] = packageManager.checkPermission(permissions[index], packageName);
                    index++;
                }
                ((PermissionActivity) activity).onRequestPermissionsResult(1, permissions, results);
                empty();
                break;
            }
            case 6:
                ((LifecycleWatcher) argument).current = target;
                empty();
                break;
            case 7:
                ((Application) argument).unregisterActivityLifecycleCallbacks((LifecycleWatcher) target);
                empty();
                break;
            case 8:
                try {
                    // Prefers the stop method that takes a reason string and falls back to the
                    // two-argument one when the first was not found. Either way it is invoked on
                    // argument with target and false.
                    Method method = HiddenActivityApi.stopWithReason;
                    if (method != null) {
                        empty();
                        method.invoke(argument, target, Boolean.FALSE, StringDecoder.decode(""));
                    } else {
                        HiddenActivityApi.stopWithoutReason.invoke(argument, target, Boolean.FALSE);
                    }
                } catch (RuntimeException e) {
                    // Only an exception of exactly the RuntimeException class, with a message
                    // starting with the decoded prefix, is rethrown. Subclasses are swallowed,
                    // including the NullPointerException raised when neither method was found.
                    if (e.getClass() == RuntimeException.class && e.getMessage() != null) {
                        String message = e.getMessage();
                        empty();
                        if (message.startsWith(StringDecoder.decode(""))) {
                            throw e;
                        }
                    }
                } catch (Throwable th) {
                    // Checked failures from reflection end up here and are only logged, such as an
                    // InvocationTargetException wrapping the stop method's own error.
                    empty();
                    String tag = StringDecoder.decode("");
                    empty();
                    Log.e(tag, StringDecoder.decode(""), th);
                }
                empty();
                break;
            case 9:
                ((BrowserActivity) target).loadUrl((String) argument);
                empty();
                break;
            case 10: {
                X5DownloadListener primaryBridge = (X5DownloadListener) target;
                BrowserActivity browserActivity = primaryBridge.browser;
                // When saveOrDownload returns false, a RefreshRunnable holding this holder is
                // posted to the browser's handler. It uses kind 3 here and kind 4 for the system
                // listener below.
                if (!browserActivity.saveOrDownload(browserActivity.activity, (String) argument)) {
                    primaryBridge.browser.mHandler.post(new RefreshRunnable(3, this));
                }
                empty();
                break;
            }
            case 11: {
                SystemDownloadListener secondaryBridge = (SystemDownloadListener) target;
                BrowserActivity browserActivity = secondaryBridge.browser;
                if (!browserActivity.saveOrDownload(browserActivity.activity, (String) argument)) {
                    secondaryBridge.browser.mHandler.post(new RefreshRunnable(4, this));
                }
                empty();
                break;
            }
            case 12: {
                // The reference may hold no receiver, in which case the typeface is dropped.
                TypefaceReceiver receiver = (TypefaceReceiver) ((TaggedRef) argument).value;
                if (receiver != null) {
                    receiver.onTypeface((Typeface) target);
                }
                empty();
                break;
            }
            // Any kind outside 0 to 12 treats argument as the consumer and target as the value it
            // receives.
            default:
                ((ResultConsumer) argument).accept(target);
                empty();
                break;
        }
    }
}
