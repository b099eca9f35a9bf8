package com.welrolin.db;
import com.mojang.authlib.GameProfile;
import com.welrolin.WelroLinMod;
import com.welrolin.network.AHPackets;
import com.rpgwarehouse.storage.RPGWarehouseMod;
import com.rpgwarehouse.storage.api.IWarehouseAPI;
import com.rpgwarehouse.storage.config.ModConfig;
import com.rpgwarehouse.storage.db.DatabaseManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_124;
import net.minecraft.class_1738;
import net.minecraft.class_1747;
import net.minecraft.class_1766;
import net.minecraft.class_1770;
import net.minecraft.class_1787;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1811;
import net.minecraft.class_1820;
import net.minecraft.class_1829;
import net.minecraft.class_1835;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5250;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

/**
 * Static store over one shared connection. Each public method first checks isReady and falls back
 * to a neutral result (nothing done, 0, false or "Player") when it is not ready. SQL errors are
 * printed and swallowed, never rethrown.
 */
public class AHDatabaseManager {

    private static Connection connection;
    /**
     * Per-player announcement opt-out. It is filled on first read, overwritten after a successful
     * write, and dropped by clearCache.
     */
    private static final Map<UUID, Boolean> announcementsPreferenceCache = new ConcurrentHashMap<>();

    /**
     * After removal, the next read goes back to the player_preferences table.
     */
    public static void clearCache(UUID playerUuid) {
        // Clear announcements preference cache
        announcementsPreferenceCache.remove(playerUuid);
    }

    // ==========================================
    // AUCTION EXPIRATION & SETTLEMENT
    // ==========================================

