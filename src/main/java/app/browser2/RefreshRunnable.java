/*
 * Kind 3 reads the activity from an X5DownloadListener target, and any other kind from a
 * SystemDownloadListener. The holder's argument is the address passed to openInBrowser.
 */
package app.browser2;

import app.task.ResultHolder;

// after saveOrDownload refused an address: hands it to an outside browser
public final class RefreshRunnable implements Runnable {
    public final int kind;
    public final ResultHolder holder;

    public RefreshRunnable(int kind, ResultHolder holder) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public final void run() {
        BrowserActivity activity;
        switch (kind) {
            case 3:
                // A kind that does not match the target's real class throws ClassCastException
                // here.
                activity = ((X5DownloadListener) holder.target).browser;
                break;
            default:
                activity = ((SystemDownloadListener) holder.target).browser;
                break;
        }
        BrowserActivity.openInBrowser(activity, (String) holder.argument);
    }
}
