/*
 * Snapshots every public static AppConfig field in before(). after() writes the snapshot back,
 * unregisters every subscriber from the default EventBus and stops the server if one was started,
 * so static state set in one test cannot reach the next. serve() starts a single HttpServer on
 * first use and adds one context per call, and page() is its HTML shorthand.
 */
package app.browser2;

import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** Test helpers: a server on 127.0.0.1 and a rule that restores AppConfig and empties EventBus after each test. */
public final class TestSupport extends ExternalResource {
    /**
     * Keyed by field, holding each pre-test value, null included.
     */
    private final Map<Field, Object> saved = new HashMap<>();
    public HttpServer server;

    @Override
    protected void before() throws Exception {
        for (Field f : AppConfig.class.getFields()) {
            if (Modifier.isStatic(f.getModifiers())) {
                saved.put(f, f.get(null));
            }
        }
    }

    @Override
    protected void after() {
        try {
            for (Map.Entry<Field, Object> e : saved.entrySet()) {
                e.getKey().set(null, e.getValue());
            }
            // EventBus exposes no public subscriber list, so its private typesBySubscriber map is
            // read instead. The keys are copied into a new list first because unregister removes
            // entries from that same map, and iterating the live key set would throw
            // ConcurrentModificationException.
            Field f = EventBus.class.getDeclaredField("typesBySubscriber");
            f.setAccessible(true);
            for (Object subscriber : new ArrayList<>(((Map<?, ?>) f.get(EventBus.getDefault())).keySet())) {
                EventBus.getDefault().unregister(subscriber);
            }
        } catch (ReflectiveOperationException e) {
            // after() cannot throw checked exceptions, so reflection failures are rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
        if (server != null) {
            // stop(0) closes at once without waiting for open exchanges. The field is never reset,
            // but JUnit builds a new test instance, and therefore a new rule, for each test.
            server.stop(0);
        }
    }

    /** Serves body at path with the given status and header pairs; returns the address. */
    public String serve(String path, int status, String contentType, byte[] body, String... headers) throws Exception {
        if (server == null) {
            // Port 0 lets the system choose a free port, which is why the returned URL reads the
            // port back from the bound address. A backlog of 0 means the system default.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.start();
        }
        server.createContext(path, exchange -> {
            exchange.getResponseHeaders().add("Content-Type", contentType);
            // Extra arguments are read as name/value pairs and an odd last one is ignored. For
            // example, ("Cache-Control", "no-cache", "X") adds one header and drops "X".
            for (int i = 0; i + 1 < headers.length; i += 2) {
                exchange.getResponseHeaders().add(headers[i], headers[i + 1]);
            }
            // A length of -1 tells HttpServer there is no body, whereas 0 would switch to chunked
            // encoding. Writing the empty array afterwards adds nothing.
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public String page(String path, String html) throws Exception {
        return serve(path, 200, "text/html", html.getBytes("UTF-8"));
    }
}
