package app.browser;

import android.app.Activity;

import app.browser2.BrowserActivity;

// the JS bridges' down(): hands the content to saveOrDownload [0 system view, 1 X5 view]
public final class DownloadAction implements Runnable {
    public final Activity activity;
    public final String content;
    public final String tag;
    public final int kind;

    public DownloadAction(Activity activity, String content, String tag, int kind) {
        this.activity = activity;
        this.content = content;
        this.tag = tag;
        this.kind = kind;
    }

    @Override
    public final void run() {
        ((BrowserActivity) activity).saveOrDownload(activity, content);
    }
}
