// Stand-in for Minecraft 1.21.1's block state Property (Mojang name): a name and its possible values.
package net.minecraft;

import java.util.List;

public abstract class class_2769<T extends Comparable<T>> {
    /**
     * Properties compare by identity here; the game's compare by name and value class.
     */
    private final String name;
    private final List<T> values;

    protected class_2769(String name, List<T> values) {
        this.name = name;
        this.values = List.copyOf(values);
    }

    /** getPossibleValues; the first one is the default of a fresh state. */
    public List<T> method_11898() { return values; }

    @Override
    public String toString() { return name; }
}
