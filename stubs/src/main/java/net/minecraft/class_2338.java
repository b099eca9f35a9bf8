// Stand-in for Minecraft 1.21.1's BlockPos (Mojang name), written from this mod's calls.
package net.minecraft;

public class class_2338 extends class_2382 {
    public class_2338(int x, int y, int z) {
        super(x, y, z);
    }
}
