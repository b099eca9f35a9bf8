// Stand-in for Minecraft 1.21.1's EntityDataAccessor (Mojang name): the key of one synched value.
package net.minecraft;

public final class class_2940<T> {
    private final int id;
    /**
     * The game's accessor holds a serializer, not a default value.
     */
    private final T defaultValue;

    public class_2940(int id, T defaultValue) {
        this.id = id;
        this.defaultValue = defaultValue;
    }

    T defaultValue() { return defaultValue; }
}
