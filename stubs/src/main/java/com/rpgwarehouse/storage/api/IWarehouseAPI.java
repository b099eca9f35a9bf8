// Stand-in for the RPG Warehouse mod's public API interface, written from this mod's calls.
package com.rpgwarehouse.storage.api;

import net.minecraft.class_1799;
import net.minecraft.class_3222;

import java.util.UUID;

public interface IWarehouseAPI {
    long countCurrency(UUID player, String group);
    boolean spendCurrency(UUID player, String group, long amount);
    void giveCurrency(UUID player, String group, long amount);
    class_1799 getItemInSlot(UUID player, int tab, int slot);
    void setItemInSlot(UUID player, int tab, int slot, class_1799 stack);
    boolean isSlotLocked(UUID player, int tab, int slot);
    void lockSlot(UUID player, int tab, int slot, String lockId);
    void unlockSlot(UUID player, int tab, int slot);
    /** Returns the slot the stack went to, or -1 when no unlocked tab has a free slot. */
    int depositItemToWarehouse(class_3222 player, class_1799 stack);
    void syncOpenMenusForPlayer(UUID player);
}
