/*
 * Launches BrowserActivity under Robolectric as a manual run rather than an asserting test. It
 * copies -D system properties onto matching public AppConfig fields and starts the activity with
 * an optional data URI. It then lets the main looper run for one simulated second and prints the
 * visible view tree, any web view URL, the latest dialog title and toast text. Finally it writes a
 * PNG screenshot. print and save are public static so other runners can reuse them on any
 * activity. save writes into the relative directory target, which must already exist or the
 * FileOutputStream throws.
 */
package app.browser2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

/** Starts BrowserActivity with AppConfig fields from -D properties (and -Durl), prints the screen, saves target/browser.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunBrowser {

    @Test
    public void run() throws Exception {
        // Only public fields are visited, and f.set(null, ...) treats each as static. A boolean
        // field gets Boolean.parseBoolean, so -DshowAlert=TRUE gives true and -DshowAlert=yes
        // gives false. Every other field receives the raw String, so a field of any other type
        // throws IllegalArgumentException.
        for (Field f : AppConfig.class.getFields()) {
            String value = System.getProperty(f.getName());
            if (value != null) {
                f.set(null, f.getType() == boolean.class ? (Object) Boolean.parseBoolean(value) : value);
            }
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // Without -Durl the intent carries only ACTION_MAIN and no data.
        if (System.getProperty("url") != null) {
            intent.setData(Uri.parse(System.getProperty("url")));
        }
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        // The main looper is paused in Robolectric, so posted startup work only runs once
        // simulated time is advanced here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        if (activity.currentWebView != null) {
            // currentWebView is used directly when it is a WebView; otherwise the WebView is taken
            // from x5WebView.getView(), and the cast throws if that is not a WebView either.
            WebView view = activity.currentWebView instanceof WebView ? (WebView) activity.currentWebView
                    : (WebView) activity.x5WebView.getView();
            System.out.println("web view: " + activity.currentWebView.getClass().getSimpleName()
                    + ", loaded " + shadowOf(view).getLastLoadedUrl());
        }
        print(activity.getWindow().getDecorView(), "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + shadowOf(dialog).getTitle());
        }
        // getTextOfLatestToast returns null when no toast was shown, which prints as "toast:
        // null".
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        save(activity, "browser.png");
    }

    public static void print(View view, String indent) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Ids of zero or below, including View.NO_ID, are not resource ids, so they print no name.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // A view with neither id nor text prints no line, but its children are still visited one
        // indent deeper. For example, an unnamed FrameLayout holding a TextView "Go" prints only
        // the TextView line, indented by two spaces.
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
        }
        // WebView extends ViewGroup, so it is excluded explicitly to keep its internal children
        // out of the printout.
        if (view instanceof ViewGroup && !(view instanceof WebView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    public static void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        // Measuring and laying out at the exact display size gives the decor view real bounds
        // before draw; without this step it could draw at zero size.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file.getAbsolutePath());
    }
}
