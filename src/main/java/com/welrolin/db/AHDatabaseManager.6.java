package com.welrolin.db;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.class_1799;
import net.minecraft.class_7923;

/**
 * Static access layer over one shared JDBC connection. Most reads return an empty list or map when
 * isReady() fails, and SQL errors are printed and swallowed rather than thrown.
 */
public class AHDatabaseManager {
    /**
     * Shared by every method here. importPlayerAH turns auto-commit off on it for the whole
     * import, so other statements on this connection during that window join the import's
     * transaction.
     */
    private static Connection connection;

    /**
     * Replaces all listings, buy orders and inbox messages of expectedUuid with the backup's
     * contents. It returns "SUCCESS", "UUID_MISMATCH" or a human-readable error, and callers tell
     * these apart by string value. With force set, a backup taken from another player is written
     * under expectedUuid.
     */
    public static String importPlayerAH(UUID expectedUuid, File backupFile, boolean force) {
        if (!backupFile.exists()) return "File does not exist.";
        try {
            String content = new String(java.nio.file.Files.readAllBytes(backupFile.toPath()));
            com.google.gson.JsonObject obj = new com.google.gson.Gson().fromJson(content, com.google.gson.JsonObject.class);
            if (obj == null || !obj.has("uuid")) return "Invalid backup JSON structure.";

            // A malformed uuid throws here, before anything is deleted, and is reported through
            // the outer catch.
            UUID fileUuid = UUID.fromString(obj.get("uuid").getAsString());
            if (!force && !fileUuid.equals(expectedUuid)) {
                return "UUID_MISMATCH";
            }

            // Deletes and inserts must commit together. Otherwise a bad entry halfway through
            // would leave the player with their old data wiped and only part of the backup
            // restored.
            connection.setAutoCommit(false);
            try {
                // Rows are deleted for every table even if the backup lacks that section. A
                // missing "listings" key therefore leaves the player with no listings.
                try (PreparedStatement ps = connection.prepareStatement("DELETE FROM listings WHERE seller_uuid = ?")) {
                    ps.setString(1, expectedUuid.toString());
                    ps.executeUpdate();
                }
                try (PreparedStatement ps = connection.prepareStatement("DELETE FROM buy_orders WHERE buyer_uuid = ?")) {
                    ps.setString(1, expectedUuid.toString());
                    ps.executeUpdate();
                }
                try (PreparedStatement ps = connection.prepareStatement("DELETE FROM inbox_messages WHERE player_uuid = ?")) {
                    ps.setString(1, expectedUuid.toString());
                    ps.executeUpdate();
                }

                if (obj.has("listings")) {
                    com.google.gson.JsonArray arr = obj.getAsJsonArray("listings");
                    String insert = "INSERT INTO listings (id, seller_uuid, anonymous, item_snbt, quantity, sold_quantity, price_each, currency_group, start_time, end_time, status, tab_index, slot_index) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                    try (PreparedStatement ps = connection.prepareStatement(insert)) {
                        for (int i = 0; i < arr.size(); i++) {
                            com.google.gson.JsonObject itemObj = arr.get(i).getAsJsonObject();
                            ps.setString(1, itemObj.get("id").getAsString());
                            // The seller is always expectedUuid, never the uuid stored in the
                            // file.
                            ps.setString(2, expectedUuid.toString());
                            ps.setBoolean(3, itemObj.get("anonymous").getAsBoolean());
                            // Only an explicit JSON null maps to SQL NULL. An absent key throws
                            // and rolls back the whole import, as does any other missing field
                            // below.
                            ps.setString(4, itemObj.get("item_snbt").isJsonNull() ? null : itemObj.get("item_snbt").getAsString());
                            ps.setInt(5, itemObj.get("quantity").getAsInt());
                            ps.setInt(6, itemObj.get("sold_quantity").getAsInt());
                            ps.setLong(7, itemObj.get("price_each").getAsLong());
                            ps.setString(8, itemObj.get("currency_group").getAsString());
                            // Timestamp.valueOf accepts only "yyyy-mm-dd hh:mm:ss[.fffffffff]".
                            // Any other format throws and rolls everything back.
                            ps.setTimestamp(9, java.sql.Timestamp.valueOf(itemObj.get("start_time").getAsString()));
                            ps.setTimestamp(10, java.sql.Timestamp.valueOf(itemObj.get("end_time").getAsString()));
                            ps.setString(11, itemObj.get("status").getAsString());
                            ps.setInt(12, itemObj.get("tab_index").getAsInt());
                            ps.setInt(13, itemObj.get("slot_index").getAsInt());
                            ps.addBatch();
                        }
                        ps.executeBatch();
                    }
                }

                if (obj.has("buy_orders")) {
                    com.google.gson.JsonArray arr = obj.getAsJsonArray("buy_orders");
                    String insert = "INSERT INTO buy_orders (id, buyer_uuid, item_id, quantity, filled_quantity, price_each, currency_group, created_at, status) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
                    try (PreparedStatement ps = connection.prepareStatement(insert)) {
                        for (int i = 0; i < arr.size(); i++) {
                            com.google.gson.JsonObject itemObj = arr.get(i).getAsJsonObject();
                            ps.setString(1, itemObj.get("id").getAsString());
                            ps.setString(2, expectedUuid.toString());
                            ps.setString(3, itemObj.get("item_id").getAsString());
                            ps.setInt(4, itemObj.get("quantity").getAsInt());
                            ps.setInt(5, itemObj.get("filled_quantity").getAsInt());
                            ps.setLong(6, itemObj.get("price_each").getAsLong());
                            ps.setString(7, itemObj.get("currency_group").getAsString());
                            ps.setTimestamp(8, java.sql.Timestamp.valueOf(itemObj.get("created_at").getAsString()));
                            ps.setString(9, itemObj.get("status").getAsString());
                            ps.addBatch();
                        }
                        ps.executeBatch();
                    }
                }

                if (obj.has("inbox_messages")) {
                    com.google.gson.JsonArray arr = obj.getAsJsonArray("inbox_messages");
                    // No id column is supplied, so message ids from the backup are not carried
                    // over.
                    String insert = "INSERT INTO inbox_messages (player_uuid, message_text, item_snbt, currency_amount, currency_group, is_claimed, created_at) VALUES (?, ?, ?, ?, ?, ?, ?)";
                    try (PreparedStatement ps = connection.prepareStatement(insert)) {
                        for (int i = 0; i < arr.size(); i++) {
                            com.google.gson.JsonObject itemObj = arr.get(i).getAsJsonObject();
                            ps.setString(1, expectedUuid.toString());
                            ps.setString(2, itemObj.get("message_text").getAsString());
                            ps.setString(3, itemObj.get("item_snbt").isJsonNull() ? null : itemObj.get("item_snbt").getAsString());
                            ps.setLong(4, itemObj.get("currency_amount").getAsLong());
                            ps.setString(5, itemObj.get("currency_group").isJsonNull() ? null : itemObj.get("currency_group").getAsString());
                            ps.setBoolean(6, itemObj.get("is_claimed").getAsBoolean());
                            ps.setTimestamp(7, java.sql.Timestamp.valueOf(itemObj.get("created_at").getAsString()));
                            ps.addBatch();
                        }
                        ps.executeBatch();
                    }
                }
                connection.commit();
            } catch (Exception e) {
                // Undo every delete and insert made so far, then rethrow so the outer catch builds
                // the error message.
                connection.rollback();
                throw e;
            } finally {
                // Runs on success and failure alike, so later callers of the shared connection are
                // back on auto-commit.
                connection.setAutoCommit(true);
            }
            return "SUCCESS";
        } catch (Exception e) {
            e.printStackTrace();
            return "Error reading/applying backup: " + e.getMessage();
        }
    }

    /**
     * Returns item registry id -> currency group -> average unit price. It blends completed
     * transactions with active auctions that have at least one bid. If one query fails, it is
     * logged and the other still contributes.
     */
    public static java.util.Map<String, java.util.Map<String, Double>> getAveragePrices() {
        java.util.Map<String, java.util.Map<String, Double>> map = new java.util.HashMap<>();
        if (!isReady()) return map;

        // Running totals per item and currency, used to compute the average unit price
        class PriceStats {
            double totalCost = 0;
            long totalQty = 0;
        }

        java.util.Map<String, java.util.Map<String, PriceStats>> statsMap = new java.util.HashMap<>();

        String query = "SELECT item_snbt, price, currency_group, quantity_sold FROM transactions";
        try (java.sql.Statement stmt = connection.createStatement();
             java.sql.ResultSet rs = stmt.executeQuery(query)) {
            while (rs.next()) {
                String snbt = rs.getString("item_snbt");
                if (snbt == null || snbt.isEmpty()) continue;

                // Rows whose SNBT does not parse to a non-empty stack are skipped rather than
                // failing the whole average.
                class_1799 stack = snbtToItem(snbt);
                if (stack.method_7960()) continue;

                // Keyed by registry id only, so stacks that differ only in NBT share one average.
                String itemId = class_7923.field_41178.method_10221(stack.method_7909()).toString();
                long price = rs.getLong("price");
                String currency = rs.getString("currency_group");
                int qty = rs.getInt("quantity_sold");

                // Rows with no quantity are skipped, so every PriceStats that gets created has
                // totalQty above zero.
                if (qty <= 0) continue;

                statsMap.computeIfAbsent(itemId, k -> new java.util.HashMap<>())
                        .computeIfAbsent(currency, k -> new PriceStats());

                PriceStats stats = statsMap.get(itemId).get(currency);
                // The transaction price is per unit. For example, price 50 with 4 sold adds 200 to
                // cost and 4 to quantity.
                stats.totalCost += (double) price * qty;
                stats.totalQty += qty;
            }
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }

        String queryAuctions = "SELECT item_snbt, current_bid, currency_group, quantity FROM auctions WHERE status = 'ACTIVE' AND current_bidder_uuid IS NOT NULL";
        try (java.sql.Statement stmt = connection.createStatement();
             java.sql.ResultSet rs = stmt.executeQuery(queryAuctions)) {
            while (rs.next()) {
                String snbt = rs.getString("item_snbt");
                if (snbt == null || snbt.isEmpty()) continue;

                class_1799 stack = snbtToItem(snbt);
                if (stack.method_7960()) continue;

                String itemId = class_7923.field_41178.method_10221(stack.method_7909()).toString();
                long currentBid = rs.getLong("current_bid");
                String currency = rs.getString("currency_group");
                int qty = rs.getInt("quantity");

                // Auctions without a positive bid would drag the average toward zero, so they are
                // left out.
                if (qty <= 0 || currentBid <= 0) continue;

                statsMap.computeIfAbsent(itemId, k -> new java.util.HashMap<>())
                        .computeIfAbsent(currency, k -> new PriceStats());

                PriceStats stats = statsMap.get(itemId).get(currency);
                // The bid counts once for the whole lot while the quantity adds every unit. For
                // example, a bid of 300 on 3 items adds 300 and 3, which works out to 100 each.
                stats.totalCost += (double) currentBid;
                stats.totalQty += qty;
            }
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }

        for (java.util.Map.Entry<String, java.util.Map<String, PriceStats>> entry : statsMap.entrySet()) {
            String itemId = entry.getKey();
            java.util.Map<String, Double> innerMap = new java.util.HashMap<>();
            for (java.util.Map.Entry<String, PriceStats> innerEntry : entry.getValue().entrySet()) {
                PriceStats stats = innerEntry.getValue();
                if (stats.totalQty > 0) {
                    innerMap.put(innerEntry.getKey(), stats.totalCost / stats.totalQty);
                }
            }
            map.put(itemId, innerMap);
        }
        return map;
    }

    /**
     * A buyout price of 0 means no buyout.
     */
    public static boolean createAuction(String id, UUID sellerUuid, boolean anonymous, class_1799 stack, int quantity, long startPrice, String currencyGroup, int durationHours, int tabIndex, int slotIndex) {
        return createAuction(id, sellerUuid, anonymous, stack, quantity, startPrice, 0, currencyGroup, durationHours, tabIndex, slotIndex);
    }

    public static boolean createAuction(String id, UUID sellerUuid, boolean anonymous, class_1799 stack, int quantity, long startPrice, long buyoutPrice, String currencyGroup, int durationHours, int tabIndex, int slotIndex) {
        if (!isReady()) return false;
        // Buyout is forced to 0 when the config disallows it, and negative values are clamped to
        // 0.
        long effectiveBuyout = com.rpgwarehouse.storage.config.ModConfig.get().allowAuctionBuyout ? Math.max(0, buyoutPrice) : 0;
        java.sql.Timestamp startTime = new java.sql.Timestamp(System.currentTimeMillis());
        // The 3600L literal widens the product to long, so large hour counts cannot overflow int.
        // For example, 48 h gives 172,800,000 ms.
        java.sql.Timestamp endTime = new java.sql.Timestamp(System.currentTimeMillis() + (durationHours * 3600L * 1000L));

        // New auctions always start ACTIVE with bid 0 and no bidder. The price averaging and the
        // bid lookups rely on that.
        String query = "INSERT INTO auctions (id, seller_uuid, anonymous, item_snbt, quantity, start_price, buyout_price, currency_group, current_bid, current_bidder_uuid, start_time, end_time, status, tab_index, slot_index) VALUES (?, ?, ?, ?, ?, ?, ?, ?, 0, NULL, ?, ?, 'ACTIVE', ?, ?)";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, id);
            ps.setString(2, sellerUuid.toString());
            ps.setBoolean(3, anonymous);
            ps.setString(4, itemToSnbt(stack));
            ps.setInt(5, quantity);
            ps.setLong(6, startPrice);
            ps.setLong(7, effectiveBuyout);
            ps.setString(8, currencyGroup);
            ps.setTimestamp(9, startTime);
            ps.setTimestamp(10, endTime);
            ps.setInt(11, tabIndex);
            ps.setInt(12, slotIndex);
            ps.executeUpdate();
            // The audit entry is written only after the insert succeeds. It names the item by
            // registry id, not its display name.
            String sellerName = resolvePlayerName(sellerUuid);
            String itemName = class_7923.field_41178.method_10221(stack.method_7909()).toString();
            String action = String.format("Auction Created: %s auctioned %d x %s with starting price %d %s (Buyout: %d, ID: %s)",
                    sellerName, quantity, itemName, startPrice, currencyGroup, effectiveBuyout, id);
            logAudit(sellerName, action);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns ACTIVE auctions, optionally filtered by category and sorted.
     */
    public static List<AuctionListing> getActiveAuctions(String search, String category, String sortBy, boolean ascending) {
        List<AuctionListing> list = new ArrayList<>();
        if (!isReady()) return list;

        StringBuilder sb = new StringBuilder("SELECT id, seller_uuid, anonymous, item_snbt, quantity, start_price, buyout_price, currency_group, current_bid, current_bidder_uuid, start_time, end_time, status, tab_index, slot_index FROM auctions WHERE status = 'ACTIVE'");

        try (PreparedStatement ps = connection.prepareStatement(sb.toString())) {
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    String bidderStr = rs.getString("current_bidder_uuid");
                    UUID bidder = bidderStr == null ? null : UUID.fromString(bidderStr);

                    AuctionListing al = new AuctionListing(
                            rs.getString("id"),
                            UUID.fromString(rs.getString("seller_uuid")),
                            rs.getBoolean("anonymous"),
                            rs.getString("item_snbt"),
                            rs.getInt("quantity"),
                            rs.getLong("start_price"),
                            rs.getString("currency_group"),
                            rs.getLong("current_bid"),
                            bidder,
                            rs.getTimestamp("start_time"),
                            rs.getTimestamp("end_time"),
                            rs.getString("status"),
                            rs.getInt("tab_index"),
                            rs.getInt("slot_index")
                    );
                    al.buyoutPrice = rs.getLong("buyout_price");
                    // The real sellerUuid stays on the listing. Only the displayed name is masked.
                    al.sellerName = al.anonymous ? "Anonymous" : resolvePlayerName(al.sellerUuid);

                    // The category is derived from the item stack, so this filter runs in Java
                    // after the query. Null, empty or "All" keeps every row.
                    if (category != null && !category.isEmpty() && !category.equalsIgnoreCase("All")) {
                        if (!getItemCategory(al.getItemStack())
                                .equalsIgnoreCase(category)) continue;
                    }
                    list.add(al);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (sortBy != null && !sortBy.isEmpty()) {
            if (sortBy.equalsIgnoreCase("price")) {
                list.sort((a, b) -> {
                    // An auction with no bid yet is ranked by its start price.
                    long priceA = a.currentBid > 0 ? a.currentBid : a.startPrice;
                    long priceB = b.currentBid > 0 ? b.currentBid : b.startPrice;
                    return ascending ? Long.compare(priceA, priceB) : Long.compare(priceB, priceA);
                });
            } else if (sortBy.equalsIgnoreCase("time")) {
                list.sort((a, b) -> ascending ? a.endTime.compareTo(b.endTime) : b.endTime.compareTo(a.endTime));
            } else {
                // Any sortBy other than "price" or "time" falls back to start time.
                list.sort((a, b) -> ascending ? a.startTime.compareTo(b.startTime) : b.startTime.compareTo(a.startTime));
            }
        } else {
            // Without a sortBy, results are newest first and ascending is ignored.
            list.sort((a, b) -> b.startTime.compareTo(a.startTime));
        }

        return list;
    }

    public static List<AuctionListing> getPlayerAuctions(UUID sellerUuid) {
        List<AuctionListing> list = new ArrayList<>();
        if (!isReady()) return list;
        // Only the seller's ACTIVE auctions, newest first.
        String query = "SELECT id, seller_uuid, anonymous, item_snbt, quantity, start_price, buyout_price, currency_group, current_bid, current_bidder_uuid, start_time, end_time, status, tab_index, slot_index FROM auctions WHERE seller_uuid = ? AND status = 'ACTIVE' ORDER BY start_time DESC";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, sellerUuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    String bidderStr = rs.getString("current_bidder_uuid");
                    UUID bidder = bidderStr == null ? null : UUID.fromString(bidderStr);
                    AuctionListing al = new AuctionListing(
                            rs.getString("id"), UUID.fromString(rs.getString("seller_uuid")), rs.getBoolean("anonymous"),
                            rs.getString("item_snbt"), rs.getInt("quantity"), rs.getLong("start_price"),
                            rs.getString("currency_group"), rs.getLong("current_bid"),
                            bidder, rs.getTimestamp("start_time"),
                            rs.getTimestamp("end_time"), rs.getString("status"),
                            rs.getInt("tab_index"), rs.getInt("slot_index")
                    );
                    al.buyoutPrice = rs.getLong("buyout_price");
                    al.sellerName = al.anonymous ? "Anonymous" : resolvePlayerName(al.sellerUuid);
                    list.add(al);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static List<AuctionListing> getPlayerActiveBids(UUID bidderUuid) {
        List<AuctionListing> list = new ArrayList<>();
        if (!isReady()) return list;

        // The join yields one row per bid, so DISTINCT keeps each auction once. Auctions where the
        // player has since been outbid are included. The soonest to end come first.
        String query = "SELECT DISTINCT a.id, a.seller_uuid, a.anonymous, a.item_snbt, a.quantity, a.start_price, a.buyout_price, a.currency_group, a.current_bid, a.current_bidder_uuid, a.start_time, a.end_time, a.status, a.tab_index, a.slot_index FROM auctions a JOIN auction_bids b ON a.id = b.auction_id WHERE b.bidder_uuid = ? AND a.status = 'ACTIVE' ORDER BY a.end_time ASC";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, bidderUuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    String bidderStr = rs.getString("current_bidder_uuid");
                    UUID bidder = bidderStr == null ? null : UUID.fromString(bidderStr);
                    AuctionListing al = new AuctionListing(
                            rs.getString("id"), UUID.fromString(rs.getString("seller_uuid")), rs.getBoolean("anonymous"),
                            rs.getString("item_snbt"), rs.getInt("quantity"), rs.getLong("start_price"),
                            rs.getString("currency_group"), rs.getLong("current_bid"),
                            bidder, rs.getTimestamp("start_time"),
                            rs.getTimestamp("end_time"), rs.getString("status"),
                            rs.getInt("tab_index"), rs.getInt("slot_index")
                    );
                    al.buyoutPrice = rs.getLong("buyout_price");
                    al.sellerName = al.anonymous ? "Anonymous" : resolvePlayerName(al.sellerUuid);
                    list.add(al);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }
}
