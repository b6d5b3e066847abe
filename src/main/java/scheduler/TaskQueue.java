/*
 * Unbounded queue built from a chain of Segments, always working on the one held in _cur, which
 * starts with capacity 8. When a push reports full, or a pop or close finds the segment frozen,
 * the queue calls next to get or create the successor, swings _cur to it and retries. Once close
 * succeeds, addTask returns false.
 */
package scheduler;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public class TaskQueue {
    public static final AtomicReferenceFieldUpdater curUpdater = AtomicReferenceFieldUpdater.newUpdater(TaskQueue.class, Object.class, "_cur");
    private volatile Object _cur = new Segment(8, false);

    public final boolean addTask(Runnable runnable) {
        while (true) {
            Segment segment = (Segment) _cur;
            int result = segment.push(runnable);
            if (result == 0) {
                return true;
            }
            // Result 1 means full or frozen, so the queue moves to the successor and retries;
            // result 2 means closed.
            if (result != 1) {
                if (result == 2) {
                    return false;
                }
            } else {
                Segment nextSegment = segment.next();
                // The CAS loop ends once _cur no longer points at the old segment, whether this
                // thread or another thread moved it.
                do {
                    if (curUpdater.compareAndSet(this, segment, nextSegment)) {
                        break;
                    }
                } while (curUpdater.get(this) == segment);
            }
        }
    }

    public final void close() {
        while (true) {
            Segment segment = (Segment) _cur;
            if (segment.close()) {
                return;
            }
            AtomicReferenceFieldUpdater updater = curUpdater;
            Segment nextSegment = segment.next();
            do {
                if (updater.compareAndSet(this, segment, nextSegment)) {
                    break;
                }
            } while (updater.get(this) == segment);
        }
    }

    public final int size() {
        // Reads only the current segment's counters.
        return ((Segment) _cur).size();
    }

    public final Object poll() {
        while (true) {
            Segment segment = (Segment) _cur;
            Object item = segment.pop();
            if (item != Segment.frozenMarker) {
                return item;
            }
            AtomicReferenceFieldUpdater updater = curUpdater;
            Segment nextSegment = segment.next();
            do {
                if (updater.compareAndSet(this, segment, nextSegment)) {
                    break;
                }
            } while (updater.get(this) == segment);
        }
    }
}
