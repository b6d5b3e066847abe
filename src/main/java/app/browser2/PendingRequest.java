/*
 * When run, it picks a file name, builds an okdownload task that targets the public Downloads
 * directory, stores the task on the BrowserActivity and enqueues itself as the task's listener.
 * When the task ends as COMPLETED, a ResultHolder of kind 3 runs on the UI thread with the file.
 * Any other end cause produces nothing.
 */
package app.browser2;

import android.app.Activity;
import android.os.Environment;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener2;

import app.image.ToastUtil;
import app.task.ResultHolder;

// downloads an address into the downloads folder, then shows the "saved" dialog
public final class PendingRequest extends DownloadListener2 implements Runnable {
    public final BrowserActivity browser;
    public final Activity activity;
    public final String url;

    public PendingRequest(BrowserActivity browser, Activity activity, String url) {
        this.browser = browser;
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final void run() {
        // A name cached for this URL in ToastUtil.cache takes priority. Without one,
        // resolveFileName derives the name from the URL.
        String fileName = ToastUtil.cache != null ? (String) ToastUtil.cache.get(url) : null;
        if (fileName == null) {
            fileName = BrowserActivity.resolveFileName(url);
        }
        // Storing the task on the activity replaces any task held there before.
        browser.downloadTask = new DownloadTask.Builder(url,
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS))
                .setFilename(fileName).build();
        browser.downloadTask.enqueue(this);
    }

    @Override
    public final void taskStart(DownloadTask task) {
    }

    @Override
    public final void taskEnd(DownloadTask task, EndCause cause, Exception realCause) {
        if (cause == EndCause.COMPLETED) {
            // The finished file and the activity go to a ResultHolder of kind 3, which runs on the
            // activity's UI thread.
            activity.runOnUiThread(new ResultHolder(task.getFile(), 3, activity));
        }
    }
}
