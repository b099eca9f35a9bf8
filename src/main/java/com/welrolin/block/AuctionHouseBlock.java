/*
 * Defines the auction-house block, which carries a horizontal FACING property and creates an
 * AuctionHouseBlockEntity at its position. When used, it opens the auction menu for a server
 * player, but only once the database reports ready. On the server, its placement and removal hooks
 * drive the block entity's floating name hologram. The hologram is spawned when the block is added
 * and removed only when the block itself is replaced.
 */
package com.welrolin.block;

import com.mojang.serialization.MapCodec;
import com.welrolin.block.entity.AuctionHouseBlockEntity;
import com.welrolin.db.AHDatabaseManager;
import com.welrolin.inventory.AuctionHouseMenu;

import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2464;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2753;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_4970;

import org.jetbrains.annotations.Nullable;

public class AuctionHouseBlock extends class_2237 {
    public static final class_2753 FACING = class_2741.field_12481;
    /**
     * The codec is built through the parent's helper from the properties constructor and returned
     * by method_53969, so the block can be re-created from its properties.
     */
    public static final MapCodec<AuctionHouseBlock> CODEC = class_2237.method_54094(AuctionHouseBlock::new);

    public AuctionHouseBlock(class_4970.class_2251 properties) {
        super(properties);
        // The default state faces field_11043, and this is used until method_9605 picks a facing
        // at placement.
        this.method_9590(this.field_10647.method_11664()
                .method_11657(FACING, class_2350.field_11043));
    }

    @Override
    protected MapCodec<? extends class_2237> method_53969() {
        return CODEC;
    }

    @Nullable
    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new AuctionHouseBlockEntity(pos, state);
    }

    @Override
    public class_2464 method_9604(class_2680 state) {
        return class_2464.field_11458;
    }

    @Override
    public class_1269 method_55766(class_2680 state, class_1937 level, class_2338 pos, class_1657 player,
            class_3965 hit) {
        // Only the server side, with a real server player, does the work; the client falls
        // straight through to the return below.
        if (!level.field_9236 && player instanceof class_3222 serverPlayer) {
            // Refusing early keeps the menu from opening against a database that is not loaded,
            // and the player gets a chat message instead.
            if (!AHDatabaseManager.isReady()) {
                serverPlayer.method_43496(
                        class_2561.method_43470("[Auction House] Database is not ready yet. Please try again."));
                return class_1269.field_5814;
            }
            // Any exception from opening is reported to the player with its message and logged, so
            // a failed open does not propagate out of the interaction.
            try {
                AuctionHouseMenu.open(serverPlayer);
            } catch (Exception e) {
                serverPlayer
                        .method_43496(class_2561.method_43470("[Auction House] Error opening Auction House: " + e.getMessage()));
                e.printStackTrace();
                return class_1269.field_5814;
            }
        }
        // Both sides reach this line after a normal open, and the result is derived from the
        // client flag, so each side reports its own outcome.
        return class_1269.method_29236(level.field_9236);
    }

    @Override
    public void method_9615(class_2680 state, class_1937 level, class_2338 pos, class_2680 oldState,
            boolean isMoving) {
        super.method_9615(state, level, pos, oldState, isMoving);
        // Spawning is left to the block entity, which skips it if its stored hologram is still
        // alive, so repeated add calls do not stack holograms.
        if (!level.field_9236) {
            class_2586 be = level.method_8321(pos);
            if (be instanceof AuctionHouseBlockEntity ahBe) {
                ahBe.spawnHologram();
            }
        }
    }

    @Override
    public void method_9536(class_2680 state, class_1937 level, class_2338 pos, class_2680 newState,
            boolean isMoving) {
        // Because blocks are compared rather than states, a change to FACING alone neither removes
        // the hologram nor runs the parent removal.
        if (state.method_26204() != newState.method_26204()) {
            if (!level.field_9236) {
                // The hologram is removed before super runs, while the block entity can still be
                // fetched at pos.
                class_2586 be = level.method_8321(pos);
                if (be instanceof AuctionHouseBlockEntity ahBe) {
                    ahBe.removeHologram();
                }
            }
            super.method_9536(state, level, pos, newState, isMoving);
        }
    }

    @Nullable
    @Override
    public class_2680 method_9605(class_1750 context) {
        // The facing is the placement context's direction, flipped.
        return this.method_9564().method_11657(FACING, context.method_8042().method_10153());
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        // FACING must be declared here for the default-state and placement calls to accept it.
        builder.method_11667(FACING);
    }
}
