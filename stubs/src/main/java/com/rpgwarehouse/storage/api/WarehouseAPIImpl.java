// Stand-in for the RPG Warehouse mod's API implementation, written from this mod's calls.
package com.rpgwarehouse.storage.api;

import com.rpgwarehouse.storage.RPGWarehouseMod;
import com.rpgwarehouse.storage.config.ModConfig;
import com.rpgwarehouse.storage.db.DatabaseManager;
import com.welrolin.inventory.AuctionHouseMenu;
import net.minecraft.class_1799;
import net.minecraft.class_2371;
import net.minecraft.class_3222;

import java.util.UUID;

public class WarehouseAPIImpl implements IWarehouseAPI {
    @Override public long countCurrency(UUID player, String group) { return DatabaseManager.getBalance(player, group); }

    @Override public boolean spendCurrency(UUID player, String group, long amount) {
        long have = DatabaseManager.getBalance(player, group);
        if (amount < 0 || have < amount) return false;
        DatabaseManager.setBalance(player, group, have - amount);
        return true;
    }

    @Override public void giveCurrency(UUID player, String group, long amount) {
        DatabaseManager.setBalance(player, group, DatabaseManager.getBalance(player, group) + amount);
    }

    @Override public class_1799 getItemInSlot(UUID player, int tab, int slot) { return DatabaseManager.getItemInSlot(player, tab, slot); }
    // The API's own writes (unlike DatabaseManager's) keep open auction house menus in step, as the mod's callers expect.
    @Override public void setItemInSlot(UUID player, int tab, int slot, class_1799 stack) { DatabaseManager.setItemInSlot(player, tab, slot, stack); syncOpenMenusForPlayer(player); }
    @Override public boolean isSlotLocked(UUID player, int tab, int slot) { return DatabaseManager.isSlotLocked(player, tab, slot); }
    @Override public void lockSlot(UUID player, int tab, int slot, String lockId) { DatabaseManager.lockSlot(player, tab, slot, lockId); }
    @Override public void unlockSlot(UUID player, int tab, int slot) { DatabaseManager.unlockSlot(player, tab, slot); }

    @Override public int depositItemToWarehouse(class_3222 player, class_1799 stack) {
        UUID uuid = player.method_5667();
        int size = ModConfig.get().columns * ModConfig.get().rows;
        int tabs = DatabaseManager.getUnlockedTabs(uuid);
        for (int tab = 0; tab < tabs; tab++) {
            for (int slot = 0; slot < size; slot++) {
                if (!DatabaseManager.isSlotLocked(uuid, tab, slot) && DatabaseManager.getItemInSlot(uuid, tab, slot).method_7960()) {
                    setItemInSlot(uuid, tab, slot, stack);
                    return slot;
                }
            }
        }
        return -1;
    }

    /** Reloads the active tab of every open auction house menu over this player's warehouse. */
    @Override public void syncOpenMenusForPlayer(UUID player) {
        if (RPGWarehouseMod.currentServer == null) return;
        for (class_3222 p : RPGWarehouseMod.currentServer.method_3760().method_14571()) {
            if (p.field_7512 instanceof AuctionHouseMenu menu && player.equals(menu.targetUuid)) {
                // All items are read before any is set: each set saves the whole tab.
                class_2371<class_1799> items = DatabaseManager.getItems(player, menu.activeTab, menu.totalWarehouseSlots);
                for (int i = 0; i < menu.totalWarehouseSlots; i++) {
                    menu.warehouseContainer.method_5447(i, items.get(i));
                }
            }
        }
    }
}
