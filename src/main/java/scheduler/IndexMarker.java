/*
 * Placeholder that Segment.next leaves in a slot a producer had reserved but not filled, holding
 * that slot's index.
 */
package scheduler;

public final class IndexMarker {
    public final int index;

    public IndexMarker(int index) {
        this.index = index;
    }
}
