/*
 * Wraps one existing Iterator as an Iterable, so every iterator() call returns that same shared
 * iterator.
 */
package sequence;

import java.util.Iterator;

public final class IteratorSequence implements Iterable {
    public final Iterator iterator;

    public IteratorSequence(Iterator iterator) {
        this.iterator = iterator;
    }

    @Override
    public final Iterator iterator() {
        return iterator;
    }
}
