// Stand-in for Minecraft 1.21.1's BlockBehaviour (Mojang name), with its Properties and BlockStateBase,
// written from this mod's calls.
package net.minecraft;

import com.mojang.serialization.MapCodec;
import java.util.Map;
import java.util.function.Function;

public abstract class class_4970 {
    protected final class_2251 properties;

    protected class_4970(class_2251 properties) {
        this.properties = properties;
    }

    /** codec */
    protected abstract MapCodec<? extends class_2248> method_53969();

    /** simpleCodec: a codec that builds the block from its properties (types only here). */
    protected static <B extends class_2248> MapCodec<B> method_54094(Function<class_2251, B> factory) {
        // The factory is ignored, whereas the game's codec reads the properties and calls it to
        // build the block.
        return new MapCodec<B>() {};
    }

    /** useWithoutItem: a player uses the block with an empty hand. */
    protected class_1269 method_55766(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_3965 hit) {
        return class_1269.field_5811;
    }

    /** onPlace: called after the state was set at pos. */
    protected void method_9615(class_2680 state, class_1937 level, class_2338 pos, class_2680 oldState, boolean isMoving) {
    }

    /** onRemove: called when the state at pos is replaced; a different block also drops the block entity. */
    protected void method_9536(class_2680 state, class_1937 level, class_2338 pos, class_2680 newState, boolean isMoving) {
        if (state.method_31709() && state.method_26204() != newState.method_26204())
            level.method_8544(pos);
    }

    /** getRenderShape */
    protected class_2464 method_9604(class_2680 state) {
        return class_2464.field_11458;
    }

    /** BlockBehaviour.Properties: nothing here breaks, renders or maps blocks, so the settings are not kept. */
    public static class class_2251 {
        /** of */
        public static class_2251 method_9637() { return new class_2251(); }

        /** mapColor */
        public class_2251 method_31710(class_3620 color) { return this; }

        /** strength */
        public class_2251 method_9632(float strength) { return this; }

        /** noOcclusion */
        public class_2251 method_22488() { return this; }
    }

    /** BlockBehaviour.BlockStateBase */
    public abstract static class class_4971 extends class_2688<class_2248, class_2680> {
        protected class_4971(class_2248 block, Map<class_2769<?>, Comparable<?>> values) {
            super(block, values);
        }

        /** getBlock */
        public class_2248 method_26204() { return owner; }

        /** hasBlockEntity */
        public boolean method_31709() { return owner instanceof class_2343; }

        /** isAir */
        public boolean method_26215() { return owner == class_2246.field_10124; }
    }
}
