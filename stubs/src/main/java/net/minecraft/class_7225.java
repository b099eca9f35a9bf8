// Stand-in for Minecraft 1.21.1's HolderLookup (Mojang name): types only.
package net.minecraft;

public interface class_7225<T> {
    /** HolderLookup.Provider */
    interface class_7874 {
    }
}
