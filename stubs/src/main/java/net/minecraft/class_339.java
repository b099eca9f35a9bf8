// Stand-in for Minecraft 1.21.1's AbstractWidget (Mojang name), written from this mod's calls.
package net.minecraft;

public abstract class class_339 implements class_364, class_4068 {
    protected int x, y, width, height;
    protected class_2561 message;
    public boolean field_22763 = true; // active
    public boolean field_22764 = true; // visible
    private boolean focused;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x; this.y = y; this.width = width; this.height = height; this.message = message;
    }

    public int method_46426() { return x; }          // getX
    public int method_46427() { return y; }          // getY
    public void method_46421(int x) { this.x = x; }  // setX
    public void method_46419(int y) { this.y = y; }  // setY
    public int method_25368() { return width; }      // getWidth
    public void method_25358(int w) { this.width = w; } // setWidth
    public void method_25355(class_2561 m) { this.message = m; } // setMessage
    public class_2561 method_25369() { return message; }         // getMessage

    @Override public void method_25365(boolean f) { this.focused = f; }
    @Override public boolean method_25370() { return focused; }

    @Override
    public boolean method_25405(double mx, double my) { // isMouseOver
        return field_22763 && field_22764 && mx >= x && my >= y && mx < x + width && my < y + height;
    }

    @Override
    public boolean method_25402(double mx, double my, int button) { // mouseClicked
        // No click sound is played here; the game plays it in this path for every widget before
        // onClick. In this stub only the button plays it, from its onClick.
        if (field_22763 && field_22764 && button == 0 && mx >= x && my >= y && mx < x + width && my < y + height) {
            method_25348(mx, my);
            return true;
        }
        return false;
    }

    /** onClick */
    public void method_25348(double mx, double my) {}

    @Override
    public final void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        if (field_22764) method_48579(g, mouseX, mouseY, partialTick);
    }

    /** renderWidget */
    protected abstract void method_48579(class_332 g, int mouseX, int mouseY, float partialTick);
}
