// Stand-in for Minecraft 1.21.1's MenuScreens (Mojang name), written from this mod's calls.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_3929 {
    /** MenuScreens.ScreenConstructor */
    public interface class_3930<T extends class_1703, U extends class_437> {
        U create(T menu, class_1661 inventory, class_2561 title);
    }

    private static final Map<class_3917<?>, class_3930<?, ?>> SCREENS = new HashMap<>();

    /** register (public, as Fabric API makes it) */
    public static <M extends class_1703, U extends class_437> void method_17542(class_3917<? extends M> type, class_3930<M, U> factory) {
        // A second registration for the same type silently replaces the first here, whereas the
        // game throws on a duplicate.
        SCREENS.put(type, factory);
    }

    /**
     * Host call (the game's create on an open-screen packet): builds the screen registered for the
     * type, makes the menu the local player's open menu and shows the screen.
     */
    @SuppressWarnings("unchecked")
    public static void openScreen(class_3917<?> type, class_1703 menu, class_1661 inv, class_2561 title) {
        class_3930<class_1703, ?> factory = (class_3930<class_1703, ?>) SCREENS.get(type);
        if (factory == null) {
            System.out.println("No screen registered for menu type " + type);
            return;
        }
        class_437 screen = factory.create(menu, inv, title);
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 != null) mc.field_1724.field_7512 = menu;
        mc.method_1507(screen);
    }
}
