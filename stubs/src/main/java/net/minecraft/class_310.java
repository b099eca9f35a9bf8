// Stand-in for Minecraft 1.21.1's Minecraft client singleton (Mojang name), written from this mod's calls.
// Host calls (tests, game stand-in): reset(), renderFrame, mouseClick, keyPress, charType, typeText, mouseScroll.
package net.minecraft;

import java.io.File;
import java.util.concurrent.Executor;

public class class_310 implements Executor {
    private static class_310 instance;

    /** Minecraft.getInstance(). */
    public static class_310 method_1551() {
        if (instance == null) instance = new class_310();
        return instance;
    }

    /** Host call: a fresh client (no player, no screen, no toasts). */
    public static class_310 reset() {
        instance = new class_310();
        return instance;
    }

    public class_746 field_1724;                 // player
    public class_437 field_1755;                 // screen
    /**
     * Fixed to a run folder under the working directory; the game takes its game directory from
     * launch options.
     */
    public File field_1697 = new File("run");    // gameDirectory
    public final class_327 field_1772 = new class_327(); // font
    private final class_374 toasts = new class_374(this);
    private final class_1144 soundManager = new class_1144();
    /** Scaled GUI size screens are opened with (a 1920x1080 window at GUI scale 3). */
    public int guiWidth = 640, guiHeight = 360;
    /** The last frame drawn by renderFrame. */
    public class_332 lastFrame;

    public class_374 method_1566() { return toasts; }   // getToasts
    public class_1144 method_1483() { return soundManager; } // getSoundManager

    /** Runs the task at once (everything is on one thread here). */
    @Override
    public void execute(Runnable task) { task.run(); }

    /** setScreen: the old screen is removed, the new one becomes current and is initialised. */
    public void method_1507(class_437 screen) {
        class_437 old = field_1755;
        if (old != null) old.method_25432();
        // A null screen is just stored; the game swaps null for the title screen when no level is
        // loaded, or the death screen when the player is dead.
        field_1755 = screen;
        if (screen != null) screen.method_25423(this, guiWidth, guiHeight);
    }

    /** Host call: draws one frame (screen, then toasts) with the mouse at (x, y); kept in lastFrame. */
    public class_332 renderFrame(int mouseX, int mouseY) {
        class_332 g = new class_332();
        if (field_1755 != null) field_1755.method_25394(g, mouseX, mouseY, 0f);
        toasts.render(g);
        lastFrame = g;
        return g;
    }

    /** Host call: a mouse press at (x, y). A frame is drawn first with the mouse there, as the game would have. */
    public boolean mouseClick(double x, double y, int button) {
        if (field_1755 == null) return false;
        renderFrame((int) x, (int) y);
        boolean r = field_1755 != null && field_1755.method_25402(x, y, button);
        if (field_1755 != null) field_1755.method_25406(x, y, button);
        return r;
    }

    /** Host call: a key press (GLFW key code, e.g. 256 Escape, 259 Backspace, 257 Enter). */
    public boolean keyPress(int keyCode, int scanCode, int modifiers) {
        return field_1755 != null && field_1755.method_25404(keyCode, scanCode, modifiers);
    }

    /** Host call: one typed character. */
    public boolean charType(char c, int modifiers) {
        return field_1755 != null && field_1755.method_25400(c, modifiers);
    }

    /** Host call: types each character of the text. */
    public void typeText(String text) {
        for (char c : text.toCharArray()) charType(c, 0);
    }

    /** Host call: mouse wheel at (x, y); positive vertical is wheel up. */
    public boolean mouseScroll(double x, double y, double horizontal, double vertical) {
        return field_1755 != null && field_1755.method_25401(x, y, horizontal, vertical);
    }
}
