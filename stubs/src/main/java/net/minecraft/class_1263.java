// Stand-in for Minecraft 1.21.1's Container (Mojang name), written from this mod's calls.
package net.minecraft;

public interface class_1263 {
    /** getContainerSize */
    int method_5439();

    /** getItem */
    class_1799 method_5438(int slot);

    /** setItem */
    void method_5447(int slot, class_1799 stack);

    /** setChanged */
    void method_5431();

    /** getMaxStackSize */
    default int method_5444() { return 99; }

    /** removeItem: takes up to amount from the slot and returns what was taken. */
    default class_1799 method_5434(int slot, int amount) {
        // The game's Container leaves removeItem abstract, while here every implementer without
        // its own version shares this default.
        class_1799 s = method_5438(slot);
        if (s.method_7960() || amount <= 0)
            return class_1799.field_8037;
        class_1799 taken = s.method_7972();
        taken.method_7939(Math.min(amount, s.method_7947()));
        s.method_7934(taken.method_7947());
        if (s.method_7960())
            method_5447(slot, class_1799.field_8037);
        else
            method_5431();
        return taken;
    }
}
