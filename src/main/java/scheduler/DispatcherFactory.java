/*
 * Supplies a MainDispatcher; the loader picks the factory with the highest load priority and calls
 * hintOnError when creation fails.
 */
package scheduler;

import dispatch.MainDispatcher;

import java.util.List;

public interface DispatcherFactory {
    MainDispatcher createDispatcher(List factories);

    int getLoadPriority();

    String hintOnError();
}
