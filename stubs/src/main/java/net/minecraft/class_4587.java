// Stand-in for Minecraft 1.21.1's PoseStack (Mojang name), written from this mod's calls: keeps only the translation.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

public class class_4587 {
    private final Deque<float[]> stack = new ArrayDeque<>();
    float x, y, z;

    public void method_22903() { stack.push(new float[] {x, y, z}); } // pushPose

    public void method_22909() { float[] t = stack.pop(); x = t[0]; y = t[1]; z = t[2]; } // popPose

    public void method_46416(float dx, float dy, float dz) { x += dx; y += dy; z += dz; } // translate
}
