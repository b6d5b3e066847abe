/*
 * Index-addressed array of workers that grows on demand; reads past the end return null.
 */
package scheduler;

import java.util.concurrent.atomic.AtomicReferenceArray;

public final class WorkerArray {
    private volatile AtomicReferenceArray<Object> array;

    public WorkerArray(int size) {
        this.array = new AtomicReferenceArray<>(size);
    }

    public final int length() {
        return this.array.length();
    }

    public final Object get(int index) {
        // The array field is read once, so the bounds check and the read use the same array.
        AtomicReferenceArray<Object> current = this.array;
        if (index < current.length()) {
            return current.get(index);
        }
        return null;
    }

    public final void set(int index, kotlinx.coroutines.scheduling.PoolWorker worker) {
        AtomicReferenceArray<Object> current = this.array;
        int length = current.length();
        if (index >= length) {
            // The new length is the larger of index + 1 and twice the old length, and old entries
            // are copied before the new array is published. Length 4 with index 5 gives 8; length
            // 0 with index 3 gives 4.
            int newLength = index + 1;
            int doubled = length * 2;
            if (newLength < doubled) {
                newLength = doubled;
            }
            AtomicReferenceArray<Object> grown = new AtomicReferenceArray<>(newLength);
            for (int i = 0; i < length; i++) {
                grown.set(i, current.get(i));
            }
            grown.set(index, worker);
            this.array = grown;
            return;
        }
        current.set(index, worker);
    }
}
