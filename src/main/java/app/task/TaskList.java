/*
 * Plain mutable holder of a list and flags; TypedThreadLocal kind 0 creates one per thread.
 */
package app.task;

import java.util.ArrayList;

public final class TaskList {
    public final ArrayList items = new ArrayList();
    public boolean ready;
    public Object payload;
    public boolean closed;
}
