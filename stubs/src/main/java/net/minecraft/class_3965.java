// Stand-in for Minecraft 1.21.1's BlockHitResult (Mojang name): the block and the side that was hit.
package net.minecraft;

public class class_3965 {
    private final class_2338 pos;
    private final class_2350 direction;

    public class_3965(class_2338 pos, class_2350 direction) {
        this.pos = pos;
        this.direction = direction;
    }

    /** getBlockPos */
    public class_2338 method_17777() { return pos; }
}
