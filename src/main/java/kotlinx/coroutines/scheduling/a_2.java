package kotlinx.coroutines.scheduling;

import dispatch.ExceptionHandler;

// a worker thread of the k_2 pool
public final class a_2 extends Thread {
    public final k_2 pool;

    public a_2(k_2 pool) {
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
