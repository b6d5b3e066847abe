/*
 * A dispatcher is itself an ExecutionContext and must run a given block for a given context.
 */
package dispatch;

import execution.ExecutionContext;

public abstract class BaseDispatcher implements ExecutionContext {
    public abstract void dispatch(ExecutionContext context, Runnable block);
}
