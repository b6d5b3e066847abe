/*
 * Blocks wait in an unbounded queue. idle counts the workers that are blocked in next, so dispatch
 * starts a new worker only when none is waiting.
 */
package kotlinx.coroutines.scheduling;

import execution.ExecutionContext;
import scheduler.WorkerArray;

import java.util.concurrent.LinkedBlockingQueue;

// a small worker pool: a block goes to an idle worker, else to a new one kept in workers
public final class WorkerPool {
    public final WorkerArray workers = new WorkerArray(2);
    public final LinkedBlockingQueue queue = new LinkedBlockingQueue();
    public int created;
    public int idle;

    public final void dispatch(ExecutionContext context, Runnable block) {
        synchronized (this) {
            queue.add(block);
            if (idle > 0) {
                return;
            }
            PoolWorker worker = new PoolWorker(this);
            // created only ever grows and serves as the slot index, so each new worker takes the
            // next index in workers.
            workers.set(created++, worker);
            worker.start();
        }
    }

    public final Runnable next() throws InterruptedException {
        synchronized (this) {
            // idle is raised before take and lowered in finally, even on interrupt, so the count
            // stays balanced.
            idle++;
        }
        try {
            return (Runnable) queue.take();
        } finally {
            synchronized (this) {
                idle--;
            }
        }
    }
}
