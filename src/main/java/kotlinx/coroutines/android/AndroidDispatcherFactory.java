/*
 * A dispatcher factory that builds a new MainDispatcher on every call and ignores the factory list
 * passed in. It reports load priority 1073741823 and gives no error hint.
 */
package kotlinx.coroutines.android;

import dispatch.MainDispatcher;
import scheduler.DispatcherFactory;

import java.util.List;

public final class AndroidDispatcherFactory implements DispatcherFactory {
    @Override
    public final MainDispatcher createDispatcher(List factories) {
        return new MainDispatcher();
    }

    @Override
    public final int getLoadPriority() {
        return 1073741823;
    }

    @Override
    public final String hintOnError() {
        return null;
    }
}
