// Stand-in for Minecraft 1.21.1's Button (Mojang name), written from this mod's calls.
package net.minecraft;

public class class_4185 extends class_339 {
    /** Button.OnPress */
    public interface class_4241 { void onPress(class_4185 button); }

    protected final class_4241 onPress;

    protected class_4185(int x, int y, int w, int h, class_2561 message, class_4241 onPress) {
        super(x, y, w, h, message);
        this.onPress = onPress;
    }

    /** builder */
    public static class_7840 method_46430(class_2561 message, class_4241 onPress) {
        return new class_7840(message, onPress);
    }

    /** onPress: runs the action. */
    public void method_25306() { onPress.onPress(this); }

    @Override
    public void method_25348(double mx, double my) {
        // The sound is played from onClick here rather than from the mouse click, so an override
        // of onClick drops it.
        class_310.method_1551().method_1483().method_4873(class_1109.method_47978(class_3417.field_15015, 1.0f));
        method_25306();
    }

    @Override
    public boolean method_25404(int key, int scan, int mods) { // Enter/Space on a focused button press it
        if (field_22763 && field_22764 && method_25370() && (key == 257 || key == 32 || key == 335)) {
            method_25348(0, 0);
            return true;
        }
        return false;
    }

    @Override
    protected void method_48579(class_332 g, int mouseX, int mouseY, float partialTick) {
        class_327 font = class_310.method_1551().field_1772;
        // Only the centred label is drawn, with no button sprite behind it.
        g.method_27534(font, message, x + width / 2, y + (height - 8) / 2, field_22763 ? 0xFFFFFF : 0xA0A0A0);
    }

    /** Button.Builder */
    public static class class_7840 {
        private final class_2561 message;
        private final class_4241 onPress;
        private int x, y, w = 150, h = 20;

        public class_7840(class_2561 message, class_4241 onPress) { this.message = message; this.onPress = onPress; }

        public class_7840 method_46434(int x, int y, int w, int h) { // bounds
            this.x = x; this.y = y; this.w = w; this.h = h;
            return this;
        }

        public class_4185 method_46431() { return new class_4185(x, y, w, h, message, onPress); } // build
    }
}
