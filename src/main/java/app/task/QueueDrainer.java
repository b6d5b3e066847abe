/*
 * Drains a PendingQueue on whatever thread runs it. Each item it takes goes to the owning
 * TaskRunner's runTask, until the queue is found empty and running is cleared. An interruption is
 * logged as a warning, and the finally block clears running on every exit, including one thrown by
 * runTask.
 */
package app.task;

import queue.PendingQueue;

import java.util.logging.Level;

public final class QueueDrainer implements Runnable {
    public final TaskRunner owner;
    public final PendingQueue queue;
    public volatile boolean running;

    public QueueDrainer(TaskRunner asyncTask) {
        this.owner = asyncTask;
        this.queue = new PendingQueue(1);
    }

    @Override
    public void run() {
        try {
            try {
                while (true) {
                    DismissClickListener pending = this.queue.pollWaiting();
                    if (pending == null) {
                        // The last re-poll and the clearing of running both hold this object's
                        // monitor, so code that checks running under the same monitor cannot run
                        // between them.
                        synchronized (this) {
                            pending = this.queue.poll();
                            if (pending == null) {
                                this.running = false;
                                return;
                            }
                        }
                    }
                    this.owner.runTask(pending);
                }
            } catch (InterruptedException e) {
                this.owner.logger.log(Level.WARNING, Thread.currentThread().getName() + " was interruppted", e);
            }
        } finally {
            this.running = false;
        }
    }
}
