// Stand-in for Minecraft 1.21.1's StateHolder (Mojang name): an owner plus a value for each property.
// States compare by owner and values.
package net.minecraft;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class class_2688<O, S> {
    protected final O owner;
    private final Map<class_2769<?>, Comparable<?>> values;

    protected class_2688(O owner, Map<class_2769<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    protected abstract S withValues(Map<class_2769<?>, Comparable<?>> values);

    /** setValue: a state like this one with the property changed. */
    public <T extends Comparable<T>, V extends T> S method_11657(class_2769<T> property, V value) {
        if (!values.containsKey(property))
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        if (!property.method_11898().contains(value))
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value);
        Map<class_2769<?>, Comparable<?>> copy = new LinkedHashMap<>(values);
        copy.put(property, value);
        // In the game, setValue hands back a cached neighbour state, so equal states are the same
        // object; here each call makes a new one, which only equals matches.
        return withValues(copy);
    }

    /** getValue */
    public <T extends Comparable<T>> T method_11654(class_2769<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null)
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        @SuppressWarnings("unchecked") T t = (T) v;
        return t;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2688<?, ?> s && s.owner == owner && s.values.equals(values);
    }

    @Override
    public int hashCode() { return System.identityHashCode(owner) * 31 + values.hashCode(); }

    @Override
    public String toString() { return owner + (values.isEmpty() ? "" : values.toString()); }
}
