// Stand-in for Minecraft 1.21.1's ToastComponent (Mojang name), written from this mod's calls.
// Added toasts are kept in `toasts`; each is rendered once when added (into `frame`), and again on
// every render(g) until it asks to be hidden.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_374 {
    private final class_310 minecraft;
    /** Every toast ever added, in order. */
    public final List<class_368> toasts = new ArrayList<>();
    /** What the toasts drew when they were added. */
    public final class_332 frame = new class_332();
    private final List<class_368> visible = new ArrayList<>();
    private final List<Long> shownAt = new ArrayList<>();

    public class_374(class_310 minecraft) { this.minecraft = minecraft; }

    public class_310 method_1995() { return minecraft; } // getMinecraft

    public void method_1999(class_368 toast) { // addToast
        toasts.add(toast);
        // Every added toast becomes visible at once, with no queue and no limit, whereas the game
        // queues toasts beyond its free slots.
        visible.add(toast);
        shownAt.add(System.currentTimeMillis());
        // The toast is drawn right away with time 0; the game draws toasts only while it renders a
        // frame.
        toast.method_1986(frame, this, 0L);
    }

    /** Host call (the game renders toasts every frame): draws the visible toasts, drops the hidden ones. */
    public void render(class_332 g) {
        long now = System.currentTimeMillis();
        for (int i = 0; i < visible.size(); i++) {
            if (visible.get(i).method_1986(g, this, now - shownAt.get(i)) == class_368.class_369.field_2209) {
                visible.remove(i);
                shownAt.remove(i);
                i--;
            }
        }
    }
}
