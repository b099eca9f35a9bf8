// Stand-in for Minecraft 1.21.1's BlockEntity (Mojang name), written from this mod's calls.
// Saving goes through saveAdditional into a CompoundTag; loading through loadAdditional.
package net.minecraft;

public class class_2586 {
    /** level; null until the block entity is put into a level. */
    protected class_1937 field_11863;
    /** worldPosition */
    protected final class_2338 field_11867;

    public class_2586(class_2591<?> type, class_2338 pos, class_2680 state) {
        // The type and state are dropped here, where the game keeps them for getType and
        // getBlockState.
        this.field_11867 = pos;
    }

    /** setLevel */
    public void method_31662(class_1937 level) { field_11863 = level; }

    /** getBlockPos */
    public class_2338 method_11016() { return field_11867; }

    /** setChanged: marks the block entity as needing a save (worlds are not saved here). */
    public void method_5431() {
    }

    /** loadAdditional */
    protected void method_11014(class_2487 tag, class_7225.class_7874 registries) {
    }

    /** saveAdditional */
    protected void method_11007(class_2487 tag, class_7225.class_7874 registries) {
    }

    /** saveWithoutMetadata: a fresh tag holding what saveAdditional writes. */
    public final class_2487 method_38244(class_7225.class_7874 registries) {
        class_2487 tag = new class_2487();
        method_11007(tag, registries);
        return tag;
    }

    /** loadWithComponents: reads a tag written by saveWithoutMetadata. */
    public final void method_58690(class_2487 tag, class_7225.class_7874 registries) {
        method_11014(tag, registries);
    }
}
