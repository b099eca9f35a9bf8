// Stand-in for Minecraft 1.21.1's Style (Mojang name), written from this mod's calls: colour and hover event.
package net.minecraft;

public final class class_2583 {
    /** EMPTY */
    public static final class_2583 field_24360 = new class_2583(null, null);

    final class_124 color;
    final class_2568 hoverEvent;

    private class_2583(class_124 color, class_2568 hoverEvent) { this.color = color; this.hoverEvent = hoverEvent; }

    /** withColor(ChatFormatting) */
    public class_2583 method_10977(class_124 color) { return new class_2583(color, hoverEvent); }

    /** withHoverEvent */
    public class_2583 method_10949(class_2568 event) { return new class_2583(color, event); }
}
