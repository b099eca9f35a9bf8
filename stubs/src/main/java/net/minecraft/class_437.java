// Stand-in for Minecraft 1.21.1's Screen (Mojang name), written from this mod's calls. It also does the
// ContainerEventHandler part: events go to the children, the clicked child takes the focus.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 implements class_364 {
    /** Stands for Screen.hasShiftDown(): a host (test) sets it to shift-click. */
    public static boolean shiftDown;

    protected final class_2561 field_22785; // title
    protected class_310 field_22787;        // minecraft
    protected class_327 field_22793;        // font
    public int field_22789;                 // width
    public int field_22790;                 // height
    protected final List<class_364> children = new ArrayList<>();
    protected final List<class_4068> renderables = new ArrayList<>();
    private class_364 focused;

    protected class_437(class_2561 title) { this.field_22785 = title; }

    public static boolean method_25442() { return shiftDown; } // hasShiftDown

    /** init(Minecraft, width, height): also used on resize. Widgets are rebuilt by init(). */
    public final void method_25423(class_310 mc, int width, int height) {
        this.field_22787 = mc;
        this.field_22793 = mc.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        children.clear();
        renderables.clear();
        focused = null;
        method_25426();
    }

    /** init() */
    protected void method_25426() {}

    /** removed(): called when another screen replaces this one. */
    public void method_25432() {}

    /** onClose(): back to no screen. */
    public void method_25419() { field_22787.method_1507(null); }

    public boolean method_25422() { return true; } // shouldCloseOnEsc

    protected <T extends class_364 & class_4068> T method_37063(T widget) { // addRenderableWidget
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    protected <T extends class_364> T method_25429(T widget) { // addWidget
        children.add(widget);
        return widget;
    }

    public List<class_364> method_25396() { return children; } // children

    public void method_25395(class_364 child) { // setFocused(child)
        if (focused == child) return;
        if (focused != null) focused.method_25365(false);
        focused = child;
        if (child != null) child.method_25365(true);
    }

    @Override public void method_25365(boolean f) {}
    @Override public boolean method_25370() { return true; }

    /** render: background, then every renderable. */
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        method_25420(g, mouseX, mouseY, partialTick);
        for (class_4068 r : new ArrayList<>(renderables)) r.method_25394(g, mouseX, mouseY, partialTick);
    }

    /** renderBackground: nothing to draw. */
    public void method_25420(class_332 g, int mouseX, int mouseY, float partialTick) {}

    @Override
    public boolean method_25402(double x, double y, int button) {
        // The child that takes the click gets the focus, but no drag state is set, unlike the
        // game, which starts a drag on a left click.
        for (class_364 c : new ArrayList<>(children)) {
            if (c.method_25402(x, y, button)) {
                method_25395(c);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean method_25406(double x, double y, int button) {
        return focused != null && focused.method_25406(x, y, button);
    }

    @Override
    public boolean method_25404(int key, int scan, int mods) {
        if (key == 256 && method_25422()) { // Escape
            method_25419();
            return true;
        }
        // Tab and the arrow keys do not move the focus between children, as they do in the game.
        return focused != null && focused.method_25404(key, scan, mods);
    }

    @Override
    public boolean method_25400(char c, int mods) {
        return focused != null && focused.method_25400(c, mods);
    }

    @Override
    public boolean method_25401(double x, double y, double h, double v) {
        for (class_364 c : children) if (c.method_25405(x, y)) return c.method_25401(x, y, h, v);
        return false;
    }
}
