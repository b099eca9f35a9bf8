// Stand-in for Architectury API's EventFactory, written from this mod's calls: builds an Event whose
// invoker is made from the live listener list.
package dev.architectury.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public final class EventFactory {
    private EventFactory() {}

    /** invokerOf turns the (live) listener list into one listener that calls each in order. */
    public static <T> Event<T> of(Function<List<T>, T> invokerOf) {
        List<T> listeners = new CopyOnWriteArrayList<>();
        T invoker = invokerOf.apply(listeners);
        return new Event<T>() {
            public T invoker() { return invoker; }
            public void register(T listener) { listeners.add(listener); }
        };
    }
}
