// Stand-in for Minecraft 1.21.1's GuiGraphics (Mojang name), written from this mod's calls.
// Draws nothing: it keeps the strings and item stacks it was asked to draw so a frame can be read.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_332 {
    /** A string as drawn, at its screen position (pose translation applied). */
    public record Drawn(String text, int x, int y, int color) {}

    public final List<String> strings = new ArrayList<>();
    public final List<Drawn> drawn = new ArrayList<>();
    public final List<class_1799> items = new ArrayList<>();
    /** An item stack as drawn, at its screen position (pose translation applied). */
    public record DrawnItem(class_1799 stack, int x, int y) {}
    public final List<DrawnItem> drawnItems = new ArrayList<>();
    private final class_4587 pose = new class_4587();

    private void text(String s, int x, int y, int color) {
        strings.add(s);
        // Only the pose's translation shifts the recorded position, since this stub's pose keeps
        // nothing else; the game's pose would also scale and rotate what is drawn.
        drawn.add(new Drawn(s, x + (int) pose.x, y + (int) pose.y, color));
    }

    /** True when some drawn string contains the text. */
    public boolean contains(String part) {
        for (String s : strings) if (s.contains(part)) return true;
        return false;
    }

    /** All drawn strings, one a line. */
    public String text() { return String.join("\n", strings); }

    public class_4587 method_51448() { return pose; } // pose

    public void method_25294(int x1, int y1, int x2, int y2, int color) {} // fill

    public void method_25300(class_327 font, String s, int x, int y, int color) { // drawCenteredString
        text(s, x - font.method_1727(s) / 2, y, color);
    }

    public void method_27534(class_327 font, class_2561 c, int x, int y, int color) {
        method_25300(font, c.getString(), x, y, color);
    }

    public int method_51433(class_327 font, String s, int x, int y, int color, boolean shadow) { // drawString
        if (s == null) return x;
        text(s, x, y, color);
        return x + font.method_1727(s) + (shadow ? 1 : 0);
    }

    public int method_51439(class_327 font, class_2561 c, int x, int y, int color, boolean shadow) {
        return method_51433(font, c.getString(), x, y, color, shadow);
    }

    public void method_51445(class_1799 stack, int x, int y) { // renderItem
        if (!stack.method_7960()) {
            items.add(stack);
            drawnItems.add(new DrawnItem(stack, x + (int) pose.x, y + (int) pose.y));
        }
    }

    public void method_51431(class_327 font, class_1799 stack, int x, int y) { // renderItemDecorations
        if (!stack.method_7960() && stack.method_7947() != 1) {
            String n = String.valueOf(stack.method_7947());
            text(n, x + 19 - 2 - font.method_1727(n), y + 6 + 3, 0xFFFFFF);
        }
    }

    public void method_51434(class_327 font, List<class_2561> lines, int x, int y) { // renderComponentTooltip
        int ly = y - 12;
        for (class_2561 l : lines) { text(l.getString(), x + 12, ly, 0xFFFFFF); ly += 10; }
    }

    /**
     * Nothing is clipped here, so text drawn outside the box is still recorded, whereas the game
     * cuts drawing off at the box's edges.
     */
    public void method_44379(int x1, int y1, int x2, int y2) {} // enableScissor

    public void method_44380() {} // disableScissor

    public void method_52706(class_2960 sprite, int x, int y, int w, int h) {} // blitSprite
}
