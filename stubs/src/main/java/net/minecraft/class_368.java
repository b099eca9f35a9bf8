// Stand-in for Minecraft 1.21.1's Toast (Mojang name), written from this mod's calls.
package net.minecraft;

public interface class_368 {
    /** Toast.Visibility */
    enum class_369 { field_2210, field_2209 } // SHOW, HIDE

    /** render(GuiGraphics, ToastComponent, timeSinceLastVisible) */
    class_369 method_1986(class_332 g, class_374 toasts, long time);

    default int method_29049() { return 160; } // width
    default int method_29050() { return 32; }  // height
}
