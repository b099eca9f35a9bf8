package com.welrolin.db;
import com.rpgwarehouse.storage.RPGWarehouseMod;
import com.rpgwarehouse.storage.api.IWarehouseAPI;
import com.rpgwarehouse.storage.config.ModConfig;
import com.rpgwarehouse.storage.db.DatabaseManager;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.class_1799;
import net.minecraft.class_3222;

public class AHDatabaseManager {
    private static Connection connection;

    /**
     * filledQuantity counts the units already delivered against quantity.
     */
    public static class BuyOrder {
        public final String id;
        public final UUID buyerUuid;
        public final String itemId;
        public final int quantity;
        public final int filledQuantity;
        public final long priceEach;
        public final String currencyGroup;
        public final Timestamp createdAt;
        public final String status;

        public BuyOrder(String id, UUID buyerUuid, String itemId, int quantity, int filledQuantity, long priceEach, String currencyGroup, Timestamp createdAt, String status) {
            this.id = id;
            this.buyerUuid = buyerUuid;
            this.itemId = itemId;
            this.quantity = quantity;
            this.filledQuantity = filledQuantity;
            this.priceEach = priceEach;
            this.currencyGroup = currencyGroup;
            this.createdAt = createdAt;
            this.status = status;
        }
    }

    public static class InboxMessage {
        public final int id;
        public final String messageText;
        public final String itemSnbt;
        public final long currencyAmount;
        public final String currencyGroup;
        public final boolean isClaimed;
        public final Timestamp createdAt;
        /**
         * These defaults apply only until getInboxMessages overwrites them from the row.
         */
        public long relistPrice = 0;
        public String relistCurrency = "";
        public int relistDuration = 24;
        public boolean relistIsAuction = false;

        public InboxMessage(int id, String messageText, String itemSnbt, long currencyAmount, String currencyGroup, boolean isClaimed, Timestamp createdAt) {
            this.id = id;
            this.messageText = messageText;
            this.itemSnbt = itemSnbt;
            this.currencyAmount = currencyAmount;
            this.currencyGroup = currencyGroup;
            this.isClaimed = isClaimed;
            this.createdAt = createdAt;
        }
    }