    public static void checkExpiredAuctions() {
        if (!isReady()) return;
        // Only ACTIVE auctions whose end time is at or before now are selected. Each one is moved
        // to SOLD or EXPIRED below, so a later run will not settle it again.
        String query = "SELECT id, seller_uuid, item_snbt, quantity, start_price, currency_group, current_bid, current_bidder_uuid, start_time, end_time, tab_index, slot_index FROM auctions WHERE status = 'ACTIVE' AND end_time <= ?";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
            try (ResultSet rs = ps.executeQuery()) {
                IWarehouseAPI whApi = RPGWarehouseMod.getAPI();
                while (rs.next()) {
                    String id = rs.getString("id");
                    UUID sellerUuid = UUID.fromString(rs.getString("seller_uuid"));
                    String snbt = rs.getString("item_snbt");
                    int qty = rs.getInt("quantity");
                    long startPrice = rs.getLong("start_price");
                    String currency = rs.getString("currency_group");
                    Timestamp start = rs.getTimestamp("start_time");
                    Timestamp end = rs.getTimestamp("end_time");
                    // The default of 24 hours is used when either timestamp is null.
                    int durationHours = 24;
                    if (start != null && end != null) {
                        // Rounded to whole hours with a floor of 1. For example, 10:00 to 22:00
                        // gives 12, and a 20-minute auction gives 0.33, which rounds to 0 and is
                        // raised to 1.
                        durationHours = Math.max(1, (int) Math.round((end.getTime() - start.getTime()) / (1000.0 * 60 * 60)));
                    }
                    int tab = rs.getInt("tab_index");
                    int slot = rs.getInt("slot_index");

                    class_1799 itemStack = snbtToItem(snbt);
                    itemStack.method_7939(qty);

                    // The winner comes from determineAuctionWinner, not from the
                    // current_bidder_uuid column. The SOLD update writes that winner back into the
                    // column. A winner and a bid above 0 are both needed; otherwise the auction is
                    // handled as expired with no bids.
                    UUID winnerUuid = determineAuctionWinner(id);
                    long winningBid = rs.getLong("current_bid");

                    if (winnerUuid != null && winningBid > 0) {
                        // Winner Found!
                        
                        // 1. Mark as SOLD
                        String update = "UPDATE auctions SET status = 'SOLD', current_bidder_uuid = ? WHERE id = ?";
                        // The status is changed before any items or currency go out, so the row
                        // leaves the ACTIVE set first.
                        try (PreparedStatement psUp = connection.prepareStatement(update)) {
                            psUp.setString(1, winnerUuid.toString());
                            psUp.setString(2, id);
                            psUp.executeUpdate();
                        }

                        // 2. Send item to winner's inbox
                        addInboxMessage(winnerUuid, "Won auction " + id + "! Received " + itemStack.method_7964().getString() + " x" + qty + ".", itemStack, 0, null);

                        // 3. Send currency earnings to seller's inbox
                        addInboxMessage(sellerUuid, "Your auction " + id + " sold! Received " + winningBid + " " + currency + ".", class_1799.field_8037, winningBid, currency);

                        // 4. Remove the sold quantity from the seller's warehouse slot and unlock it
                        class_1799 currentWHItem = whApi.getItemInSlot(sellerUuid, tab, slot);
                        // While the auction runs, the seller's warehouse slot still holds the
                        // listed items. Settlement takes qty out of it. If the slot is already
                        // empty, nothing is written, but the slot is still unlocked below.
                        if (!currentWHItem.method_7960()) {
                            currentWHItem.method_7934(qty);
                            DatabaseManager.setItemInSlot(sellerUuid, tab, slot, currentWHItem);
                        }
                        DatabaseManager.unlockSlot(sellerUuid, tab, slot);

                        // This is integer division. A bid of 100 for 3 items records 33 each, and
                        // the remainder is not carried into the per-unit price.
                        long priceEach = winningBid / qty;
                        recordTransaction(id, winnerUuid, sellerUuid, itemStack, priceEach, currency, qty);

                        // 5. Toasts
                        if (WelroLinMod.currentServer != null) {
                            // An online seller gets a toast and a sound. An offline seller gets an
                            // offline sale record instead.
                            class_3222 seller = WelroLinMod.currentServer.method_3760().method_14602(sellerUuid);
                            if (seller != null) {
                                AHPackets.sendToast(seller, class_2561.method_43471("welrolin.toast.auction_sold_title"), class_2561.method_43469("welrolin.toast.auction_sold_desc", id, winningBid, currency), itemStack);
                                seller.method_17356(class_3417.field_14627, class_3419.field_15248, 1.0f, 1.0f);
                            } else {
                                DatabaseManager.recordOfflineSale(sellerUuid, "Auction House", itemStack.method_7964().getString(), qty, winningBid, currency);
                            }

                            // An offline winner gets nothing here beyond the inbox message already
                            // sent.
                            class_3222 winner = WelroLinMod.currentServer.method_3760().method_14602(winnerUuid);
                            if (winner != null) {
                                AHPackets.sendToast(winner, class_2561.method_43471("welrolin.toast.auction_won_title"), class_2561.method_43469("welrolin.toast.auction_won_desc", itemStack.method_7964(), qty), itemStack);
                                winner.method_17356((class_3414) class_3417.field_14622.comp_349(), class_3419.field_15248, 1.0f, 1.0f);
                            }
                        } else {
                            // With no server running, the sale is always recorded as offline.
                            DatabaseManager.recordOfflineSale(sellerUuid, "Auction House", itemStack.method_7964().getString(), qty, winningBid, currency);
                        }
                    } else {
                        // Expired with no bids
                        String update = "UPDATE auctions SET status = 'EXPIRED' WHERE id = ?";
                        // Expired branch. The listed items go back to the seller through the
                        // inbox, and the same quantity is then removed from the warehouse slot.
                        try (PreparedStatement psUp = connection.prepareStatement(update)) {
                            psUp.setString(1, id);
                            psUp.executeUpdate();
                        }

                        // Return item to inbox
                        addInboxMessage(sellerUuid, "Your auction " + id + " expired with no bids. Returned " + itemStack.method_7964().getString() + " x" + qty + ".", itemStack, 0, null, startPrice, currency, durationHours, true);

                        // Remove the listed quantity from the warehouse slot and unlock it
                        class_1799 currentWHItem = whApi.getItemInSlot(sellerUuid, tab, slot);
                        // The same removal and unlock as on a sale, so the returned items exist
                        // only in the inbox.
                        if (!currentWHItem.method_7960()) {
                            currentWHItem.method_7934(qty);
                            DatabaseManager.setItemInSlot(sellerUuid, tab, slot, currentWHItem);
                        }
                        DatabaseManager.unlockSlot(sellerUuid, tab, slot);

                                    // Toast
                                    if (WelroLinMod.currentServer != null) {
                                        class_3222 seller = WelroLinMod.currentServer.method_3760().method_14602(sellerUuid);
                                        if (seller != null) {
                                            AHPackets.sendToast(seller, class_2561.method_43471("welrolin.toast.auction_expired_title"), class_2561.method_43469("welrolin.toast.auction_expired_desc", id), itemStack);
                            }
                        }
                    }

                    // Force refresh active inventory mirror for seller
                    whApi.syncOpenMenusForPlayer(sellerUuid);
                }
            }
        } catch (SQLException e) {
            // An SQLException stops the remaining rows of this run. Rows already settled keep
            // their new status, and the menu refresh below still runs.
            e.printStackTrace();
        }
        // Refresh all open auction house menus
        AHPackets.refreshAllOpenAHMenus();
    }

    /**
     * Returns 0 when the store is not ready, when no row comes back, or on error.
     */
    public static int activeAuctionsCount(UUID sellerUuid) {
        if (!isReady()) return 0;
        String query = "SELECT COUNT(*) FROM auctions WHERE seller_uuid = ? AND status = 'ACTIVE'";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, sellerUuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) return rs.getInt(1);
            }
        } catch (SQLException e) { e.printStackTrace(); }
        return 0;
    }

    // ==========================================
    // AUTO-REFILL
    // ==========================================

    public static void tryRefillListing(String listingId) {
        // Only ACTIVE listings with auto_refill on and sold_quantity above 0 are refilled.
        // Matching items are pulled from the seller's other unlocked slots into the listing slot,
        // up to sold_quantity, and sold_quantity is then lowered by the amount moved.
        if (!isReady()) return;
        try {
            // Query listing config
            String query = "SELECT seller_uuid, item_snbt, quantity, sold_quantity, tab_index, slot_index, auto_refill FROM listings WHERE id = ? AND status = 'ACTIVE'";
            try (PreparedStatement ps = connection.prepareStatement(query)) {
                ps.setString(1, listingId);
                try (ResultSet rs = ps.executeQuery()) {
                    if (!rs.next()) return;
                    boolean autoRefill = rs.getBoolean("auto_refill");
                    if (!autoRefill) return;

                    UUID sellerUuid = UUID.fromString(rs.getString("seller_uuid"));
                    String snbt = rs.getString("item_snbt");
                    rs.getInt("quantity");
                    int soldQuantity = rs.getInt("sold_quantity");
                    int tabIndex = rs.getInt("tab_index");
                    int slotIndex = rs.getInt("slot_index");

                    if (soldQuantity <= 0) return;

                    class_1799 matchItem = snbtToItem(snbt);
                    if (matchItem.method_7960()) return;

                    IWarehouseAPI whApi = RPGWarehouseMod.getAPI();

                    // Move matching stacks from other unlocked warehouse slots into the listing's slot
                    int needed = soldQuantity;
                    int unlockedTabs = DatabaseManager.getUnlockedTabs(sellerUuid);
                    // The scan covers every slot of tabs 0 to unlockedTabs - 1 and stops as soon
                    // as nothing more is needed.
                    int totalSlots = ModConfig.get().columns * ModConfig.get().rows;

                    for (int t = 0; t < unlockedTabs && needed > 0; t++) {
                        for (int s = 0; s < totalSlots && needed > 0; s++) {
                            // The listing's own slot is never a source, and locked slots are
                            // skipped.
                            if (t == tabIndex && s == slotIndex) continue;
                            if (whApi.isSlotLocked(sellerUuid, t, s)) continue;

                            class_1799 otherStack = whApi.getItemInSlot(sellerUuid, t, s);
                            // Only stacks that match the stored listing item under method_31577
                            // are moved. The amount taken is the smaller of what the stack holds
                            // and what is still needed.
                            if (!otherStack.method_7960() && class_1799.method_31577(otherStack, matchItem)) {
                                int available = otherStack.method_7947();
                                int take = Math.min(available, needed);

                                // Shrink other stack
                                otherStack.method_7934(take);
                                // A source slot that becomes empty is written as the empty-stack
                                // constant.
                                DatabaseManager.setItemInSlot(sellerUuid, t, s, otherStack.method_7960() ? class_1799.field_8037 : otherStack);

                                // Grow locked stack
                                class_1799 lockedStack = whApi.getItemInSlot(sellerUuid, tabIndex, slotIndex);
                                // The listing slot is read again on every move, so earlier moves
                                // are included. If it is empty, a copy of the stored item with the
                                // taken count is placed there.
                                if (lockedStack.method_7960()) {
                                    lockedStack = matchItem.method_7972();
                                    lockedStack.method_7939(take);
                                } else {
                                    lockedStack.method_7933(take);
                                }
                                DatabaseManager.setItemInSlot(sellerUuid, tabIndex, slotIndex, lockedStack);

                                needed -= take;
                            }
                        }
                    }

                    // For example, with sold 10 and sources holding 4 and 8, 4 and then 6 are
                    // taken, the second slot keeps 2, and sold_quantity becomes 0. If only 4 had
                    // been found, it would become 6.
                    int refilled = soldQuantity - needed;
                    if (refilled > 0) {
                        int newSoldQuantity = soldQuantity - refilled;
                        String updateQuery = "UPDATE listings SET sold_quantity = ? WHERE id = ?";
                        try (PreparedStatement psUp = connection.prepareStatement(updateQuery)) {
                            psUp.setInt(1, newSoldQuantity);
                            psUp.setString(2, listingId);
                            psUp.executeUpdate();
                        }
                        // Open menus are synced only when something actually moved.
                        whApi.syncOpenMenusForPlayer(sellerUuid);
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * On a cache miss, the table is read. A missing row counts as false and is cached. An SQL
     * error returns false without caching, so the next call tries the table again.
     */
    public static boolean isListingAnnouncementsDisabled(UUID playerUuid) {
        if (!isReady()) return false;
        Boolean cached = announcementsPreferenceCache.get(playerUuid);
        if (cached != null) return cached;

        String query = "SELECT listing_announcements_disabled FROM player_preferences WHERE player_uuid = ?";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, playerUuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                boolean disabled = false;
                if (rs.next()) {
                    disabled = rs.getBoolean("listing_announcements_disabled");
                }
                announcementsPreferenceCache.put(playerUuid, disabled);
                return disabled;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void setListingAnnouncementsDisabled(UUID playerUuid, boolean disabled) {
        if (!isReady()) return;
        String query = "REPLACE INTO player_preferences (player_uuid, listing_announcements_disabled) VALUES (?, ?)";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, playerUuid.toString());
            ps.setBoolean(2, disabled);
            ps.executeUpdate();
            // The cache is updated only after the write succeeds.
            announcementsPreferenceCache.put(playerUuid, disabled);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // ==========================================
    // CHAT ANNOUNCEMENTS
    // ==========================================

    public static void broadcastOutbidAnnouncement(MinecraftServer server, String bidderName, String prevBidderName, class_1799 stack, long margin, long totalBid, String currency) {
        // With no server, nothing is sent.
        if (server == null) return;

        // The item name is a copy with hover text that shows the stack, so the stack's own name is
        // left unchanged.
        class_5250 itemHover = stack.method_7964()
                .method_27661()
                .method_27694(style -> style.method_10977(class_124.field_1075)
                        .method_10949(new class_2568(class_2568.class_5247.field_24343, new class_2568.class_5249(stack))));

        class_5250 message = class_2561.method_43470("[AH] ")
                .method_27693(bidderName)
                .method_27693(" has outbid ")
                .method_27693(prevBidderName)
                .method_27693(" for ")
                .method_10852(itemHover)
                .method_27693(" by " + margin + " " + currency + ", for a total of " + totalBid + " " + currency + "!");

        // Each online player's opt-out is looked up, and it is served from the cache after the
        // first lookup.
        for (class_3222 onlinePlayer : server.method_3760().method_14571()) {
            if (!isListingAnnouncementsDisabled(onlinePlayer.method_5667())) {
                onlinePlayer.method_43496(message);
            }
        }
    }

    // ==========================================
    // DYNAMIC CATEGORY ARCHITECTURE
    // ==========================================

    public static final Map<String, String> itemCategoryCache = new ConcurrentHashMap<>();

    /**
     * The cache is cleared even when the store is not ready. Lookups then fall back to the
     * item-type and keyword rules. If one item id has several rows, the last name read wins.
     */
    public static void reloadCategoryCache() {
        itemCategoryCache.clear();
        if (!isReady()) return;
        String query = "SELECT ca.item_id, c.name FROM category_assignments ca JOIN categories c ON ca.category_id = c.id";
        try (Statement stmt = connection.createStatement();
             ResultSet rs = stmt.executeQuery(query)) {
            while (rs.next()) {
                itemCategoryCache.put(rs.getString("item_id"), rs.getString("name"));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * INSERT OR IGNORE makes re-running this harmless. Each name goes in its own statement, so one
     * failure does not stop the rest.
     */
    private static void seedCategories() {
        String[] defaultCats = {"Blocks", "Tools", "Armor", "Weapons", "Resources", "Uncategorized"};
        for (String cat : defaultCats) {
            try (PreparedStatement ps = connection.prepareStatement("INSERT OR IGNORE INTO categories (name) VALUES (?)")) {
                ps.setString(1, cat);
                ps.executeUpdate();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The order is: an empty or null stack gives Uncategorized, then a stored assignment, then
     * item-type checks, then id keywords. Type checks run first, so an item that matches both a
     * type and a keyword gets the type's category.
     */
    public static String getItemCategory(class_1799 stack) {
        if (stack == null || stack.method_7960()) return "Uncategorized";
        String itemId = class_7923.field_41178.method_10221(stack.method_7909()).toString();

        // Check cached category assignment first
        String cached = itemCategoryCache.get(itemId);
        if (cached != null) return cached;

        // Fallback based on item type checks and registry id keywords
        class_1792 item = stack.method_7909();
        if (item instanceof class_1829 || item instanceof class_1835 || item instanceof class_1811) {
            return "Weapons";
        }
        if (item instanceof class_1738 || item instanceof class_1770) {
            return "Armor";
        }
        if (item instanceof class_1766 || item instanceof class_1820 || item instanceof class_1787) {
            return "Tools";
        }
        if (item instanceof class_1747) {
            return "Blocks";
        }
        // Look at the item's registry key path keywords
        String path = itemId.toLowerCase();
        if (path.contains("ingot") || path.contains("gem") || path.contains("dust") || path.contains("coal") || path.contains("diamond") || path.contains("emerald") || path.contains("scrap") || path.contains("shard") || path.contains("crystal") || path.contains("nugget")) {
            return "Resources";
        }

        return "Uncategorized";
    }

    // ==========================================
    // LOG WRITER & PLAYER NAME LOOKUP
    // ==========================================

    private static final Map<UUID, String> resolvedNameCache = new ConcurrentHashMap<>();

    /**
     * The name is cached in memory even when the store is not ready. The upsert keeps one row per
     * player, holding the latest name.
     */
    public static void savePlayerName(UUID uuid, String name) {
        if (uuid == null || name == null || name.isEmpty()) return;
        resolvedNameCache.put(uuid, name);
        if (!isReady()) return;
        String query = "INSERT INTO player_names (player_uuid, player_name) VALUES (?, ?) ON CONFLICT(player_uuid) DO UPDATE SET player_name = excluded.player_name";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, uuid.toString());
            ps.setString(2, name);
            ps.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lookup order: null gives "Server/NPC", these fixed ids give "Server", then the memory cache,
     * the online player, the server profile cache, the player_names table, and finally "Player".
     * Hits from the online player or the profile cache are saved through savePlayerName.
     */
    public static String resolvePlayerName(UUID uuid) {
        if (uuid == null) return "Server/NPC";
        // These ids return before any cache or lookup, so they never reach the name table.
        if (uuid.equals(new UUID(0, 0)) || uuid.toString().startsWith("00000000-0000-0000-0000-000000rpgah")) return "Server";
        
        String cached = resolvedNameCache.get(uuid);
        if (cached != null) return cached;

        MinecraftServer server = WelroLinMod.currentServer;
        if (server != null) {
            // Check online players
            class_3222 onlinePlayer = server.method_3760().method_14602(uuid);
            if (onlinePlayer != null) {
                String name = onlinePlayer.method_7334().getName();
                savePlayerName(uuid, name);
                return name;
            }
            
            // Check user profile cache
            try {
                // Any exception from the profile lookup is ignored, and the lookup falls through
                // to the table.
                Optional<GameProfile> profile = server.method_3793().method_14512(uuid);
                if (profile.isPresent()) {
                    String name = profile.get().getName();
                    savePlayerName(uuid, name);
                    return name;
                }
            } catch (Exception ignored) {
            }
        }

        if (!isReady()) return "Player";
        try {
            try (PreparedStatement ps = connection.prepareStatement("SELECT player_name FROM player_names WHERE player_uuid = ?")) {
                ps.setString(1, uuid.toString());
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        String name = rs.getString("player_name");
                        if (name != null && !name.isEmpty()) {
                            resolvedNameCache.put(uuid, name);
                            return name;
                        }
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return "Player";
    }

    // Standalone thread-safe synchronous writer
    private static final Object LOG_LOCK = new Object();
    /**
     * Appends one line per call to logs/ under the working directory. The lock serializes writers
     * in this process only. An I/O failure goes to stderr and is not thrown to the caller.
     */
    private static void writeLogToFile(String adminName, String action) {
        File logsDir = new File("logs");
        if (!logsDir.exists()) {
            logsDir.mkdirs();
        }
        File logFile = new File(logsDir, "rpg_auction_house_audit.log");
        synchronized (LOG_LOCK) {
            try (FileWriter fw = new FileWriter(logFile, true);
                 BufferedWriter bw = new BufferedWriter(fw);
                 PrintWriter out = new PrintWriter(bw)) {
                // Local server time, to the second.
                String timestamp = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
                out.println("[" + timestamp + "] [AUDIT] [" + adminName + "]: " + action);
            } catch (IOException e) {
                System.err.println("[RPG Auction House] Failed to write audit log to file: " + e.getMessage());
            }
        }
    }
}
