// Stand-in for Fabric API: an event keeping its listeners in order; its invoker calls each.
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class Event<T> {
    private final Class<? super T> type;
    private final Function<T[], T> invokerFactory;
    private final List<T> listeners = new ArrayList<>();
    private T invoker;

    Event(Class<? super T> type, Function<T[], T> invokerFactory) {
        this.type = type;
        this.invokerFactory = invokerFactory;
        this.invoker = invokerFactory.apply(snapshot());
    }

    /**
     * Fabric API's Event also offers registering a listener into a named phase; here listeners
     * only run in the order they were registered.
     */
    public void register(T listener) {
        if (listener == null) {
            throw new NullPointerException("Tried to register a null listener");
        }
        listeners.add(listener);
        invoker = invokerFactory.apply(snapshot());
    }

    public T invoker() {
        return invoker;
    }

    @SuppressWarnings("unchecked")
    private T[] snapshot() {
        return listeners.toArray((T[]) Array.newInstance(type, 0));
    }
}
