/*
 * Wraps an unbounded LinkedBlockingQueue of DismissClickListener entries tagged with an int kind.
 * add enqueues an entry, poll returns null at once when the queue is empty, and pollWaiting blocks
 * up to one second before returning null.
 */
package queue;

import app.task.DismissClickListener;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class PendingQueue {
    public final int kind;
    public final LinkedBlockingQueue items = new LinkedBlockingQueue();

    public PendingQueue(int kind) {
        this.kind = kind;
    }

    public final void add(DismissClickListener pending) {
        items.add(pending);
    }

    public final DismissClickListener poll() {
        return (DismissClickListener) items.poll();
    }

    public final DismissClickListener pollWaiting() throws InterruptedException {
        return (DismissClickListener) items.poll(1, TimeUnit.SECONDS);
    }
}
