/*
 * A container menu that shows one tab of a warehouse grid (columns × rows slots) above 36
 * player-inventory slots. Where field_9236 is false, it loads tab names, the unlocked-tab count
 * and the active tab's items from DatabaseManager. It writes the grid back on every container
 * change, on close and before a tab switch. method_7623 pushes warehouse, price and balance
 * packets only when tracked values change. Slots that DatabaseManager.isSlotLocked reports for the
 * active tab refuse clicks, inserts and removals, and applyColumnLayout swaps slots in place to
 * show a horizontal window of columns.
 */
package com.welrolin.inventory;

import com.welrolin.network.AHPackets;
import com.welrolin.registry.AHModRegistry;
import com.rpgwarehouse.storage.RPGWarehouseMod;
import com.rpgwarehouse.storage.config.ModConfig;
import com.rpgwarehouse.storage.db.DatabaseManager;
import com.rpgwarehouse.storage.network.ModPackets;
import com.rpgwarehouse.storage.platform.Platform;
import com.rpgwarehouse.storage.platform.PlatformHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.class_1263;
import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2371;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3917;
import net.minecraft.class_7923;
import net.minecraft.class_9129;

import org.jetbrains.annotations.NotNull;

public class AuctionHouseMenu extends class_1703 {
    public final class_1661 playerInventory;
    public final UUID targetUuid;
    public final String targetName;
    public final int columns;
    public final int rows;
    /**
     * Equals columns * rows. List positions 0 to totalWarehouseSlots-1 are the grid and the next
     * 36 are player slots, an order that method_7593, method_7601 and applyColumnLayout all depend
     * on.
     */
    public final int totalWarehouseSlots;
    public final class_1277 warehouseContainer;

    /**
     * Index of the tab whose items warehouseContainer holds; changeTabOnServer only accepts values
     * from 0 to unlockedTabs-1.
     */
    public int activeTab = 0;
    public int unlockedTabs = 1;
    /**
     * Always 64 entries. They are filled only where field_9236 is false, each falling back to a
     * 1-based "Tab n" when DatabaseManager has no name; otherwise they stay null until changed.
     */
    public final String[] tabNames = new String[64];
    public final Map<String, String> clientLockedSlots = new HashMap<>();

    // Warehouse search filters
    public String searchText = "";
    public String category = "All";

    // Sorting state
    public String sortBy = "start_time";
    public boolean sortAscending = false;

    public final class_2371<class_1799> clientWarehouseItems;

    /**
     * Reads UUID, string, int and int in exactly the order open's writeBuffer writes them (UUID,
     * player name, columns, rows), so the two must change together.
     */
    public AuctionHouseMenu(int syncId, class_1661 playerInventory, class_2540 buf) {
        this(syncId, playerInventory, buf.method_10790(), buf.method_19772(), buf.readInt(), buf.readInt());
    }

    public AuctionHouseMenu(int syncId, class_1661 playerInventory, UUID targetUuid, String targetName) {
        // Uses the same ModConfig columns and rows that open writes into the buffer, so both ends
        // build grids of equal size.
        this(syncId, playerInventory, targetUuid, targetName, ModConfig.get().columns, ModConfig.get().rows);
    }