    /**
     * Merges three sources into one list of Listing rows: player sell listings, player buy orders
     * and, unless disabled in config, server orders. Category filtering happens in Java after each
     * row is built. An SQL error in one source is printed and the remaining sources are still
     * read, so the result can be partial.
     */
    public static List<Listing> getActiveListings(String search, String category, String sortBy, boolean ascending) {
        List<Listing> list = new ArrayList<>();
        // When the database is not ready, an empty list is returned rather than an error.
        if (!isReady()) {
            return list;
        }

        // 1. Fetch Active Sell Listings
        StringBuilder listingsQuery = new StringBuilder("SELECT id, seller_uuid, anonymous, item_snbt, quantity, sold_quantity, price_each, currency_group, start_time, end_time, status, tab_index, slot_index, auto_refill FROM listings WHERE status = 'ACTIVE'");
        try (PreparedStatement ps = connection.prepareStatement(listingsQuery.toString());
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                Listing l = new Listing(
                        rs.getString("id"),
                        UUID.fromString(rs.getString("seller_uuid")),
                        rs.getBoolean("anonymous"),
                        rs.getString("item_snbt"),
                        rs.getInt("quantity"),
                        rs.getInt("sold_quantity"),
                        rs.getLong("price_each"),
                        rs.getString("currency_group"),
                        rs.getTimestamp("start_time"),
                        rs.getTimestamp("end_time"),
                        rs.getString("status"),
                        rs.getInt("tab_index"),
                        rs.getInt("slot_index"),
                        rs.getBoolean("auto_refill")
                );
                l.isBuyOrder = false;
                // Anonymous listings skip the name lookup entirely.
                l.sellerName = l.anonymous ? "Anonymous" : resolvePlayerName(l.sellerUuid);
                
                // A null, empty or "All" category means no filter. The comparison ignores case.
                if (category != null && !category.isEmpty() && !category.equalsIgnoreCase("All")) {
                    if (!getItemCategory(l.getItemStack()).equalsIgnoreCase(category)) {
                        continue;
                    }
                }
                list.add(l);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // 2. Fetch Active Buy Orders
        StringBuilder buyOrdersQuery = new StringBuilder("SELECT id, buyer_uuid, item_id, quantity, filled_quantity, price_each, currency_group, created_at, status FROM buy_orders WHERE status = 'ACTIVE'");
        try (PreparedStatement ps = connection.prepareStatement(buyOrdersQuery.toString());
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                String itemId = rs.getString("item_id");
                String snbt = makeSimpleItemSnbt(itemId);
                
                // Buy orders reuse Listing: the buyer goes in the seller field, filled_quantity in
                // the sold field, and tab and slot are 0 because no warehouse slot is held.
                Listing l = new Listing(
                        rs.getString("id"),
                        UUID.fromString(rs.getString("buyer_uuid")),
                        false,
                        snbt,
                        rs.getInt("quantity"),
                        rs.getInt("filled_quantity"),
                        rs.getLong("price_each"),
                        rs.getString("currency_group"),
                        rs.getTimestamp("created_at"),
                        new Timestamp(rs.getTimestamp("created_at").getTime() + 24L * 3600 * 1000L), // Default 24h expiration for buy order display
                        rs.getString("status"),
                        0,
                        0,
                        false
                );
                l.isBuyOrder = true;
                l.sellerName = resolvePlayerName(l.sellerUuid);

                if (category != null && !category.isEmpty() && !category.equalsIgnoreCase("All")) {
                    if (!getItemCategory(l.getItemStack()).equalsIgnoreCase(category)) {
                        continue;
                    }
                }
                list.add(l);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // 3. Fetch Active Server Orders (if not restricted)
        if (!ModConfig.get().restrictServerOrdersFromBrowse) {
            String queryServer = "SELECT id, item_id, type, price, currency_group FROM server_orders WHERE status = 'ACTIVE'";
            try (Statement stmt = connection.createStatement();
                 ResultSet rs = stmt.executeQuery(queryServer)) {
                while (rs.next()) {
                    String type = rs.getString("type");
                    boolean isBuy = type.equalsIgnoreCase("BUY");
                    String itemId = rs.getString("item_id");
                    String snbt = makeSimpleItemSnbt(itemId);
                    
                    Listing l = new Listing(
                            rs.getString("id"),
                            new UUID(0, 0), // Server UUID
                            false,
                            snbt,
                            9999,
                            0,
                            rs.getLong("price"),
                            rs.getString("currency_group"),
                            new Timestamp(System.currentTimeMillis()),
                            new Timestamp(System.currentTimeMillis() + 365L * 24 * 3600 * 1000L), // Expires one year from now
                            "ACTIVE",
                            0,
                            0,
                            false
                    );
                    l.isBuyOrder = isBuy;
                    l.isServerOrder = true;
                    l.sellerName = "Server";

                    if (category != null && !category.isEmpty() && !category.equalsIgnoreCase("All")) {
                        if (!getItemCategory(l.getItemStack()).equalsIgnoreCase(category)) {
                            continue;
                        }
                    }
                    list.add(l);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        // Sort
        if (sortBy != null && !sortBy.isEmpty()) {
            if (sortBy.equalsIgnoreCase("price")) {
                list.sort((a, b) -> ascending ? Long.compare(a.priceEach, b.priceEach) : Long.compare(b.priceEach, a.priceEach));
            } else if (sortBy.equalsIgnoreCase("time")) {
                // "time" sorts by end time. Any other non-empty key sorts by start time. With no
                // key the order is newest start time first.
                list.sort((a, b) -> ascending ? a.endTime.compareTo(b.endTime) : b.endTime.compareTo(a.endTime));
            } else {
                list.sort((a, b) -> ascending ? a.startTime.compareTo(b.startTime) : b.startTime.compareTo(a.startTime));
            }
        } else {
            list.sort((a, b) -> b.startTime.compareTo(a.startTime));
        }

        return list;
    }

    public static List<Listing> getPlayerActiveListings(UUID playerUuid) {
        List<Listing> list = new ArrayList<>();
        if (!isReady()) {
            return list;
        }
        String query = "SELECT id, seller_uuid, anonymous, item_snbt, quantity, sold_quantity, price_each, currency_group, start_time, end_time, status, tab_index, slot_index, auto_refill FROM listings WHERE seller_uuid = ? AND status = 'ACTIVE' ORDER BY start_time DESC";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, playerUuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    Listing l = new Listing(
                            rs.getString("id"),
                            UUID.fromString(rs.getString("seller_uuid")),
                            rs.getBoolean("anonymous"),
                            rs.getString("item_snbt"),
                            rs.getInt("quantity"),
                            rs.getInt("sold_quantity"),
                            rs.getLong("price_each"),
                            rs.getString("currency_group"),
                            rs.getTimestamp("start_time"),
                            rs.getTimestamp("end_time"),
                            rs.getString("status"),
                            rs.getInt("tab_index"),
                            rs.getInt("slot_index"),
                            rs.getBoolean("auto_refill")
                    );
                    l.sellerName = l.anonymous ? "Anonymous" : resolvePlayerName(l.sellerUuid);
                    list.add(l);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static List<BuyOrder> getPlayerActiveBuyOrders(UUID playerUuid) {
        List<BuyOrder> list = new ArrayList<>();
        if (!isReady()) {
            return list;
        }
        String query = "SELECT id, buyer_uuid, item_id, quantity, filled_quantity, price_each, currency_group, created_at, status FROM buy_orders WHERE buyer_uuid = ? AND status = 'ACTIVE' ORDER BY created_at DESC";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, playerUuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    list.add(new BuyOrder(
                            rs.getString("id"),
                            UUID.fromString(rs.getString("buyer_uuid")),
                            rs.getString("item_id"),
                            rs.getInt("quantity"),
                            rs.getInt("filled_quantity"),
                            rs.getLong("price_each"),
                            rs.getString("currency_group"),
                            rs.getTimestamp("created_at"),
                            rs.getString("status")
                    ));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static void addInboxMessage(UUID playerUuid, String messageText, class_1799 item, long currencyAmount, String currencyGroup) {
        // Defaults of price 0 and a null relist currency make these messages fail the
        // NOT_RELISTABLE check in relistFromInbox.
        addInboxMessage(playerUuid, messageText, item, currencyAmount, currencyGroup, 0, null, 24, false);
    }

    public static void addInboxMessage(UUID playerUuid, String messageText, class_1799 item, long currencyAmount, String currencyGroup, long relistPrice, String relistCurrency, int relistDuration, boolean relistIsAuction) {
        if (!isReady()) {
            return;
        }
        String query = "INSERT INTO inbox_messages (player_uuid, message_text, item_snbt, currency_amount, currency_group, is_claimed, relist_price, relist_currency, relist_duration, relist_is_auction) VALUES (?, ?, ?, ?, ?, FALSE, ?, ?, ?, ?)";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, playerUuid.toString());
            ps.setString(2, messageText);
            // When item.method_7960() is true, item_snbt is stored as null. Both the claim and
            // relist paths read null as "no item".
            ps.setString(3, item.method_7960() ? null : itemToSnbt(item));
            ps.setLong(4, currencyAmount);
            ps.setString(5, currencyGroup);
            ps.setLong(6, relistPrice);
            ps.setString(7, relistCurrency);
            ps.setInt(8, relistDuration);
            ps.setBoolean(9, relistIsAuction);
            ps.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static List<InboxMessage> getInboxMessages(UUID playerUuid) {
        List<InboxMessage> list = new ArrayList<>();
        if (!isReady()) {
            return list;
        }
        String query = "SELECT id, message_text, item_snbt, currency_amount, currency_group, is_claimed, created_at, relist_price, relist_currency, relist_duration, relist_is_auction FROM inbox_messages WHERE player_uuid = ? ORDER BY created_at DESC";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, playerUuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    InboxMessage msg = new InboxMessage(
                            rs.getInt("id"),
                            rs.getString("message_text"),
                            rs.getString("item_snbt"),
                            rs.getLong("currency_amount"),
                            rs.getString("currency_group"),
                            rs.getBoolean("is_claimed"),
                            rs.getTimestamp("created_at")
                    );
                    msg.relistPrice = rs.getLong("relist_price");
                    msg.relistCurrency = rs.getString("relist_currency");
                    msg.relistDuration = rs.getInt("relist_duration");
                    msg.relistIsAuction = rs.getBoolean("relist_is_auction");
                    list.add(msg);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns the number of rows deleted. It returns 0 when the database is not ready or on an SQL
     * error, so 0 does not prove there was nothing to delete.
     */
    public static int clearClaimedInboxMessages(UUID playerUuid) {
        if (!isReady()) {
            return 0;
        }
        String query = "DELETE FROM inbox_messages WHERE player_uuid = ? AND is_claimed = TRUE";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, playerUuid.toString());
            return ps.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Returns a status string for the caller to map: DATABASE_ERROR, MESSAGE_NOT_FOUND,
     * ALREADY_CLAIMED, NOT_RELISTABLE, LISTING_CAP, INSUFFICIENT_FEE, WAREHOUSE_FULL, SPEND_FAILED
     * or SUCCESS. Read-only checks run first, then the claim, then each side effect, so a later
     * failure has less to undo.
     */
    public static String relistFromInbox(int messageId, class_3222 player) {
        if (!isReady()) {
            return "DATABASE_ERROR";
        }
        String query = "SELECT item_snbt, is_claimed, relist_price, relist_currency, relist_duration, relist_is_auction FROM inbox_messages WHERE id = ? AND player_uuid = ?";
        String itemSnbt = null;
        boolean isClaimed = false;
        long relistPrice = 0;
        String relistCurrency = null;
        int relistDuration = 24;
        boolean relistIsAuction = false;
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setInt(1, messageId);
            ps.setString(2, player.method_5667().toString());
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    itemSnbt = rs.getString("item_snbt");
                    isClaimed = rs.getBoolean("is_claimed");
                    relistPrice = rs.getLong("relist_price");
                    relistCurrency = rs.getString("relist_currency");
                    relistDuration = rs.getInt("relist_duration");
                    relistIsAuction = rs.getBoolean("relist_is_auction");
                } else {
                    return "MESSAGE_NOT_FOUND";
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return "DATABASE_ERROR";
        }

        if (isClaimed) {
            return "ALREADY_CLAIMED";
        }
        // A relist needs a stored item, a positive price and a currency. Messages created through
        // the short addInboxMessage overload store price 0 and a null currency, so they always
        // land here.
        if (itemSnbt == null || itemSnbt.isEmpty() || relistPrice <= 0 || relistCurrency == null || relistCurrency.isEmpty()) {
            return "NOT_RELISTABLE";
        }

        class_1799 stack = snbtToItem(itemSnbt);
        if (stack.method_7960()) {
            return "NOT_RELISTABLE";
        }

        // Re-validate server listing caps
        int activeListings = activeListingsCount(player.method_5667());
        int activeAuctions = activeAuctionsCount(player.method_5667());
        // Listings and auctions share one cap. For example, with a cap of 10, 6 listings plus 4
        // auctions is rejected.
        if (activeListings + activeAuctions >= ModConfig.get().maxAuctionHouseListings) {
            return "LISTING_CAP";
        }

        IWarehouseAPI whApi = RPGWarehouseMod.getAPI();
        // Stored durations of 0 or less are raised to 1 hour, so the fee and listing length are
        // never zero. For example, a duration of 3 at listingFeePerHour 2.5 gives ceil(7.5) = 8.
        int duration = Math.max(1, relistDuration);
        long listingFee = (long) Math.ceil(duration * ModConfig.get().listingFeePerHour);
        
        // Re-validate fee balance
        long balance = whApi.countCurrency(player.method_5667(), relistCurrency);
        if (balance < listingFee) {
            return "INSUFFICIENT_FEE";
        }

        // Find free slot to place item in warehouse
        int unlockedTabs = DatabaseManager.getUnlockedTabs(player.method_5667());
        int totalSlots = ModConfig.get().columns * ModConfig.get().rows;
        int foundTab = -1;
        int foundSlot = -1;

        // The first empty, unlocked slot wins, scanning tabs and then slots in ascending order.
        // The foundTab check in the outer loop stops the tab scan once the inner loop has found a
        // slot.
        for (int t = 0; t < unlockedTabs && foundTab == -1; t++) {
            for (int s = 0; s < totalSlots; s++) {
                class_1799 item = whApi.getItemInSlot(player.method_5667(), t, s);
                if (item.method_7960() && !whApi.isSlotLocked(player.method_5667(), t, s)) {
                    foundTab = t;
                    foundSlot = s;
                    break;
                }
            }
        }

        if (foundTab == -1) {
            return "WAREHOUSE_FULL";
        }

        // Mark inbox message as claimed so that it becomes deletable
        int claimed = markInboxClaimed(messageId);
        if (claimed < 0) {
            return "DATABASE_ERROR";
        }
        if (claimed == 0) {
            return "ALREADY_CLAIMED";
        }

        // Deduct fee
        if (!whApi.spendCurrency(player.method_5667(), relistCurrency, listingFee)) {
            // The fee was never taken, so only the claim needs releasing here.
            releaseInboxClaim(messageId);
            return "SPEND_FAILED";
        }

        // Put item into the free warehouse slot
        whApi.setItemInSlot(player.method_5667(), foundTab, foundSlot, stack.method_7972());

        String newId = generateUniqueId("PS");
        boolean created;
        if (relistIsAuction) {
            // Lock slot with auction ID
            whApi.lockSlot(player.method_5667(), foundTab, foundSlot, "AUCTION:" + newId);
            created = createAuction(newId, player.method_5667(), false, stack, stack.method_7947(), relistPrice, 0, relistCurrency, duration, foundTab, foundSlot);
        } else {
            // Lock slot normally
            whApi.lockSlot(player.method_5667(), foundTab, foundSlot, newId);
            created = createListing(newId, player.method_5667(), false, stack, stack.method_7947(), relistPrice, relistCurrency, duration, foundTab, foundSlot, false);
        }

        // Undo runs in reverse order of the steps above: unlock the slot, clear it, refund the
        // fee, then reopen the inbox message so the player can try again.
        if (!created) {
            whApi.unlockSlot(player.method_5667(), foundTab, foundSlot);
            whApi.setItemInSlot(player.method_5667(), foundTab, foundSlot, class_1799.field_8037);
            whApi.giveCurrency(player.method_5667(), relistCurrency, listingFee);
            releaseInboxClaim(messageId);
            return "DATABASE_ERROR";
        }

        // Only fixed-price listings are matched right away. Auctions are not passed to
        // matchListing.
        if (!relistIsAuction) {
            matchListing(newId);
        }

        whApi.syncOpenMenusForPlayer(player.method_5667());
        
        return "SUCCESS";
    }

    public static String claimInboxMessage(int messageId, class_3222 player) {
        if (!isReady()) {
            return "DATABASE_ERROR";
        }
        String query = "SELECT item_snbt, currency_amount, currency_group, is_claimed FROM inbox_messages WHERE id = ? AND player_uuid = ?";
        String itemSnbt = null;
        long currencyAmount = 0;
        String currencyGroup = null;
        boolean isClaimed = false;
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setInt(1, messageId);
            ps.setString(2, player.method_5667().toString());
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    itemSnbt = rs.getString("item_snbt");
                    currencyAmount = rs.getLong("currency_amount");
                    currencyGroup = rs.getString("currency_group");
                    isClaimed = rs.getBoolean("is_claimed");
                } else {
                    return "MESSAGE_NOT_FOUND";
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return "DATABASE_ERROR";
        }

        // This is an early exit only. markInboxClaimed below is the check that decides who wins a
        // race.
        if (isClaimed) {
            return "ALREADY_CLAIMED";
        }

        IWarehouseAPI whApi = RPGWarehouseMod.getAPI();
        
        // Mark as claimed
        int claimed = markInboxClaimed(messageId);
        if (claimed < 0) {
            return "DATABASE_ERROR";
        }
        if (claimed == 0) {
            return "ALREADY_CLAIMED";
        }

        // Deposit item into warehouse
        if (itemSnbt != null && !itemSnbt.isEmpty()) {
            class_1799 stack = snbtToItem(itemSnbt);
            if (!stack.method_7960()) {
                int res = whApi.depositItemToWarehouse(player, stack);
                // A result of -1 means the deposit failed, so the claim is released and the
                // message stays claimable.
                if (res == -1) {
                    releaseInboxClaim(messageId);
                    return "WAREHOUSE_FULL";
                }
            }
        }

        // Give currency
        if (currencyAmount > 0 && currencyGroup != null) {
            whApi.giveCurrency(player.method_5667(), currencyGroup, currencyAmount);
        }

        return "SUCCESS";
    }

    /**
     * Conditional update used as a compare-and-set. It returns 1 when this call moved the row from
     * unclaimed to claimed, 0 when it was already claimed or does not exist, and -1 on an SQL
     * error. Callers treat only 1 as owning the message.
     */
    private static int markInboxClaimed(int messageId) {
        String update = "UPDATE inbox_messages SET is_claimed = TRUE WHERE id = ? AND is_claimed = FALSE";
        try (PreparedStatement ps = connection.prepareStatement(update)) {
            ps.setInt(1, messageId);
            return ps.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Resets the flag without checking its current value. It is only called after markInboxClaimed
     * returned 1 for this same request.
     */
    private static void releaseInboxClaim(int messageId) {
        String update = "UPDATE inbox_messages SET is_claimed = FALSE WHERE id = ?";
        try (PreparedStatement ps = connection.prepareStatement(update)) {
            ps.setInt(1, messageId);
            ps.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}
