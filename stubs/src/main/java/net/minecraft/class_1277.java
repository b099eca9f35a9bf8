// Stand-in for Minecraft 1.21.1's SimpleContainer (Mojang name), written from this mod's calls.
// Every setItem (and every removeItem that took something) calls setChanged, as in the game.
package net.minecraft;

public class class_1277 implements class_1263 {
    private final class_2371<class_1799> items;

    public class_1277(int size) {
        this.items = class_2371.method_10213(size, class_1799.field_8037);
    }

    @Override
    public int method_5439() { return items.size(); }

    @Override
    public class_1799 method_5438(int slot) {
        return slot >= 0 && slot < items.size() ? items.get(slot) : class_1799.field_8037;
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        items.set(slot, stack);
        method_5431();
    }

    /**
     * This does nothing here, whereas the game's SimpleContainer tells every listener added to it
     * that the container changed.
     */
    @Override
    public void method_5431() {
    }
}
