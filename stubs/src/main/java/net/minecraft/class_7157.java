// Stand-in for Minecraft 1.21.1's CommandBuildContext (Mojang name), written from this mod's calls:
// handed to command registration; nothing here reads from it.
package net.minecraft;

public class class_7157 {
}
