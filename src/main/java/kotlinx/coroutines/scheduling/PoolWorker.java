/*
 * Daemon thread, so it does not keep the process alive. It takes blocks from its pool and runs
 * them one after another. An exception from a block goes to the thread's uncaught-exception
 * handler and the loop goes on; only an interrupt while waiting ends the thread.
 */
package kotlinx.coroutines.scheduling;

import dispatch.ExceptionHandler;

// a worker thread of the WorkerPool
public final class PoolWorker extends Thread {
    public final WorkerPool pool;

    public PoolWorker(WorkerPool pool) {
        this.pool = pool;
        setDaemon(true);
    }

    @Override
    public final void run() {
        while (true) {
            Runnable block;
            try {
                block = pool.next();
            } catch (InterruptedException e) {
                return;
            }
            try {
                block.run();
            } catch (Throwable th) {
                ExceptionHandler.handle(th);
            }
        }
    }
}
