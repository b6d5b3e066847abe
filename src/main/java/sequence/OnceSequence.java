/*
 * Lets a wrapped Iterable be iterated once. The first iterator() call atomically takes the
 * reference and clears it, so even concurrent callers get at most one iterator.
 */
package sequence;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

// hands out its sequence's iterator once; a second iteration throws
public final class OnceSequence implements Iterable {
    public final AtomicReference sequence;

    public OnceSequence(Iterable sequence) {
        this.sequence = new AtomicReference(sequence);
    }

    @Override
    public final Iterator iterator() {
        Iterable current = (Iterable) sequence.getAndSet(null);
        if (current == null) {
            throw new IllegalStateException("This sequence can be consumed only once.");
        }
        return current.iterator();
    }
}
