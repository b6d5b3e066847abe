package dispatch;

public abstract class ExceptionHandler {
    // hands an exception that a block threw to the current thread's uncaught-exception handler
    public static void handle(Throwable th) {
        Thread thread = Thread.currentThread();
        thread.getUncaughtExceptionHandler().uncaughtException(thread, th);
    }
}
