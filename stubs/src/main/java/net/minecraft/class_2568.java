// Stand-in for Minecraft 1.21.1's HoverEvent (Mojang name), written from this mod's calls: kept on a style,
// never shown.
package net.minecraft;

public class class_2568 {
    private final class_5247<?> action;
    private final Object value;

    /**
     * There is no getter for the action or value here, unlike the game's getAction and getValue.
     */
    public <T> class_2568(class_5247<T> action, T value) { this.action = action; this.value = value; }

    /** HoverEvent.Action */
    public static final class class_5247<T> {
        /** SHOW_ITEM */
        public static final class_5247<class_5249> field_24343 = new class_5247<>();
    }

    /** HoverEvent.ItemStackInfo */
    public static class class_5249 {
        private final class_1799 stack;

        public class_5249(class_1799 stack) { this.stack = stack.method_7972(); }
    }
}
