/*
 * Plain JUnit tests of the scheduler pieces: TaskQueue ordering and closing under concurrent
 * producers, TaskWorker with a WorkerPool and a parallelism limit of one, WorkerArray growth,
 * TaskRunner's drainer, and TypedThreadLocal. Concurrent checks wait on latches and joins with
 * timeouts, so a stuck worker fails the test instead of hanging it.
 */
package scheduler;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import app.task.*;
import kotlinx.coroutines.scheduling.*;

import org.junit.Test;

import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.*;
import java.util.logging.*;

public class SchedulerTest {
    @Test
    public void queueKeepsOrderAcrossSegmentsAndCloses() throws Exception {
        TaskQueue q = new TaskQueue();
        assertNull(q.poll());
        List<Integer> polled = new ArrayList<>();
        Thread[] producers = new Thread[4];
        for (int p = 0; p < 4; p++) {
            // Each producer adds a distinct block of 500 values starting at p * 1000, so
            // per-producer order survives interleaving checks.
            int id = p * 1000;
            (producers[p] = new Thread(() -> {
                for (int i = id; i < id + 500; i++) {
                    int v = i;
                    assertTrue(q.addTask(() -> polled.add(v)));
                }
            })).start();
        }
        for (Thread t : producers) t.join(5000);
        // 2000 = 4 producers * 500 tasks; every addTask before close must succeed.
        assertEquals(2000, q.size());
        for (Object r; (r = q.poll()) != null; ) ((Runnable) r).run();
        // last holds the previous value per producer, starting one below its block; each polled
        // value must be the next in its block, e.g. 1000, 1001, ..., proving per-producer FIFO
        // across segments.
        int[] last = {-1, 999, 1999, 2999};
        for (int v : polled) assertEquals(++last[v / 1000], v);
        q.addTask(() -> polled.add(1));
        // After close addTask returns false, yet the task added before close is still polled, then
        // poll returns null.
        q.close();
        assertFalse(q.addTask(() -> polled.add(2)));
        ((Runnable) q.poll()).run();
        assertNull(q.poll());
        assertEquals(Arrays.asList(1), polled.subList(2000, polled.size()));
    }

    @Test
    public void workerRunsEachBlockOnceWithinLimit() throws Exception {
        WorkerPool pool = new WorkerPool();
        // Limit 1: the running counter fails any block that starts while another is running.
        TaskWorker worker = new TaskWorker(pool, 1);
        CountDownLatch gate = new CountDownLatch(1), done = new CountDownLatch(40);
        AtomicInteger running = new AtomicInteger();
        Set<Integer> ran = ConcurrentHashMap.newKeySet();
        RuntimeException boom = new RuntimeException();
        List<Throwable> caught = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        // Block 7's exception reaches the default handler, which also counts down, so done reaches
        // zero after all 40 blocks.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> { caught.add(e); done.countDown(); });
        try {
            for (int i = 0; i < 40; i++) {
                int n = i;
                worker.dispatch(null, () -> {
                    if (running.incrementAndGet() > 1 || !ran.add(n)) fail();
                    // Block 0 holds the only slot until the gate opens, so the other 39 queue up
                    // behind it.
                    try { if (n == 0) gate.await(5, TimeUnit.SECONDS); } catch (InterruptedException e) { }
                    running.decrementAndGet();
                    if (n == 7) throw boom;
                    done.countDown();
                });
            }
            gate.countDown();
            assertTrue(done.await(5, TimeUnit.SECONDS));
        } finally {
            // Restores the global handler even if the await fails.
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
        assertEquals(Arrays.asList(boom), caught);
        assertEquals(40, ran.size());
        // At least two workers were created, and slot 1 holds a PoolWorker.
        assertTrue(pool.created >= 2 && pool.workers.get(1) instanceof PoolWorker);
    }

    @Test
    public void workerArrayGrowsOnSet() {
        WorkerArray array = new WorkerArray(2);
        PoolWorker first = new PoolWorker(null), far = new PoolWorker(null);
        array.set(1, first);
        // Setting index 6 in a length-2 array grows it to 7 and keeps earlier entries; get past
        // the end returns null.
        array.set(6, far);
        assertEquals(7, array.length());
        assertSame(first, array.get(1));
        assertSame(far, array.get(6));
        assertNull(array.get(9));
    }

    @Test
    public void drainerRunsInOrderStopsAndLogsInterrupt() throws Exception {
        TaskRunner runner = new TaskRunner();
        List<Object> dialogs = new ArrayList<>(), dismissed = new CopyOnWriteArrayList<>();
        CountDownLatch done = new CountDownLatch(3);
        for (int i = 0; i < 3; i++) {
            DialogInterface dialog = new DialogInterface() {
                public void cancel() { }
                public void dismiss() { dismissed.add(this); done.countDown(); }
            };
            dialogs.add(dialog);
            // Each execute queues a dismissal; the drainer must dismiss in submission order.
            runner.execute(new DismissClickListener(dialog));
        }
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(dialogs, dismissed);
        // Polls up to 5 seconds for the drainer to stop once its queue is empty.
        for (int i = 0; i < 50 && runner.drainer.running; i++) Thread.sleep(100);
        assertFalse(runner.drainer.running);
        List<LogRecord> logged = new ArrayList<>();
        runner.logger.addHandler(new StreamHandler() {
            public void publish(LogRecord r) { logged.add(r); }
        });
        // Running the drainer with the interrupt flag set logs a WARNING naming this thread;
        // Thread.interrupted clears the flag so it does not leak into later tests.
        Thread.currentThread().interrupt();
        runner.drainer.run();
        Thread.interrupted();
        assertEquals(Level.WARNING, logged.get(0).getLevel());
        assertEquals(Thread.currentThread().getName() + " was interruppted", logged.get(0).getMessage());
    }

    @Test
    public void threadLocalPerThread() throws Exception {
        TypedThreadLocal lists = new TypedThreadLocal(0);
        // Argument 0 yields a TaskList and 1 a Random.
        assertTrue(lists.get() instanceof TaskList && new TypedThreadLocal(1).get() instanceof Random);
        assertSame(lists.get(), lists.get());
        // Repeat calls on one thread return the same instance, while a common-pool thread gets a
        // different one.
        assertNotSame(CompletableFuture.supplyAsync(lists::get).get(5, TimeUnit.SECONDS), lists.get());
    }
}
