// Stand-in for Minecraft 1.21.1's Level (Mojang name), written from this mod's calls. It keeps block
// states and block entities by position; positions never set hold air.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1937 {
    /** isClientSide */
    public final boolean field_9236;
    private final Map<class_2338, class_2680> blocks = new HashMap<>();
    private final Map<class_2338, class_2586> blockEntities = new HashMap<>();

    public class_1937(boolean isClientSide) {
        this.field_9236 = isClientSide;
    }

    /** getBlockState */
    public class_2680 method_8320(class_2338 pos) {
        // There is no height limit here, so every position is stored, while the game gives void
        // air outside the build height.
        class_2680 state = blocks.get(pos);
        return state != null ? state : class_2246.field_10124.method_9564();
    }

    /** getBlockEntity */
    public class_2586 method_8321(class_2338 pos) {
        return blockEntities.get(pos);
    }

    /** setBlockEntity */
    public void method_8438(class_2586 be) {
        be.method_31662(this);
        blockEntities.put(be.method_11016(), be);
    }

    /** removeBlockEntity */
    public void method_8544(class_2338 pos) {
        blockEntities.remove(pos);
    }

    /**
     * setBlock: replaces the state at pos. On the server the old state's onRemove runs first; a block
     * that owns a block entity gets one if it has none; then (server) the new state's onPlace runs.
     */
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        class_2680 old = method_8320(pos);
        if (old.equals(state))
            return false;
        if (state.method_26215()) blocks.remove(pos); else blocks.put(pos, state);
        if (!field_9236)
            old.method_26204().method_9536(old, this, pos, state, false);
        else if (old.method_31709() && old.method_26204() != state.method_26204())
            method_8544(pos);
        if (state.method_31709()) {
            class_2586 be = method_8321(pos);
            if (be == null) {
                be = ((class_2343) state.method_26204()).method_10123(pos, state);
                if (be != null) method_8438(be);
            }
        }
        if (!field_9236)
            state.method_26204().method_9615(state, this, pos, old, false);
        return true;
    }

    /** Host call: a player places the block of that state at pos (state chosen by getStateForPlacement). */
    public boolean placeBlock(class_2338 pos, class_2680 state, class_1657 placer) {
        class_2680 placed = state.method_26204().method_9605(new class_1750(placer));
        return placed != null && method_8652(pos, placed, 3);
    }

    /** Host call: the block at pos is broken (replaced by air, so onRemove runs). */
    public boolean removeBlock(class_2338 pos) {
        return method_8652(pos, class_2246.field_10124.method_9564(), 3);
    }

    /** Host call: a player uses the block at pos with an empty hand. */
    public class_1269 useBlock(class_2338 pos, class_1657 player) {
        class_2680 state = method_8320(pos);
        return state.method_26204().method_55766(state, this, pos, player, new class_3965());
    }
}
