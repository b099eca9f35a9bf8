package com.welrolin.db;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;

/**
 * Admin helpers over one shared static connection. Every lookup goes by the string id, and each
 * public method returns false or null when isReady() fails.
 */
public class AHDatabaseManager {

    private static Connection connection;

    /**
     * Looks for the id in listings, then auctions, then buy orders, then server orders, and the
     * first table holding it decides the result. A row that is found but not ACTIVE returns false
     * at once, so later tables are not tried. An SQLException in one table is printed and the
     * search moves on to the next.
     */
    public static boolean forceCancelListingAdmin(String id) {
        if (!isReady()) return false;

        // Check listings
        String query = "SELECT seller_uuid, item_snbt, quantity, sold_quantity, tab_index, slot_index, status FROM listings WHERE id = ?";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    UUID seller = UUID.fromString(rs.getString("seller_uuid"));
                    String status = rs.getString("status");
                    // Here the status is compared from the literal side, unlike the other tables,
                    // so a null status column throws rather than returning false.
                    if (!status.equals("ACTIVE")) return false;
                    
                    int qty = rs.getInt("quantity");
                    int sold = rs.getInt("sold_quantity");
                    // Only the unsold part goes back: 10 listed with 3 sold returns 7.
                    int remaining = qty - sold;
                    int tab = rs.getInt("tab_index");
                    int slot = rs.getInt("slot_index");
                    String snbt = rs.getString("item_snbt");

                    // The row is marked CANCELLED before the warehouse and inbox steps, so a
                    // failure in those steps leaves it cancelled and not ACTIVE.
                    updateListingStatus(id, "CANCELLED");

                    com.rpgwarehouse.storage.api.IWarehouseAPI whApi = com.rpgwarehouse.storage.RPGWarehouseMod.getAPI();
                    whApi.unlockSlot(seller, tab, slot);

                    // With nothing left unsold, the slot is still unlocked and true is returned,
                    // but no inbox message is sent.
                    if (remaining > 0) {
                        net.minecraft.class_1799 stack = snbtToItem(snbt);
                        stack.method_7939(remaining);
                        
                        addInboxMessage(seller, "Admin cancelled listing " + id + ". Returned " + stack.method_7964().getString() + " x" + remaining + " to inbox.", stack, 0, null);

                        // The warehouse slot is read again after unlocking and is only written
                        // back when it is not empty.
                        net.minecraft.class_1799 currentWHItem = whApi.getItemInSlot(seller, tab, slot);
                        if (!currentWHItem.method_7960()) {
                            currentWHItem.method_7934(remaining); // Remove returned items from warehouse
                            whApi.setItemInSlot(seller, tab, slot, currentWHItem);
                        }
                    }
                    return true;
                }
            }
        } catch (SQLException e) { e.printStackTrace(); }

        // Check auctions
        String auctionQuery = "SELECT seller_uuid, item_snbt, quantity, current_bid, current_bidder_uuid, currency_group, tab_index, slot_index, status FROM auctions WHERE id = ?";
        try (PreparedStatement ps = connection.prepareStatement(auctionQuery)) {
            ps.setString(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    String status = rs.getString("status");
                    if (!"ACTIVE".equals(status)) return false;

                    UUID seller = UUID.fromString(rs.getString("seller_uuid"));
                    String snbt = rs.getString("item_snbt");
                    int qty = rs.getInt("quantity");
                    long currentBid = rs.getLong("current_bid");
                    String bidderStr = rs.getString("current_bidder_uuid");
                    String currency = rs.getString("currency_group");
                    int tab = rs.getInt("tab_index");
                    int slot = rs.getInt("slot_index");

                    // Mark auction cancelled
                    try (PreparedStatement ups = connection.prepareStatement("UPDATE auctions SET status = 'CANCELLED' WHERE id = ?")) {
                        ups.setString(1, id);
                        ups.executeUpdate();
                    }

                    com.rpgwarehouse.storage.api.IWarehouseAPI whApi = com.rpgwarehouse.storage.RPGWarehouseMod.getAPI();
                    whApi.unlockSlot(seller, tab, slot);
                    
                    net.minecraft.class_1799 stack = snbtToItem(snbt);
                    // The whole auctioned quantity goes back, since an auction has no partial
                    // sales here.
                    stack.method_7939(qty);
                    addInboxMessage(seller, "Admin cancelled auction " + id + ". Returned " + stack.method_7964().getString() + " x" + qty + " to inbox.", stack, 0, null);
                    
                    net.minecraft.class_1799 currentWHItem = whApi.getItemInSlot(seller, tab, slot);
                    if (!currentWHItem.method_7960()) {
                        currentWHItem.method_7934(qty); // Remove returned items from warehouse
                        whApi.setItemInSlot(seller, tab, slot, currentWHItem);
                    }

                    // A refund is sent only when a bidder is recorded and the bid is positive.
                    // That bidder gets the full current bid back in the auction's currency.
                    if (bidderStr != null && !bidderStr.isEmpty() && currentBid > 0) {
                        UUID bidder = UUID.fromString(bidderStr);
                        addInboxMessage(bidder, "Auction " + id + " was cancelled by an Admin. Refunded bid of " + currentBid + " " + currency + ".", net.minecraft.class_1799.field_8037, currentBid, currency);
                    }
                    return true;
                }
            }
        } catch (SQLException e) { e.printStackTrace(); }

        // Check buy orders
        String buyQuery = "SELECT buyer_uuid, quantity, filled_quantity, price_each, currency_group, status FROM buy_orders WHERE id = ?";
        try (PreparedStatement ps = connection.prepareStatement(buyQuery)) {
            ps.setString(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    String status = rs.getString("status");
                    if (!"ACTIVE".equals(status)) return false;

                    UUID buyer = UUID.fromString(rs.getString("buyer_uuid"));
                    int qty = rs.getInt("quantity");
                    int filled = rs.getInt("filled_quantity");
                    long priceEach = rs.getLong("price_each");
                    String currency = rs.getString("currency_group");
                    // A partly filled order refunds only the unfilled part: 10 ordered with 4
                    // filled refunds 6 units.
                    int remaining = qty - filled;

                    // Update to CANCELLED
                    try (PreparedStatement ups = connection.prepareStatement("UPDATE buy_orders SET status = 'CANCELLED' WHERE id = ?")) {
                        ups.setString(1, id);
                        ups.executeUpdate();
                    }

                    if (remaining > 0) {
                        // The int remaining widens to long before multiplying, so 6 units at
                        // 2,000,000,000 each gives 12,000,000,000 without int overflow.
                        long refund = remaining * priceEach;
                        addInboxMessage(buyer, "Admin cancelled buy order " + id + ". Refunded " + refund + " " + currency + ".", net.minecraft.class_1799.field_8037, refund, currency);
                    }
                    return true;
                }
            }
        } catch (SQLException e) { e.printStackTrace(); }

        // Check server orders
        try (PreparedStatement ps = connection.prepareStatement("UPDATE server_orders SET status = 'INACTIVE' WHERE id = ? AND status = 'ACTIVE'")) {
            ps.setString(1, id);
            if (ps.executeUpdate() > 0) return true;
        } catch (SQLException e) { e.printStackTrace(); }

        return false;
    }

    /**
     * Same table order and the same found-but-not-ACTIVE early return as the cancel path. Each
     * table settles differently: listings are paid out by the server, auctions go to the high
     * bidder, and buy orders are filled with newly made items.
     */
    public static boolean forceCompleteListingAdmin(String id) {
        if (!isReady()) return false;

        // Check player listings
        String query = "SELECT seller_uuid, item_snbt, quantity, sold_quantity, price_each, currency_group, tab_index, slot_index, status FROM listings WHERE id = ?";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    UUID seller = UUID.fromString(rs.getString("seller_uuid"));
                    String status = rs.getString("status");
                    if (!status.equals("ACTIVE")) return false;

                    int qty = rs.getInt("quantity");
                    int sold = rs.getInt("sold_quantity");
                    int remaining = qty - sold;
                    int tab = rs.getInt("tab_index");
                    int slot = rs.getInt("slot_index");
                    long priceEach = rs.getLong("price_each");
                    String currencyGroup = rs.getString("currency_group");
                    String snbt = rs.getString("item_snbt");

                    // A listing that is already fully sold returns true without any changes.
                    if (remaining > 0) {
                        // Mark entire listing as sold
                        updateListingProgress(id, qty);

                        // Remove from warehouse
                        com.rpgwarehouse.storage.api.IWarehouseAPI whApi = com.rpgwarehouse.storage.RPGWarehouseMod.getAPI();
                        net.minecraft.class_1799 currentWHItem = whApi.getItemInSlot(seller, tab, slot);
                        if (!currentWHItem.method_7960()) {
                            currentWHItem.method_7934(remaining);
                            whApi.setItemInSlot(seller, tab, slot, currentWHItem);
                        }
                        whApi.unlockSlot(seller, tab, slot);

                        // Payout seller
                        long payout = remaining * priceEach;
                        net.minecraft.class_1799 stack = snbtToItem(snbt);
                        addInboxMessage(seller, "Admin force-completed listing " + id + ". Sold remaining " + stack.method_7964().getString() + " x" + remaining + " to Server for " + payout + " " + currencyGroup + ".", net.minecraft.class_1799.field_8037, payout, currencyGroup);
                        
                        // A null buyer records the server as the counterparty.
                        recordTransaction(id, null, seller, stack, priceEach, currencyGroup, remaining);
                    }
                    return true;
                }
            }
        } catch (SQLException e) { e.printStackTrace(); }

        // Check player auctions
        String auctionQuery = "SELECT seller_uuid, item_snbt, quantity, start_price, buyout_price, current_bid, current_bidder_uuid, currency_group, tab_index, slot_index, status FROM auctions WHERE id = ?";
        try (PreparedStatement ps = connection.prepareStatement(auctionQuery)) {
            ps.setString(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    String status = rs.getString("status");
                    if (!"ACTIVE".equals(status)) return false;

                    UUID seller = UUID.fromString(rs.getString("seller_uuid"));
                    String snbt = rs.getString("item_snbt");
                    int qty = rs.getInt("quantity");
                    long startPrice = rs.getLong("start_price");
                    long buyoutPrice = rs.getLong("buyout_price");
                    long currentBid = rs.getLong("current_bid");
                    String bidderStr = rs.getString("current_bidder_uuid");
                    String currency = rs.getString("currency_group");
                    int tab = rs.getInt("tab_index");
                    int slot = rs.getInt("slot_index");

                    // Mark auction ended
                    try (PreparedStatement ups = connection.prepareStatement("UPDATE auctions SET status = 'ENDED' WHERE id = ?")) {
                        ups.setString(1, id);
                        ups.executeUpdate();
                    }

                    // Deduct from warehouse
                    com.rpgwarehouse.storage.api.IWarehouseAPI whApi = com.rpgwarehouse.storage.RPGWarehouseMod.getAPI();
                    net.minecraft.class_1799 currentWHItem = whApi.getItemInSlot(seller, tab, slot);
                    if (!currentWHItem.method_7960()) {
                        currentWHItem.method_7934(qty);
                        whApi.setItemInSlot(seller, tab, slot, currentWHItem);
                    }
                    whApi.unlockSlot(seller, tab, slot);

                    net.minecraft.class_1799 stack = snbtToItem(snbt);
                    stack.method_7939(qty);

                    // If there was a bidder, they get the item in inbox
                    long finalPrice = (currentBid > 0) ? currentBid : (buyoutPrice > 0 ? buyoutPrice : startPrice);
                    // With no bidder the item goes to nobody, yet the seller is still credited the
                    // fallback price below.
                    UUID buyerUuid = (bidderStr != null && !bidderStr.isEmpty()) ? UUID.fromString(bidderStr) : null;

                    if (buyerUuid != null) {
                        addInboxMessage(buyerUuid, "Auction " + id + " completed! You won " + stack.method_7964().getString() + " x" + qty + ".", stack.method_7972(), 0, null);
                    }

                    // Credit seller
                    addInboxMessage(seller, "Admin force-completed auction " + id + ". Sold " + stack.method_7964().getString() + " x" + qty + " for " + finalPrice + " " + currency + ".", net.minecraft.class_1799.field_8037, finalPrice, currency);

                    // Records a whole per-unit price with a floor of 1, and the divisor is guarded
                    // against a zero quantity. For example, 1000 over 3 records 333, and 2 over 5
                    // records 1 rather than 0.
                    recordTransaction(id, buyerUuid, seller, stack, Math.max(1L, finalPrice / Math.max(1, qty)), currency, qty);
                    return true;
                }
            }
        } catch (SQLException e) { e.printStackTrace(); }

        // Check player buy orders
        String buyQuery = "SELECT buyer_uuid, item_id, quantity, filled_quantity, price_each, currency_group, status FROM buy_orders WHERE id = ?";
        try (PreparedStatement ps = connection.prepareStatement(buyQuery)) {
            ps.setString(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    String status = rs.getString("status");
                    if (!"ACTIVE".equals(status)) return false;

                    UUID buyer = UUID.fromString(rs.getString("buyer_uuid"));
                    String itemId = rs.getString("item_id");
                    int qty = rs.getInt("quantity");
                    int filled = rs.getInt("filled_quantity");
                    long priceEach = rs.getLong("price_each");
                    String currency = rs.getString("currency_group");
                    int remaining = qty - filled;

                    // Mark entire order as filled
                    updateBuyOrderProgress(id, qty, qty);

                    // Send fulfilled items to buyer's inbox
                    if (remaining > 0) {
                        // When the item id does not parse, item takes the same fallback value the
                        // next check rejects. In that case nothing is delivered or recorded, but
                        // true is still returned.
                        net.minecraft.class_2960 rl = net.minecraft.class_2960.method_12829(itemId);
                        net.minecraft.class_1792 item = rl != null ? net.minecraft.class_7923.field_41178.method_10223(rl) : net.minecraft.class_1802.field_8162;
                        if (item != null && item != net.minecraft.class_1802.field_8162) {
                            net.minecraft.class_1799 delivery = new net.minecraft.class_1799(item, remaining);
                            addInboxMessage(buyer, "Admin force-filled buy order " + id + ": Received " + delivery.method_7964().getString() + " x" + remaining + ".", delivery, 0, null);
                            
                            // A null seller records the server as the counterparty.
                            recordTransaction(id, buyer, null, delivery, priceEach, currency, remaining);
                        }
                    }
                    return true;
                }
            }
        } catch (SQLException e) { e.printStackTrace(); }

        return false;
    }

    /**
     * Tries each table in turn and stops at the first ACTIVE row it updates. An id that matches
     * nothing falls through to the server-order key form.
     */
    public static boolean changeListingPriceAdmin(String id, long newPriceEach) {
        if (!isReady()) return false;

        try {
            // Listings
            try (PreparedStatement ps = connection.prepareStatement("UPDATE listings SET price_each = ? WHERE id = ? AND status = 'ACTIVE'")) {
                ps.setLong(1, newPriceEach);
                ps.setString(2, id);
                if (ps.executeUpdate() > 0) {
                    return true;
                }
            }
            // Auctions
            try (PreparedStatement ps = connection.prepareStatement("UPDATE auctions SET start_price = ?, current_bid = CASE WHEN current_bid > 0 THEN ? ELSE 0 END WHERE id = ? AND status = 'ACTIVE'")) {
                ps.setLong(1, newPriceEach);
                ps.setLong(2, newPriceEach);
                ps.setString(3, id);
                if (ps.executeUpdate() > 0) {
                    return true;
                }
            }
            // Buy orders
            try (PreparedStatement ps = connection.prepareStatement("UPDATE buy_orders SET price_each = ? WHERE id = ? AND status = 'ACTIVE'")) {
                ps.setLong(1, newPriceEach);
                ps.setString(2, id);
                if (ps.executeUpdate() > 0) {
                    return true;
                }
            }
            // Server orders
            try (PreparedStatement ps = connection.prepareStatement("UPDATE server_orders SET price = ? WHERE id = ? AND status = 'ACTIVE'")) {
                ps.setLong(1, newPriceEach);
                ps.setString(2, id);
                if (ps.executeUpdate() > 0) {
                    return true;
                }
            }

            // Fallback: try parsing server order key
            int lastColon = id.lastIndexOf(':');
            if (lastColon > 0) {
                String itemId = id.substring(0, lastColon);
                String type = id.substring(lastColon + 1);
                try (PreparedStatement ps = connection.prepareStatement("UPDATE server_orders SET price = ? WHERE item_id = ? AND type = ? AND status = 'ACTIVE'")) {
                    ps.setLong(1, newPriceEach);
                    ps.setString(2, itemId);
                    // The type is upper-cased before matching, so "sell" and "SELL" select the
                    // same rows.
                    ps.setString(3, type.toUpperCase());
                    if (ps.executeUpdate() > 0) {
                        return true;
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Searches listings only. It returns null when the id is absent, when the database is not
     * ready, or on an SQLException.
     */
    public static UUID getListingSellerAdmin(String id) {
        if (!isReady()) return null;

        String query = "SELECT seller_uuid FROM listings WHERE id = ?";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    return UUID.fromString(rs.getString("seller_uuid"));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes the player's listings, buy orders and inbox messages to one pretty-printed JSON file.
     * It returns false on any exception, including a null timestamp column.
     */
    public static boolean backupPlayerAH(UUID playerUuid, String playerName, String serverTime) {
        try {
            // The folder path is relative to the process working directory.
            java.io.File backupFolder = new java.io.File("RPG Auction House Backups");
            if (!backupFolder.exists()) {
                backupFolder.mkdirs();
            }
            // Name and time are put into the file name as given, so they must be valid in a file
            // name. A second backup with the same name, uuid and time replaces the first, because
            // FileWriter truncates the file.
            java.io.File backupFile = new java.io.File(backupFolder, playerName + "-" + playerUuid.toString() + "-Player-AH-Backup-" + serverTime + ".json");

            com.google.gson.JsonObject backupJson = new com.google.gson.JsonObject();
            backupJson.addProperty("uuid", playerUuid.toString());
            backupJson.addProperty("name", playerName);
            backupJson.addProperty("backup_time", serverTime);

            // Listings
            com.google.gson.JsonArray listingsArray = new com.google.gson.JsonArray();
            // Every status is included, not just ACTIVE rows.
            String queryListings = "SELECT id, anonymous, item_snbt, quantity, sold_quantity, price_each, currency_group, start_time, end_time, status, tab_index, slot_index FROM listings WHERE seller_uuid = ?";
            try (PreparedStatement ps = connection.prepareStatement(queryListings)) {
                ps.setString(1, playerUuid.toString());
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        com.google.gson.JsonObject obj = new com.google.gson.JsonObject();
                        obj.addProperty("id", rs.getString("id"));
                        obj.addProperty("anonymous", rs.getBoolean("anonymous"));
                        obj.addProperty("item_snbt", rs.getString("item_snbt"));
                        obj.addProperty("quantity", rs.getInt("quantity"));
                        obj.addProperty("sold_quantity", rs.getInt("sold_quantity"));
                        obj.addProperty("price_each", rs.getLong("price_each"));
                        obj.addProperty("currency_group", rs.getString("currency_group"));
                        obj.addProperty("start_time", rs.getTimestamp("start_time").toString());
                        obj.addProperty("end_time", rs.getTimestamp("end_time").toString());
                        obj.addProperty("status", rs.getString("status"));
                        obj.addProperty("tab_index", rs.getInt("tab_index"));
                        obj.addProperty("slot_index", rs.getInt("slot_index"));
                        listingsArray.add(obj);
                    }
                }
            }
            backupJson.add("listings", listingsArray);

            // Buy orders
            com.google.gson.JsonArray buyOrdersArray = new com.google.gson.JsonArray();
            String queryBuy = "SELECT id, item_id, quantity, filled_quantity, price_each, currency_group, created_at, status FROM buy_orders WHERE buyer_uuid = ?";
            try (PreparedStatement ps = connection.prepareStatement(queryBuy)) {
                ps.setString(1, playerUuid.toString());
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        com.google.gson.JsonObject obj = new com.google.gson.JsonObject();
                        obj.addProperty("id", rs.getString("id"));
                        obj.addProperty("item_id", rs.getString("item_id"));
                        obj.addProperty("quantity", rs.getInt("quantity"));
                        obj.addProperty("filled_quantity", rs.getInt("filled_quantity"));
                        obj.addProperty("price_each", rs.getLong("price_each"));
                        obj.addProperty("currency_group", rs.getString("currency_group"));
                        obj.addProperty("created_at", rs.getTimestamp("created_at").toString());
                        obj.addProperty("status", rs.getString("status"));
                        buyOrdersArray.add(obj);
                    }
                }
            }
            backupJson.add("buy_orders", buyOrdersArray);

            // Inbox
            com.google.gson.JsonArray inboxArray = new com.google.gson.JsonArray();
            // Inbox rows are exported without their ids.
            String queryInbox = "SELECT message_text, item_snbt, currency_amount, currency_group, is_claimed, created_at FROM inbox_messages WHERE player_uuid = ?";
            try (PreparedStatement ps = connection.prepareStatement(queryInbox)) {
                ps.setString(1, playerUuid.toString());
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        com.google.gson.JsonObject obj = new com.google.gson.JsonObject();
                        obj.addProperty("message_text", rs.getString("message_text"));
                        obj.addProperty("item_snbt", rs.getString("item_snbt"));
                        obj.addProperty("currency_amount", rs.getLong("currency_amount"));
                        obj.addProperty("currency_group", rs.getString("currency_group"));
                        obj.addProperty("is_claimed", rs.getBoolean("is_claimed"));
                        obj.addProperty("created_at", rs.getTimestamp("created_at").toString());
                        inboxArray.add(obj);
                    }
                }
            }
            backupJson.add("inbox_messages", inboxArray);

            // The file is opened only after all three queries succeed, so a failed query leaves no
            // partial file behind.
            try (java.io.FileWriter writer = new java.io.FileWriter(backupFile)) {
                new com.google.gson.GsonBuilder().setPrettyPrinting().create().toJson(backupJson, writer);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
