/*
 * Copies every element an Iterable yields, in order, into a new ArrayList; an empty sequence gives
 * an empty list.
 */
package sequence;

import java.util.ArrayList;
import java.util.List;

public abstract class Sequences {
    public static List toList(Iterable sequence) {
        ArrayList list = new ArrayList();
        for (Object item : sequence) {
            list.add(item);
        }
        return list;
    }
}
