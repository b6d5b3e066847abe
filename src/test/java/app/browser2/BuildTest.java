/*
 * A single Robolectric check that an ACTION_VIEW intent's address becomes the activity's
 * initialUrl and is loaded unchanged in the system WebView when X5 is off. The 20 ms idle runs the
 * load posted during setup before the shadow is read.
 */
package app.browser2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BuildTest {
    @Rule
    public TestSupport support = new TestSupport();

    @Test
    public void intentAddressIsLoadedInTheSystemView() throws Exception {
        // Set before the activity is built, so setup chooses the system view.
        AppConfig.useX5 = false;
        String url = support.page("/start", "<html><title>Start</title></html>");
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertEquals(url, activity.initialUrl.toString());
        assertEquals(url, shadowOf((WebView) activity.systemWebView).getLastLoadedUrl());
    }
}
