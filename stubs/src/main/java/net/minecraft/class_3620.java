// Stand-in for Minecraft 1.21.1's MapColor (Mojang name), written from this mod's calls.
package net.minecraft;

public class class_3620 {
    public static final class_3620 field_16008 = new class_3620(0, 0); // NONE
    public static final class_3620 field_16009 = new class_3620(29, 0x191919); // COLOR_BLACK

    public final int id;
    public final int col;

    public class_3620(int id, int col) {
        this.id = id;
        this.col = col;
    }
}
