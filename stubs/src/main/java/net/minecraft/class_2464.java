// Stand-in for Minecraft 1.21.1's RenderShape (Mojang name), written from this mod's calls.
package net.minecraft;

public enum class_2464 {
    field_11455, // INVISIBLE
    field_11458 // MODEL
}
