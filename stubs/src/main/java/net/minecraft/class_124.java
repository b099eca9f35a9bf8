// Stand-in for Minecraft 1.21.1's ChatFormatting (Mojang name), written from this mod's calls.
package net.minecraft;

public enum class_124 {
    /** AQUA */
    field_1075
}
