// Stand-in for Minecraft 1.21.1's Block (Mojang name), written from this mod's calls.
package net.minecraft;

import com.mojang.serialization.MapCodec;

public class class_2248 extends class_4970 {
    public static final MapCodec<class_2248> CODEC = method_54094(class_2248::new);

    /** stateDefinition */
    protected final class_2689<class_2248, class_2680> field_10647;
    private class_2680 defaultState;

    public class_2248(class_4970.class_2251 properties) {
        super(properties);
        class_2689.class_2690<class_2248, class_2680> builder = new class_2689.class_2690<>(this);
        method_9515(builder);
        field_10647 = builder.method_11668(class_2680::new);
        method_9590(field_10647.method_11664());
    }

    @Override
    protected MapCodec<? extends class_2248> method_53969() { return CODEC; }

    /** createBlockStateDefinition: subclasses add their properties. */
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
    }

    /** registerDefaultState */
    protected final void method_9590(class_2680 state) { defaultState = state; }

    /** defaultBlockState */
    public final class_2680 method_9564() { return defaultState; }

    /** getStateForPlacement; null means the block cannot be placed there. */
    public class_2680 method_9605(class_1750 context) { return method_9564(); }
}
