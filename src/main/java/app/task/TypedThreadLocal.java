/*
 * Thread-local whose first get in each thread creates the value by kind: kind 0 gives a new
 * TaskList, and any other kind gives a new Random.
 */
package app.task;

import java.util.Random;

public final class TypedThreadLocal extends ThreadLocal {
    public final int kind;

    public TypedThreadLocal(int kind) {
        super();
        this.kind = kind;
    }

    @Override
    public final Object initialValue() {
        switch (this.kind) {
            case 0:
                return new TaskList();
            default:
                return new Random();
        }
    }
}
