/*
 * One fixed-size ring in a growable lock-free queue. Producers reserve a slot by advancing tail
 * with a compare-and-set on the packed state, then store the element. Consumers advance head the
 * same way and then clear the slot. When the ring is full, next freezes it and links a copy with
 * twice the capacity, and a frozen segment refuses pushes and pops so TaskQueue moves on to the
 * successor. Closing sets a flag that makes push return 2, and the blocking flag changes how pop
 * treats a reserved slot that is still unfilled.
 */
package scheduler;

import task.TaggedRef;

import java.util.concurrent.atomic.AtomicLongFieldUpdater;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

// _state packs the head index (bits 0-29), the tail index (bits 30-59),
// the frozen flag (bit 60) and the closed flag (bit 61).
public final class Segment {
    public final int capacity;
    public final boolean blocking;
    /**
     * Capacity minus one. Capacity must be a power of two, so index & mask maps the 30-bit
     * counters onto slots.
     */
    public final int mask;
    private volatile Object _next;
    private volatile long _state;
    public final AtomicReferenceArray array;

    /**
     * Returned by pop to tell the caller the segment is frozen and it should move to the
     * successor.
     */
    public static final TaggedRef frozenMarker = new TaggedRef(8, "REMOVE_FROZEN");
    public static final AtomicReferenceFieldUpdater nextUpdater = AtomicReferenceFieldUpdater.newUpdater(Segment.class, Object.class, "_next");
    public static final AtomicLongFieldUpdater stateUpdater = AtomicLongFieldUpdater.newUpdater(Segment.class, "_state");

    public Segment(int capacity, boolean blocking) {
        this.capacity = capacity;
        this.blocking = blocking;
        int lastIndex = capacity - 1;
        this.mask = lastIndex;
        this._next = null;
        this._state = 0L;
        this.array = new AtomicReferenceArray(capacity);
        // Capacity must fit the 30-bit index range and be a power of two. For 8, 7 & 8 is 0 and
        // the check passes; for 6, 5 & 6 is 4 and construction fails.
        if (lastIndex > 1073741823) {
            throw new IllegalStateException("Check failed.");
        }
        if ((lastIndex & capacity) != 0) {
            throw new IllegalStateException("Check failed.");
        }
    }

    public final int push(Object element) {
        while (true) {
            long state = this._state;
            // Either the frozen or the closed bit stops pushes: closed returns 2, and frozen alone
            // returns 1 so the caller grows.
            if ((state & 3458764513820540928L) != 0) {
                return (state & 2305843009213693952L) != 0 ? 2 : 1;
            }
            int head = (int) (1073741823 & state);
            int tail = (int) ((1152921503533105152L & state) >> 30);
            int currentMask = this.mask;
            // Two slots always stay unused, so a capacity-8 segment holds at most 6 items. With
            // head 0 and tail 6, (6+2)&7 equals 0 and push returns 1.
            if (((tail + 2) & currentMask) == (head & currentMask)) {
                return 1;
            }
            // In non-blocking mode, a non-null tail slot means a consumer has moved head past it
            // but not yet cleared it, so the slot is not reused until it becomes null.
            if (this.blocking || this.array.get(tail & currentMask) == null) {
                // Only the tail field changes. The element is stored after the CAS, so a consumer
                // can briefly see a reserved slot that is still null.
                long newState = ((long) ((tail + 1) & 1073741823) << 30) | state & (-1152921503533105153L);
                if (stateUpdater.compareAndSet(this, state, newState)) {
                    this.array.set(tail & currentMask, element);
                    Segment segment = this;
                    // If the segment was frozen between the reservation and the store, the copy
                    // made by next holds an IndexMarker for this tail. Each successor whose slot
                    // still holds that marker gets the element, and the walk stops at the first
                    // one that does not.
                    while ((segment._state & 1152921504606846976L) != 0) {
                        segment = segment.next();
                        AtomicReferenceArray segmentArray = segment.array;
                        int slot = segment.mask & tail;
                        Object existing = segmentArray.get(slot);
                        if ((existing instanceof IndexMarker) && ((IndexMarker) existing).index == tail) {
                            segmentArray.set(slot, element);
                        } else {
                            break;
                        }
                    }
                    return 0;
                }
            } else {
                int currentCapacity = this.capacity;
                // A slot still being cleared forces growth when the segment is small or more than
                // half full; otherwise the loop retries. For capacity 1024, a size of 600 grows
                // and a size of 400 retries.
                if (currentCapacity < 1024 || ((tail - head) & 1073741823) > (currentCapacity >> 1)) {
                    return 1;
                }
            }
        }
    }

