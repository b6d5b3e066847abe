/*
 * Takes each download the X5 web view starts and passes its URL, with this listener, to a
 * ResultHolder of kind 10.
 */
package app.browser2;

import com.tencent.smtt.sdk.DownloadListener;

import app.task.ResultHolder;

public final class X5DownloadListener implements DownloadListener {
    public final BrowserActivity browser;

    public X5DownloadListener(BrowserActivity browser) {
        this.browser = browser;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // A new thread lets the X5 callback return at once, without waiting for the holder's work.
        new Thread(new ResultHolder(this, 10, url)).start();
    }
}
