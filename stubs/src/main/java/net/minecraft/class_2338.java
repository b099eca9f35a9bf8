// Stand-in for Minecraft 1.21.1's BlockPos (Mojang name), written from this mod's calls.
package net.minecraft;

public class class_2338 extends class_2382 {
    public class_2338(int x, int y, int z) {
        super(x, y, z);
    }

    /** relative(Direction): the neighbouring position on that side. */
    public class_2338 method_10093(class_2350 dir) {
        return new class_2338(method_10263() + dir.stepX, method_10264() + dir.stepY, method_10260() + dir.stepZ);
    }
}
