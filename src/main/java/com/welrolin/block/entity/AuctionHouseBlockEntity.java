/*
 * Keeps a floating label for an auction-house block: an invisible armor stand showing a
 * translatable name, tracked by the stand's UUID. spawnHologram creates the stand unless the
 * stored one is still alive, and removeHologram discards it and clears the UUID. The UUID is
 * written to and read from NBT under HologramUUID, so the link to the stand survives saves.
 */
package com.welrolin.block.entity;

import com.welrolin.registry.AHModRegistry;

import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1531;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_7225;

public class AuctionHouseBlockEntity extends class_2586 {
    /**
     * This is null when no hologram has been spawned or after removal, and it is set only after
     * the world accepts a spawned stand.
     */
    private UUID hologramUuid;

    public AuctionHouseBlockEntity(class_2338 pos, class_2680 state) {
        super(AHModRegistry.AUCTION_HOUSE_ENTITY.get(), pos, state);
    }

    public void spawnHologram() {
        // Both hologram methods do nothing without a world or on the client, because the
        // server-level cast below needs a server world.
        if (this.field_11863 == null || this.field_11863.field_9236)
            return;

        class_3218 serverLevel = (class_3218) this.field_11863;

        // Skip if the hologram is still alive
        if (hologramUuid != null) {
            // A stand that is gone or no longer alive falls through, and a fresh one is spawned,
            // which replaces the UUID.
            class_1297 existing = serverLevel.method_14190(hologramUuid);
            if (existing != null && existing.method_5805()) {
                return; // Already exists
            }
        }

        // Spawn Armor Stand
        double x = this.field_11867.method_10263() + 0.5;
        double y = this.field_11867.method_10264() + 0.9; // Slightly above block
        double z = this.field_11867.method_10260() + 0.5;

        class_1531 armorStand = new class_1531(serverLevel, x, y, z);
        armorStand
                .method_5665(class_2561.method_43471("welrolin.hologram.auction_house"));
        armorStand.method_5880(true);
        armorStand.method_5648(true);
        armorStand.method_5875(true);
        setArmorStandFlag(armorStand, 4, true);
        setArmorStandFlag(armorStand, 16, true); // Marker (no hitbox)

        // If the world rejects the spawn, the UUID stays as it was and nothing is marked for
        // saving.
        if (serverLevel.method_8649(armorStand)) {
            this.hologramUuid = armorStand.method_5667();
            this.method_5431(); // Mark dirty to save UUID
        }
    }

    /**
     * Sets or clears bits in the stand's tracked flag byte and leaves the other bits unchanged.
     * Starting from 0, setting 4 and then 16 yields 20, and clearing 4 after that gives 16.
     */
    private void setArmorStandFlag(class_1531 stand, int flag, boolean val) {
        byte b = stand.method_5841().method_12789(class_1531.field_7107);
        if (val)
            b |= flag;
        else
            b &= ~flag;
        stand.method_5841().method_12778(class_1531.field_7107, b);
    }

    public void removeHologram() {
        if (this.field_11863 == null || this.field_11863.field_9236)
            return;
        if (hologramUuid == null)
            return;

        class_3218 serverLevel = (class_3218) this.field_11863;
        class_1297 existing = serverLevel.method_14190(hologramUuid);
        // The stand may not be found, for example when it is not loaded, and the UUID is cleared
        // either way.
        if (existing != null) {
            existing.method_31472();
        }
        hologramUuid = null;
        this.method_5431();
    }

    @Override
    public void method_11014(class_2487 nbt,
            class_7225.class_7874 registries) {
        super.method_11014(nbt, registries);
        // A missing key leaves the field as it was, which is null for a freshly built entity.
        if (nbt.method_25928("HologramUUID")) {
            this.hologramUuid = nbt.method_25926("HologramUUID");
        }
    }

    @Override
    protected void method_11007(class_2487 nbt,
            class_7225.class_7874 registries) {
        super.method_11007(nbt, registries);
        if (hologramUuid != null) {
            nbt.method_25927("HologramUUID", hologramUuid);
        }
    }
}
