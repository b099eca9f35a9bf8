// Stand-in for Architectury API's Event: listeners are kept in order and the invoker calls them all.
package dev.architectury.event;

public interface Event<T> {
    T invoker();

    void register(T listener);
}
