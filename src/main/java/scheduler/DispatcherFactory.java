package scheduler;

import dispatch.MainDispatcher;

import java.util.List;

public interface DispatcherFactory {
    MainDispatcher createDispatcher(List list);

    int getLoadPriority();

    String hintOnError();
}
