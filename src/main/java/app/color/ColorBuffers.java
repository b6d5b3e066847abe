/*
 * Holds one static ThreadLocal, so each thread that sets or reads it sees only its own value.
 */
package app.color;

public abstract class ColorBuffers {
    public static final ThreadLocal tempArray = new ThreadLocal();
}
