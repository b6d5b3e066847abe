/*
 * Holds one static, mutable delay shared by the whole process; it starts at 0.
 */
package dispatch;

public abstract class DefaultDelayHolder {
    public static int delay;
}
