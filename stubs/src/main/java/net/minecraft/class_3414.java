// Stand-in for Minecraft 1.21.1's SoundEvent (Mojang name): a named sound; nothing is played.
package net.minecraft;

public class class_3414 {
    private final class_2960 location;

    /** Host call: the sound with this id. */
    public class_3414(class_2960 location) { this.location = location; }

    @Override public String toString() { return location.toString(); }
}
