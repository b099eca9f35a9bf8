// Stand-in for Minecraft 1.21.1's ItemLike (Mojang name), written from this mod's calls.
package net.minecraft;

public interface class_1935 {
    /** asItem */
    class_1792 method_8389();
}
