// Stand-in for Minecraft 1.21.1's ItemStack (Mojang name), written from this mod's calls: an item and a
// count (stacks here carry no data components).
package net.minecraft;

import java.util.Optional;

public final class class_1799 {
    /** EMPTY */
    public static final class_1799 field_8037 = new class_1799(class_1802.field_8162, 0);

    /** OPTIONAL_STREAM_CODEC: count as a VarInt (0 for the empty stack), then the item id. */
    public static final class_9139<class_9129, class_1799> field_49268 = new class_9139<>() {
        @Override public class_1799 decode(class_9129 buf) {
            int count = buf.method_10816();
            if (count <= 0) return field_8037;
            return new class_1799(class_7923.field_41178.method_10223(class_2960.method_60654(buf.method_19772())), count);
        }
        // The item goes out as its id string and no components are written, while the game writes
        // the item as a registry number and then the component patch.
        @Override public void encode(class_9129 buf, class_1799 stack) {
            if (stack.method_7960()) { buf.method_10804(0); return; }
            buf.method_10804(stack.count);
            buf.method_10814(class_7923.field_41178.method_10221(stack.item).toString());
        }
    };

    private final class_1792 item;
    private int count;

    public class_1799(class_1935 item) { this(item, 1); }

    public class_1799(class_1935 item, int count) {
        // A null item gives air here, while the game's constructor calls asItem on it and so
        // fails.
        this.item = item == null ? class_1802.field_8162 : item.method_8389();
        this.count = count;
    }

    /** getItem: air for an empty stack. */
    public class_1792 method_7909() { return method_7960() ? class_1802.field_8162 : item; }

    /** getCount */
    public int method_7947() { return method_7960() ? 0 : count; }

    /** setCount */
    public void method_7939(int count) { this.count = count; }

    /** grow */
    public void method_7933(int n) { count += n; }

    /** shrink */
    public void method_7934(int n) { count -= n; }

    /** isEmpty */
    public boolean method_7960() { return this == field_8037 || item == class_1802.field_8162 || count <= 0; }

    /** getMaxStackSize */
    public int method_7914() { return item.method_7882(); }

    /** copy */
    public class_1799 method_7972() { return method_7960() ? field_8037 : new class_1799(item, count); }

    /** getHoverName: the item's translated name, or a name made from its id when no language file has it. */
    public class_2561 method_7964() {
        // The name built from the id path is a fallback only here, while the game gives a custom
        // name or a plain translatable of the description id, with no fallback.
        String path = class_7923.field_41178.method_10221(method_7909()).method_12832();
        StringBuilder b = new StringBuilder();
        for (String w : path.split("[_/]")) if (!w.isEmpty()) b.append(b.length() > 0 ? " " : "").append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        return class_2561.method_48322(method_7909().method_7876(), b.toString());
    }

    /** isSameItemSameComponents (no components here: the same item). */
    public static boolean method_31577(class_1799 a, class_1799 b) { return a.method_7909() == b.method_7909(); }

    /** save: {count:N,id:"ns:path"}; an empty stack cannot be saved. */
    public class_2487 method_57358(class_7225.class_7874 registries) {
        if (method_7960()) throw new IllegalStateException("Cannot encode empty ItemStack");
        class_2487 tag = new class_2487();
        tag.method_10582("id", class_7923.field_41178.method_10221(item).toString());
        tag.method_10569("count", count);
        return tag;
    }

    /** parse: empty when the id is missing, unknown or air; count defaults to 1. */
    public static Optional<class_1799> method_57360(class_7225.class_7874 registries, class_2487 tag) {
        class_2960 id = class_2960.method_12829(tag.method_10558("id"));
        if (id == null || !class_7923.field_41178.method_10250(id)) return Optional.empty();
        class_1799 stack = new class_1799(class_7923.field_41178.method_10223(id), tag.method_10545("count") ? tag.method_10550("count") : 1);
        return stack.method_7960() ? Optional.empty() : Optional.of(stack);
    }

    @Override public String toString() { return method_7947() + " " + method_7909(); }
}
