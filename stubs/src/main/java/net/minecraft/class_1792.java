// Stand-in for Minecraft 1.21.1's Item (Mojang name), written from this mod's calls.
package net.minecraft;

public class class_1792 implements class_1935 {
    private final int maxStackSize;

    public class_1792(class_1793 properties) { this.maxStackSize = properties.maxStackSize; }

    @Override public class_1792 method_8389() { return this; }

    /** getDefaultInstance */
    public class_1799 method_7854() { return new class_1799(this); }

    /** getMaxStackSize */
    public int method_7882() { return maxStackSize; }

    /** getDescriptionId: "item.<namespace>.<path>" of the registry id. */
    public String method_7876() {
        class_2960 id = class_7923.field_41178.method_10221(this);
        return "item." + id.method_12836() + "." + id.method_12832();
    }

    @Override public String toString() { return class_7923.field_41178.method_10221(this).method_12832(); }

    /** Item.Properties */
    public static class class_1793 {
        int maxStackSize = 64;

        /** stacksTo */
        public class_1793 method_7889(int max) { maxStackSize = max; return this; }
    }
}
