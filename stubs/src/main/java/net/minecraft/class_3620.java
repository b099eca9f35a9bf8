// Stand-in for Minecraft 1.21.1's MapColor (Mojang name), written from this mod's calls: the colour is not drawn.
package net.minecraft;

public class class_3620 {
    public static final class_3620 field_16009 = new class_3620(); // COLOR_BLACK
}
