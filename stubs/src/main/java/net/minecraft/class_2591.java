// Stand-in for Minecraft 1.21.1's BlockEntityType (Mojang name) and its Builder, written from this mod's calls.
package net.minecraft;

import java.util.Set;

public class class_2591<T extends class_2586> {
    private final class_5559<? extends T> factory;
    private final Set<class_2248> validBlocks;

    private class_2591(class_5559<? extends T> factory, Set<class_2248> validBlocks) {
        // Neither the factory nor the block set is read here; the game's type builds block
        // entities and checks states with them through create and isValid.
        this.factory = factory;
        this.validBlocks = validBlocks;
    }

    /** BlockEntityType.BlockEntitySupplier */
    @FunctionalInterface
    public interface class_5559<T extends class_2586> {
        T create(class_2338 pos, class_2680 state);
    }

    /** BlockEntityType.Builder */
    public static final class class_2592<T extends class_2586> {
        private final class_5559<? extends T> factory;
        private final Set<class_2248> validBlocks;

        private class_2592(class_5559<? extends T> factory, Set<class_2248> validBlocks) {
            this.factory = factory;
            this.validBlocks = validBlocks;
        }

        /** of */
        public static <T extends class_2586> class_2592<T> method_20528(class_5559<? extends T> factory, class_2248... blocks) {
            return new class_2592<>(factory, Set.of(blocks));
        }

        /** build; the data-fixer type (com.mojang.datafixers Type) is not used here. */
        public class_2591<T> method_11034(Object dataFixerType) {
            return new class_2591<>(factory, validBlocks);
        }
    }
}
