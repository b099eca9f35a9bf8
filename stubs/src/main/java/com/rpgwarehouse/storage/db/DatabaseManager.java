// Stand-in for the RPG Warehouse mod's DatabaseManager, written from this mod's calls.
// Warehouse data is kept in memory, one store per world folder (cleared when another world starts).
package com.rpgwarehouse.storage.db;

import net.minecraft.class_1799;
import net.minecraft.class_2371;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class DatabaseManager {
    public record OfflineSale(UUID seller, String source, String itemName, int qty, long amount, String currency) {}

    /** player -> tab -> slot -> stack */
    private static final Map<UUID, Map<Integer, Map<Integer, class_1799>>> ITEMS = new HashMap<>();
    private static final Map<UUID, Map<String, String>> LOCKS = new HashMap<>();
    private static final Map<UUID, Integer> UNLOCKED_TABS = new HashMap<>();
    private static final Map<UUID, Map<Integer, String>> TAB_NAMES = new HashMap<>();
    private static final Map<UUID, String> THEMES = new HashMap<>();
    private static final Map<UUID, Map<String, Long>> BALANCES = new HashMap<>();
    public static final List<OfflineSale> OFFLINE_SALES = new ArrayList<>();
    private static Path world;

    /** Called at server start: a different world folder starts with an empty warehouse. */
    public static void open(Path worldPath) {
        Path p = worldPath.toAbsolutePath().normalize();
        if (p.equals(world)) return;
        world = p;
        ITEMS.clear(); LOCKS.clear(); UNLOCKED_TABS.clear(); TAB_NAMES.clear(); THEMES.clear(); BALANCES.clear(); OFFLINE_SALES.clear();
    }

    public static void ensureDriverLoaded(Path worldPath) throws ClassNotFoundException {
        Class.forName("org.sqlite.JDBC");
    }

    public static Connection getSQLiteConnection(String jdbcUrl) throws SQLException {
        return DriverManager.getConnection(jdbcUrl);
    }

    private static Map<Integer, class_1799> tab(UUID player, int tab) {
        return ITEMS.computeIfAbsent(player, k -> new HashMap<>()).computeIfAbsent(tab, k -> new HashMap<>());
    }

    public static class_1799 getItemInSlot(UUID player, int tab, int slot) {
        class_1799 s = tab(player, tab).get(slot);
        return s == null ? class_1799.field_8037 : s.method_7972();
    }

    public static void setItemInSlot(UUID player, int tab, int slot, class_1799 stack) {
        if (stack == null || stack.method_7960()) tab(player, tab).remove(slot);
        else tab(player, tab).put(slot, stack.method_7972());
    }

    public static class_2371<class_1799> getItems(UUID player, int tab, int size) {
        class_2371<class_1799> list = class_2371.method_10213(size, class_1799.field_8037);
        for (int i = 0; i < size; i++) list.set(i, getItemInSlot(player, tab, i));
        return list;
    }

    public static void saveItems(UUID player, int tab, List<class_1799> items) {
        for (int i = 0; i < items.size(); i++) setItemInSlot(player, tab, i, items.get(i));
    }

    public static int getUnlockedTabs(UUID player) { return UNLOCKED_TABS.getOrDefault(player, 1); }
    public static void setUnlockedTabs(UUID player, int tabs) { UNLOCKED_TABS.put(player, tabs); }

    public static String getTabName(UUID player, int tab) {
        Map<Integer, String> names = TAB_NAMES.get(player);
        return names == null ? null : names.get(tab);
    }

    public static String getPlayerTheme(UUID player) { return THEMES.getOrDefault(player, "default"); }

    public static boolean isSlotLocked(UUID player, int tab, int slot) {
        Map<String, String> locks = LOCKS.get(player);
        return locks != null && locks.containsKey(tab + ":" + slot);
    }
    public static void lockSlot(UUID player, int tab, int slot, String lockId) { LOCKS.computeIfAbsent(player, k -> new HashMap<>()).put(tab + ":" + slot, lockId); }
    public static void unlockSlot(UUID player, int tab, int slot) {
        Map<String, String> locks = LOCKS.get(player);
        if (locks != null) locks.remove(tab + ":" + slot);
    }
    /** Keys are "tab:slot", values the lock id. */
    public static Map<String, String> getLockedSlots(UUID player) { return new HashMap<>(LOCKS.getOrDefault(player, Map.of())); }

    public static void recordOfflineSale(UUID seller, String source, String itemName, int qty, long amount, String currency) {
        OFFLINE_SALES.add(new OfflineSale(seller, source, itemName, qty, amount, currency));
    }

    public static long getBalance(UUID player, String group) { return BALANCES.getOrDefault(player, Map.of()).getOrDefault(group, 0L); }
    public static void setBalance(UUID player, String group, long amount) { BALANCES.computeIfAbsent(player, k -> new HashMap<>()).put(group, amount); }
}
