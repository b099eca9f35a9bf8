// Stand-in for Minecraft 1.21.1's NonNullList (Mojang name), written from this mod's calls: a list that
// refuses null; withSize gives a fixed-size list filled with a default value.
package net.minecraft;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class class_2371<E> extends AbstractList<E> {
    private final List<E> list;
    private final E defaultValue;

    private class_2371(List<E> list, E defaultValue) { this.list = list; this.defaultValue = defaultValue; }

    /** create: an empty growable list. */
    public static <E> class_2371<E> method_10211() { return new class_2371<>(new ArrayList<>(), null); }

    /** withSize */
    @SuppressWarnings("unchecked")
    public static <E> class_2371<E> method_10213(int size, E fill) {
        Object[] a = new Object[size];
        Arrays.fill(a, Objects.requireNonNull(fill));
        return new class_2371<>(Arrays.asList((E[]) a), fill);
    }

    @Override public E get(int i) { return list.get(i); }
    @Override public E set(int i, E e) { return list.set(i, Objects.requireNonNull(e)); }
    @Override public void add(int i, E e) { list.add(i, Objects.requireNonNull(e)); }
    @Override public E remove(int i) { return list.remove(i); }
    @Override public int size() { return list.size(); }

    /** clear: a sized list is refilled with its default value. */
    @Override public void clear() {
        if (defaultValue == null) list.clear();
        else for (int i = 0; i < list.size(); i++) list.set(i, defaultValue);
    }
}
