// Stand-in for Minecraft 1.21.1's GuiEventListener (Mojang name): the input events a screen hands to its parts.
package net.minecraft;

public interface class_364 {
    default boolean method_25402(double x, double y, int button) { return false; } // mouseClicked
    default boolean method_25406(double x, double y, int button) { return false; } // mouseReleased
    default boolean method_25404(int key, int scan, int mods) { return false; }   // keyPressed
    default boolean method_25400(char c, int mods) { return false; }              // charTyped
    default boolean method_25401(double x, double y, double h, double v) { return false; } // mouseScrolled
    default boolean method_25405(double x, double y) { return false; }            // isMouseOver
    void method_25365(boolean focused); // setFocused
    boolean method_25370();             // isFocused
}