    public AuctionHouseMenu(int syncId, class_1661 playerInventory, UUID targetUuid, String targetName, int columns, int rows) {
        super(AHModRegistry.AUCTION_HOUSE_MENU.get(), syncId);
        this.playerInventory = playerInventory;
        this.targetUuid = targetUuid;
        this.targetName = targetName;
        this.columns = columns;
        this.rows = rows;
        this.totalWarehouseSlots = columns * rows;
        // The anonymous container overrides method_5431 so every call saves the active tab's whole
        // grid, but only where field_9236 is false.
        this.warehouseContainer = new class_1277(totalWarehouseSlots) {
            @Override
            public void method_5431() {
                super.method_5431();
                if (!AuctionHouseMenu.this.playerInventory.field_7546.method_37908().field_9236) {
                    AuctionHouseMenu.this.saveActiveTabToDatabase();
                }
            }
        };

        this.clientWarehouseItems = class_2371.method_10213(totalWarehouseSlots, class_1799.field_8037);

        // Runs only where field_9236 is false, where the player is cast to class_3222. Config and
        // the player's theme are sent first, then tab data and the active tab's items are read;
        // elsewhere unlockedTabs stays 1 and the grid stays empty.
        if (!playerInventory.field_7546.method_37908().field_9236) {
            ModPackets.sendConfigSync((class_3222) playerInventory.field_7546);

            String pTheme = DatabaseManager.getPlayerTheme(playerInventory.field_7546.method_5667());
            ModPackets.sendSyncTheme((class_3222) playerInventory.field_7546, pTheme);

            this.unlockedTabs = DatabaseManager.getUnlockedTabs(targetUuid);
            for (int i = 0; i < 64; i++) {
                String n = DatabaseManager.getTabName(targetUuid, i);
                this.tabNames[i] = n != null ? n : "Tab " + (i + 1);
            }

            // Load server data manually for initialization
            class_2371<class_1799> items = DatabaseManager.getItems(targetUuid, activeTab, totalWarehouseSlots);
            // items must hold at least totalWarehouseSlots entries, or get(i) throws.
            for (int i = 0; i < totalWarehouseSlots; i++) {
                this.warehouseContainer.method_5447(i, items.get(i));
            }
        }

        // Slots are added only after the container is filled. Grid slots go first, so their list
        // position equals their container index.
        this.setupSlots();
    }

