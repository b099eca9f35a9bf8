// Stand-in for Minecraft 1.21.1's BaseEntityBlock (Mojang name), written from this mod's calls.
package net.minecraft;

import com.mojang.serialization.MapCodec;

public abstract class class_2237 extends class_2248 implements class_2343 {
    protected class_2237(class_4970.class_2251 properties) {
        super(properties);
    }

    @Override
    protected abstract MapCodec<? extends class_2237> method_53969();

    /** getRenderShape: entity blocks are drawn by their renderer unless they say otherwise. */
    @Override
    protected class_2464 method_9604(class_2680 state) {
        return class_2464.field_11455;
    }
}
