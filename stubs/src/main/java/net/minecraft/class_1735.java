// Stand-in for Minecraft 1.21.1's Slot (Mojang name), written from this mod's calls.
package net.minecraft;

public class class_1735 {
    /** container */
    public final class_1263 field_7871;
    private final int slot;
    /** index: the slot's position in its menu's slot list (set by addSlot). */
    public int field_7874;
    /** x, y: where the slot is drawn inside the screen. */
    public final int field_7873;
    public final int field_7872;

    public class_1735(class_1263 container, int slot, int x, int y) {
        this.field_7871 = container;
        this.slot = slot;
        this.field_7873 = x;
        this.field_7872 = y;
    }

    /** getContainerSlot */
    public int method_34266() { return slot; }

    /** getItem */
    public class_1799 method_7677() { return field_7871.method_5438(slot); }

    /** hasItem */
    public boolean method_7681() { return !method_7677().method_7960(); }

    /** set */
    public void method_7673(class_1799 stack) {
        field_7871.method_5447(slot, stack);
        method_7668();
    }

    /** setByPlayer */
    public void method_53512(class_1799 stack) { method_7673(stack); }

    /** setChanged */
    public void method_7668() { field_7871.method_5431(); }

    /** remove: takes up to amount out of the container slot. */
    public class_1799 method_7671(int amount) { return field_7871.method_5434(slot, amount); }

    /** onTake */
    public void method_7667(class_1657 player, class_1799 stack) { method_7668(); }

    /** mayPlace */
    public boolean method_7680(class_1799 stack) { return true; }

    /** mayPickup */
    public boolean method_7674(class_1657 player) { return true; }

    /** isActive */
    public boolean method_7682() { return true; }

    /** getMaxStackSize */
    public int method_7675() { return field_7871.method_5444(); }

    /** getMaxStackSize(ItemStack) */
    public int method_7676(class_1799 stack) { return Math.min(method_7675(), stack.method_7914()); }
}
