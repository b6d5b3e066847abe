/*
 * Caches the processor count reported by the runtime, once, at class initialization.
 */
package scheduler;

public abstract class ProcessorInfo {
    public static final int availableProcessors = Runtime.getRuntime().availableProcessors();
}
