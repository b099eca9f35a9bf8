// Stand-in for Minecraft 1.21.1's SoundSource (Mojang name), written from this mod's calls.
package net.minecraft;

/**
 * Only one source exists here; the game's enum has several more.
 */
public enum class_3419 {
    /** PLAYERS */
    field_15248
}