    private void setupSlots() {
        // Warehouse slots
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++) {
                // Column c, row r maps to container index c + r * columns at 18-pixel steps from
                // (8, 18). For example, with 9 columns, row 1 column 2 is index 11 at (44, 36).
                this.method_7621(new AHWarehouseSlot(this, warehouseContainer, c + r * columns, 8 + c * 18, 18 + r * 18));
            }
        }

        // Player inventory
        int playerInvY = 18 + rows * 18 + 14;
        // The three main rows use inventory indices 9 to 35 and start 14 pixels below the grid;
        // with 6 rows, playerInvY is 18 + 108 + 14 = 140.
        for (int r = 0; r < 3; ++r) {
            for (int c = 0; c < 9; ++c) {
                this.method_7621(new class_1735(playerInventory, c + r * 9 + 9, 8 + c * 18, playerInvY + r * 18));
            }
        }
        for (int c = 0; c < 9; ++c) {
            // Indices 0 to 8 sit 58 pixels below playerInvY, which leaves a 4-pixel gap after the
            // third main row ends at +54.
            this.method_7621(new class_1735(playerInventory, c, 8 + c * 18, playerInvY + 58));
        }
    }

    /**
     * targetUuid and targetName both come from the player the menu is opened for, so a player
     * always sees their own warehouse through this path.
     */
    public static void open(class_3222 player) {
        Platform.get().openMenu(player, new PlatformHelper.MenuProvider() {
            @Override
            public class_3917<?> getMenuType() {
                return AHModRegistry.AUCTION_HOUSE_MENU.get();
            }

            @Override
            public void writeBuffer(class_9129 buf) {
                buf.method_10797(player.method_5667());
                buf.method_10814(player.method_5820());
                ModConfig config = ModConfig.get();
                buf.method_53002(config.columns);
                buf.method_53002(config.rows);
            }

            @Override
            public class_2561 getDisplayName() {
                return class_2561.method_43470("RPG Auction House");
            }

            @Override
            public class_1703 createMenu(int syncId, class_1661 inventory) {
                return new AuctionHouseMenu(syncId, inventory, player.method_5667(), player.method_5820());
            }
        });
    }

    @Override
    public boolean method_7597(class_1657 player) {
        return true;
    }

    /**
     * Snapshot of the last warehouse update sent from method_7623; comparing against it on each
     * call keeps packets to actual changes.
     */
    private boolean firstSync = true;
    private int lastSyncedUnlockedTabs = -1;
    private int lastSyncedActiveTab = -1;
    private final String[] lastSyncedTabNames = new String[64];
    private long lastBalancesHash = -1;

    @Override
    public void method_7623() {
        super.method_7623();
        
        if (this.playerInventory.field_7546 instanceof class_3222 serverPlayer) {
            // A sync is due on the first call, or when the unlocked count, the active tab or any
            // of the 64 names differs from what was last sent. Objects.equals lets null names
            // compare without throwing.
            boolean needsSync = firstSync || lastSyncedUnlockedTabs != unlockedTabs || lastSyncedActiveTab != activeTab;
            if (!needsSync) {
                for (int i = 0; i < 64; i++) {
                    if (!Objects.equals(lastSyncedTabNames[i], tabNames[i])) {
                        needsSync = true;
                        break;
                    }
                }
            }

            if (needsSync) {
                AHPackets.sendUpdateAHWarehouse(serverPlayer, this);
                // Average prices are sent only once, together with the first warehouse update.
                if (firstSync) {
                    ModPackets.sendAveragePrices(serverPlayer);
                }
                firstSync = false;
                lastSyncedUnlockedTabs = unlockedTabs;
                lastSyncedActiveTab = activeTab;
                // The names are copied rather than the array reference kept, so later edits to
                // tabNames still show up as differences.
                System.arraycopy(tabNames, 0, lastSyncedTabNames, 0, 64);
            }

            // Sync balances if changed
            long currentHash = calculateBalancesHash(serverPlayer);
            // Balances are checked on every call, independently of the warehouse check, and resent
            // whenever the combined hash changes.
            if (currentHash != lastBalancesHash) {
                ModPackets.sendCurrencyBalances(serverPlayer);
                lastBalancesHash = currentHash;
            }
        }
    }

    /**
     * For each configured currency group in keySet order, adds the warehouse count to the
     * inventory value and folds the sum in as hash * 31 + total. With group totals of 100 and then
     * 50, the hash is (0 * 31 + 100) * 31 + 50 = 3150.
     */
    private long calculateBalancesHash(class_3222 player) {
        long hash = 0;
        for (String group : ModConfig.get().currencyGroups.keySet()) {
            long wh = RPGWarehouseMod.getAPI().countCurrency(player.method_5667(), group);
            long inv = 0;
            for (int i = 0; i < player.method_31548().method_5439(); i++) {
                class_1799 stack = player.method_31548().method_5438(i);
                if (!stack.method_7960()) {
                    String itemId = class_7923.field_41178.method_10221(stack.method_7909()).toString();
                    // Only the first denomination whose item id matches counts, adding stack count
                    // × value; for example, 5 items of a denomination worth 10 add 50.
                    for (ModConfig.CurrencyDenomination denom : ModConfig.get().currencyGroups.get(group).denominations) {
                        if (denom.item.equals(itemId)) {
                            inv += stack.method_7947() * denom.value;
                            break;
                        }
                    }
                }
            }
            long total = wh + inv;
            hash = hash * 31 + total;
        }
        return hash;
    }

    @Override
    public void method_7593(int slotId, int button, class_1713 clickType, class_1657 player) {
        // Clicks on locked grid positions for the active tab are dropped before the base handling
        // runs. Negative ids and player-slot positions always pass through.
        if (slotId >= 0 && slotId < totalWarehouseSlots && DatabaseManager.isSlotLocked(targetUuid, activeTab, slotId)) {
            return;
        }
        super.method_7593(slotId, button, clickType, player);
    }

    @Override
    @NotNull
    public class_1799 method_7601(class_1657 player, int slotIndex) {
        // Returns a copy of the clicked stack, or field_8037 when the slot is empty or nothing
        // could move. Grid stacks are offered to positions totalWarehouseSlots to +36, and player
        // stacks to the grid.
        class_1799 itemStack = class_1799.field_8037;
        class_1735 slot = this.field_7761.get(slotIndex);
        
        if (slot != null && slot.method_7681()) {
            class_1799 slotStack = slot.method_7677();
            itemStack = slotStack.method_7972();

            if (slotIndex < totalWarehouseSlots) {
                if (!this.method_7616(slotStack, totalWarehouseSlots, totalWarehouseSlots + 36, true)) {
                    return class_1799.field_8037;
                }
            } else if (slotIndex >= totalWarehouseSlots && slotIndex < totalWarehouseSlots + 36) {
                if (!this.method_7616(slotStack, 0, totalWarehouseSlots, false)) {
                    return class_1799.field_8037;
                }
            }
            if (slotStack.method_7960()) {
                slot.method_53512(class_1799.field_8037);
            } else {
                slot.method_7668();
            }

            // An unchanged count means nothing moved, so field_8037 is returned and method_7667 is
            // skipped.
            if (slotStack.method_7947() == itemStack.method_7947()) {
                return class_1799.field_8037;
            }
            slot.method_7667(player, slotStack);
        }
        return itemStack;
    }

    /**
     * Writes all totalWarehouseSlots stacks of the active tab in slot order, empty ones included,
     * under targetUuid. The container's method_5431 override calls this on every change.
     */
    public void saveActiveTabToDatabase() {
        if (this.playerInventory.field_7546.method_37908().field_9236) return;
        List<class_1799> items = new ArrayList<>();
        for (int i = 0; i < totalWarehouseSlots; i++) {
            items.add(warehouseContainer.method_5438(i));
        }
        DatabaseManager.saveItems(targetUuid, activeTab, items);
    }

    @Override
    public void method_7595(class_1657 player) {
        super.method_7595(player);
        if (!player.method_37908().field_9236) {
            saveActiveTabToDatabase();
        }
    }

    public void changeTabOnServer(int newTab) {
        if (this.playerInventory.field_7546.method_37908().field_9236) return;

        // Rejects tabs outside 0 to unlockedTabs-1; with 3 unlocked tabs, tab 3 is ignored.
        if (newTab < 0 || newTab >= unlockedTabs) return;
        
        // The grid must be saved before activeTab changes; otherwise its items would be stored
        // under the new tab's index.
        saveActiveTabToDatabase();

        activeTab = newTab;
        // The new tab's items go into the same container, so the existing slot objects keep
        // working.
        class_2371<class_1799> items = DatabaseManager.getItems(targetUuid, activeTab, totalWarehouseSlots);
        for (int i = 0; i < totalWarehouseSlots; i++) {
            warehouseContainer.method_5447(i, items.get(i));
        }
    }

    public void applyColumnLayout(int visibleCols, int colOffset) {
        // Replaces every slot at its existing list position. Warehouse columns show a window of
        // visibleCols starting at colOffset clamped to 0..columns-visibleCols. With 12 columns,
        // visibleCols 9 and colOffset 5, whOffset is 3, so columns 3 to 11 show and column 3 sits
        // at x = 8.
        int maxWhOffset = Math.max(0, this.columns - Math.max(0, visibleCols));
        final int whOffset = Math.max(0, Math.min(colOffset, maxWhOffset));
        
        for (int r = 0; r < this.rows; r++) {
            for (int c = 0; c < this.columns; c++) {
                int slotIdx = c + r * this.columns;
                boolean vis = (visibleCols > 0) && (c >= whOffset) && (c < whOffset + visibleCols);
                // Hidden slots move to -2000 and are built inactive; a visibleCols of 0 or less
                // hides every slot.
                int sx = vis ? 8 + (c - whOffset) * 18 : -2000;
                int sy = vis ? 18 + r * 18 : -2000;
                AHWarehouseSlot s = new AHWarehouseSlot(this, this.warehouseContainer, slotIdx, sx, sy, vis);
                // field_7874 is set to the same list position passed to field_7761.set, keeping
                // the two in step.
                s.field_7874 = slotIdx;
                this.field_7761.set(slotIdx, s);
            }
        }
        
        int playerInvY = 18 + this.rows * 18 + 14;
        int maxInvOffset = Math.max(0, 9 - Math.max(0, visibleCols));
        // Player columns clamp against 9, not columns. At visibleCols 9 or more, invOffset is 0
        // and all nine columns show; at visibleCols 5 with colOffset 3, columns 3 to 7 show.
        final int invOffset = Math.max(0, Math.min(colOffset, maxInvOffset));
        
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 9; c++) {
                int listIdx = this.totalWarehouseSlots + c + r * 9;
                boolean vis = (visibleCols > 0) && (c >= invOffset) && (c < invOffset + visibleCols);
                int sx = vis ? 8 + (c - invOffset) * 18 : -2000;
                int sy = vis ? playerInvY + r * 18 : -2000;
                AHPlayerSlot s = new AHPlayerSlot(this.playerInventory, c + r * 9 + 9, sx, sy, vis);
                s.field_7874 = listIdx;
                this.field_7761.set(listIdx, s);
            }
        }
        
        for (int c = 0; c < 9; c++) {
            // Hotbar indices 0 to 8 take list positions totalWarehouseSlots + 27 to + 35, after
            // the main rows, matching setupSlots.
            int listIdx = this.totalWarehouseSlots + 27 + c;
            boolean vis = (visibleCols > 0) && (c >= invOffset) && (c < invOffset + visibleCols);
            int sx = vis ? 8 + (c - invOffset) * 18 : -2000;
            int sy = vis ? playerInvY + 58 : -2000;
            AHPlayerSlot s = new AHPlayerSlot(this.playerInventory, c, sx, sy, vis);
            s.field_7874 = listIdx;
            this.field_7761.set(listIdx, s);
        }
    }

    /**
     * Grid slot whose method_7682 returns the given active flag. When targetUuid is set, it
     * refuses inserts and removals for slots locked in the menu's current activeTab, so locks
     * follow tab switches without rebuilding slots.
     */
    public static class AHWarehouseSlot extends class_1735 {
        private final AuctionHouseMenu menu;
        private final int slotIndex;
        private final boolean active;

        public AHWarehouseSlot(AuctionHouseMenu menu, class_1263 container, int index, int x, int y) {
            this(menu, container, index, x, y, true);
        }
        public AHWarehouseSlot(AuctionHouseMenu menu, class_1263 container, int index, int x, int y, boolean active) {
            super(container, index, x, y);
            this.menu = menu;
            this.slotIndex = index;
            this.active = active;
        }
        @Override public boolean method_7682() { return active; }
        @Override
        public boolean method_7680(@NotNull class_1799 stack) {
            if (menu.targetUuid != null && DatabaseManager.isSlotLocked(menu.targetUuid, menu.activeTab, slotIndex)) return false;
            return super.method_7680(stack);
        }
        @Override
        public boolean method_7674(class_1657 player) {
            if (menu.targetUuid != null && DatabaseManager.isSlotLocked(menu.targetUuid, menu.activeTab, slotIndex)) return false;
            return super.method_7674(player);
        }
    }

    /**
     * Player slot that differs from the base only in returning the active flag applyColumnLayout
     * passes in.
     */
    public static class AHPlayerSlot extends class_1735 {
        private final boolean active;
        public AHPlayerSlot(class_1263 container, int index, int x, int y, boolean active) {
            super(container, index, x, y);
            this.active = active;
        }
        @Override public boolean method_7682() { return active; }
    }

    /**
     * Slot that refuses every insert and removal, whatever the stack or player.
     */
    public static class ReadOnlySlot extends class_1735 {
        public ReadOnlySlot(class_1263 container, int index, int x, int y) { super(container, index, x, y); }
        @Override public boolean method_7680(@NotNull class_1799 stack) { return false; }
        @Override public boolean method_7674(class_1657 player) { return false; }
    }
}