    public final boolean close() {
        long state;
        do {
            state = this._state;
            // An already closed segment counts as success. A frozen one cannot be closed, and
            // false tells TaskQueue to close the successor instead.
            if ((state & 2305843009213693952L) != 0) {
                return true;
            }
            if ((state & 1152921504606846976L) != 0) {
                return false;
            }
        } while (!stateUpdater.compareAndSet(this, state, state | 2305843009213693952L));
        return true;
    }

    public final int size() {
        long state = this._state;
        // Subtracts the counters and masks the result to 30 bits, so wrap-around still works: head
        // 1073741822 and tail 2 give 4.
        return (((int) ((state & 1152921503533105152L) >> 30)) - ((int) (1073741823 & state))) & 1073741823;
    }

    public final boolean isEmpty() {
        long state = this._state;
        return ((int) (1073741823 & state)) == ((int) ((state & 1152921503533105152L) >> 30));
    }

    public final Segment next() {
        while (true) {
            long state = this._state;
            // Freezes the segment first, so no push or pop can succeed on it while its items are
            // copied.
            if ((1152921504606846976L & state) == 0) {
                long frozenState = state | 1152921504606846976L;
                if (!stateUpdater.compareAndSet(this, state, frozenState)) {
                    continue;
                } else {
                    state = frozenState;
                }
            }
            while (true) {
                Segment existing = (Segment) this._next;
                if (existing != null) {
                    return existing;
                }
                // The copy keeps each item at its logical index under the doubled mask, so the
                // head and tail counters carry over unchanged.
                Segment grown = new Segment(this.capacity * 2, this.blocking);
                int head = (int) (state & 1073741823);
                int tail = (int) ((1152921503533105152L & state) >> 30);
                // Copy the pending items; empty slots become markers that late producers fill in.
                while (true) {
                    int currentMask = this.mask;
                    if ((head & currentMask) == (tail & currentMask)) {
                        break;
                    }
                    Object item = this.array.get(this.mask & head);
                    if (item == null) {
                        item = new IndexMarker(head);
                    }
                    grown.array.set(grown.mask & head, item);
                    head++;
                }
                // The successor takes the packed state without the frozen bit, keeping head, tail
                // and any closed bit.
                grown._state = (-1152921504606846977L) & state;
                do {
                    // Only one successor is ever linked. A thread that loses the race loops and
                    // returns the winner's segment.
                    if (nextUpdater.compareAndSet(this, null, grown)) {
                        break;
                    }
                } while (nextUpdater.get(this) == null);
            }
        }
    }

    public final Object pop() {
        Object item;
        long newHead;
        while (true) {
            long state = this._state;
            if ((1152921504606846976L & state) != 0) {
                return frozenMarker;
            }
            int head = (int) (state & 1073741823);
            int currentMask = this.mask;
            int index = currentMask & head;
            if ((((int) ((state & 1152921503533105152L) >> 30)) & currentMask) == index) {
                return null;
            }
            item = this.array.get(index);
            // This slot is reserved but its element is not stored yet. Blocking mode reports the
            // segment as empty, while non-blocking mode spins until the producer stores the
            // element.
            if (item == null) {
                if (this.blocking) {
                    return null;
                }
                continue;
            }
            // A marker means the item was still unfilled when this segment was copied, so it is
            // not ready to take.
            if (item instanceof IndexMarker) {
                return null;
            }
            newHead = (head + 1) & 1073741823;
            // Only the head bits are replaced. The slot is cleared after the CAS, which is why
            // producers wait for a null slot.
            if (stateUpdater.compareAndSet(this, state, (state & (-1073741824)) | newHead)) {
                this.array.set(this.mask & head, null);
                return item;
            }
            // In blocking mode, a failed CAS keeps the item already read and goes on to force the
            // new head below instead of reading again.
            if (this.blocking) {
                break;
            }
        }
        // Complete the removal, following the segment chain if this one was frozen meanwhile.
        Segment segment = this;
        while (true) {
            long state = segment._state;
            int head = (int) (state & 1073741823);
            if ((1152921504606846976L & state) != 0) {
                // When the segment is frozen, the same head update is applied to the successor,
                // which holds the same item at the same index.
                segment = segment.next();
            } else if (!stateUpdater.compareAndSet(segment, state, (state & (-1073741824)) | newHead)) {
                continue;
            } else {
                segment.array.set(segment.mask & head, null);
                segment = null;
            }
            if (segment == null) {
                return item;
            }
        }
    }
}
