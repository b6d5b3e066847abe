/*
 * Download listener for the system web view. Each download start runs a ResultHolder with code 11,
 * this listener as target and the address as argument, on a new thread.
 */
package app.browser2;

import android.webkit.DownloadListener;

import app.task.ResultHolder;

public final class SystemDownloadListener implements DownloadListener {
    public final BrowserActivity browser;

    public SystemDownloadListener(BrowserActivity browser) {
        this.browser = browser;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        new Thread(new ResultHolder(this, 11, url)).start();
    }
}
