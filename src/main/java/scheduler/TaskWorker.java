/*
 * Dispatcher that runs submitted blocks on another scheduler while capping its concurrent drain
 * loops at maxWorkers. dispatch puts the block into a shared TaskQueue and, if below the cap,
 * reserves a worker slot under the lock and schedules this object as a Runnable. run drains the
 * queue in batches of at most 16. runningWorkers is changed only while holding lock.
 */
package scheduler;

import dispatch.BaseDispatcher;
import dispatch.DefaultDelayHolder;
import dispatch.DelayProvider;
import dispatch.ExceptionHandler;
import execution.ExecutionContext;

import kotlinx.coroutines.scheduling.WorkerPool;

public final class TaskWorker extends BaseDispatcher implements Runnable, DelayProvider {
    public final WorkerPool scheduler;
    private volatile int runningWorkers;
    public final Object lock = new Object();
    public final int maxWorkers;
    public final TaskQueue localQueue;

    public TaskWorker(WorkerPool scheduler, int maxWorkers) {
        this.scheduler = scheduler;
        this.maxWorkers = maxWorkers;
        if (!((Object) scheduler instanceof DelayProvider)) {
            int defaultDelay = DefaultDelayHolder.delay;
        }
        this.localQueue = new TaskQueue();
    }

    public final void dispatch(ExecutionContext context, Runnable block) {
        localQueue.addTask(block);
        // The unlocked check skips the lock when enough workers already run, and it is repeated
        // under the lock before the count is raised.
        if (this.runningWorkers >= this.maxWorkers) {
            return;
        }
        synchronized (this.lock) {
            if (this.runningWorkers >= this.maxWorkers) {
                return;
            }
            this.runningWorkers++;
        }
        this.scheduler.dispatch(this, this);
    }

    @Override
    public final void run() {
        int executed;
        Runnable task;
        while (true) {
            executed = 0;
            while (true) {
                task = (Runnable) localQueue.poll();
                if (task == null) {
                    break;
                }
                try {
                    task.run();
                } catch (Throwable th) {
                    ExceptionHandler.handle(th);
                }
                executed++;
                // runningWorkers is not lowered here, because the re-dispatched run keeps the same
                // slot.
                if (executed >= 16) {
                    // Hand the worker back to the scheduler after a batch so other work gets a turn.
                    this.scheduler.dispatch(this, this);
                    return;
                }
            }
            // A dispatch can enqueue a block after the last poll yet see the cap reached and start
            // no worker. Releasing the slot and checking the size under the lock covers that case:
            // the worker takes the slot back and drains again.
            synchronized (this.lock) {
                this.runningWorkers--;
                if (localQueue.size() == 0) {
                    return;
                }
                this.runningWorkers++;
            }
        }
    }
}
