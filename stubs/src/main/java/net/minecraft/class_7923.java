// Stand-in for Minecraft 1.21.1's BuiltInRegistries (Mojang name), written from this mod's calls.
package net.minecraft;

public class class_7923 {
    /** ITEM (a defaulted registry; unknown ids give air) */
    public static final class_2378<class_1792> field_41178 = new class_2378<>("minecraft:air");

    static {
        Object load = class_1802.field_8162; // registers the vanilla items of the stand-in
    }
}
