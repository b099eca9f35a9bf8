// Stand-in for Minecraft 1.21.1's Renderable (Mojang name).
package net.minecraft;

public interface class_4068 {
    void method_25394(class_332 g, int mouseX, int mouseY, float partialTick); // render
}
