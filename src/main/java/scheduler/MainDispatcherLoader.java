/*
 * Builds the single main dispatcher once, when the class is first initialized. It lists the
 * DispatcherFactory instances, picks the one with the highest load priority, and asks it to create
 * the dispatcher from the full list. A failure while listing factories or creating the dispatcher,
 * or a null result, escapes the static initializer, so the class fails to initialize.
 */
package scheduler;

import dispatch.MainDispatcher;
import sequence.IteratorSequence;
import sequence.OnceSequence;
import sequence.Sequences;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceConfigurationError;

import kotlinx.coroutines.android.AndroidDispatcherFactory;

public abstract class MainDispatcherLoader {
    public static final MainDispatcher mainDispatcher;

    static {
        int processors = ProcessorInfo.availableProcessors;
        MainDispatcher dispatcher = null;
        String fastServiceLoader = null;
        try {
            fastServiceLoader = System.getProperty("kotlinx.coroutines.fast.service.loader");
        } catch (SecurityException unused) {
        }
        if (fastServiceLoader != null) {
            Boolean.parseBoolean(fastServiceLoader);
        }
        Iterator it;
        try {
            // The factory list is fixed to one Android factory; any failure building it is
            // rethrown as ServiceConfigurationError.
            it = Arrays.asList(new DispatcherFactory[]{new AndroidDispatcherFactory()}).iterator();
        } catch (Throwable th) {
            throw new ServiceConfigurationError(th.getMessage(), th);
        }
        // The iterator is wrapped in sequences and turned into a list, so it can be scanned for
        // priority and still be passed whole to createDispatcher.
        List factories = Sequences.toList(new OnceSequence(new IteratorSequence(it)));
        Iterator it2 = factories.iterator();
        Object best;
        if (it2.hasNext()) {
            best = it2.next();
            if (it2.hasNext()) {
                int loadPriority = ((DispatcherFactory) best).getLoadPriority();
                do {
                    Object candidate = it2.next();
                    int candidatePriority = ((DispatcherFactory) candidate).getLoadPriority();
                    // A strictly greater priority is needed, so ties keep the earlier factory:
                    // priorities 1, 3, 3 select the second entry.
                    if (loadPriority < candidatePriority) {
                        best = candidate;
                        loadPriority = candidatePriority;
                    }
                } while (it2.hasNext());
            }
        } else {
            best = null;
        }
        DispatcherFactory dispatcherFactory = (DispatcherFactory) best;
        if (dispatcherFactory != null) {
            try {
                dispatcher = dispatcherFactory.createDispatcher(factories);
            } catch (Throwable th) {
                // hintOnError is called and the original Throwable is rethrown unchanged.
                dispatcherFactory.hintOnError();
                throw th;
            }
        }
        // dispatcher is null here both when no factory exists and when the chosen factory returned
        // null.
        if (dispatcher == null) {
            throw new IllegalStateException("Module with the Main dispatcher is missing. Add dependency providing the Main dispatcher, e.g. 'kotlinx-coroutines-android' and ensure it has the same version as 'kotlinx-coroutines-core'");
        }
        mainDispatcher = dispatcher;
    }
}
