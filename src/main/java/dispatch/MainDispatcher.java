/*
 * Posts each block to a handler bound to the main looper, ignoring the context. Blocks run later
 * on the main thread, in the order they were posted.
 */
package dispatch;

import android.os.Handler;
import android.os.Looper;

import execution.ExecutionContext;

// runs blocks on the main looper
public final class MainDispatcher extends BaseDispatcher {
    public final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public final void dispatch(ExecutionContext context, Runnable block) {
        handler.post(block);
    }
}
