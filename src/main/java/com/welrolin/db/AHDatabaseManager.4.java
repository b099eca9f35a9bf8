package com.welrolin.db;
import com.welrolin.WelroLinMod;
import com.welrolin.network.AHPackets;
import com.rpgwarehouse.storage.RPGWarehouseMod;
import com.rpgwarehouse.storage.api.IWarehouseAPI;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2522;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5455;
import net.minecraft.class_7923;

/**
 * Static holder for the shared database connection and file. Public methods check isReady() before
 * querying, while the private helpers assume the caller already did.
 */
public class AHDatabaseManager {
    private static Connection connection;
    private static File dbFile;
    /**
     * soldQty is the new absolute sold count, not an increment. The row is overwritten with it.
     */
    private static void updateListingProgress(String listingId, int soldQty) {
        try {
            String updateQuery = "UPDATE listings SET sold_quantity = ? WHERE id = ?";
            try (PreparedStatement ps = connection.prepareStatement(updateQuery)) {
                ps.setInt(1, soldQty);
                ps.setString(2, listingId);
                ps.executeUpdate();
            }

            // Try to refill the listing after the sale
            tryRefillListing(listingId);

            String checkQuery = "SELECT quantity, sold_quantity, seller_uuid, tab_index, slot_index FROM listings WHERE id = ?";
            int total = 0;
            int finalSold = 0;
            UUID sellerUuid = null;
            int tabIndex = 0;
            int slotIndex = 0;
            try (PreparedStatement ps = connection.prepareStatement(checkQuery)) {
                ps.setString(1, listingId);
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        total = rs.getInt("quantity");
                        finalSold = rs.getInt("sold_quantity");
                        sellerUuid = UUID.fromString(rs.getString("seller_uuid"));
                        tabIndex = rs.getInt("tab_index");
                        slotIndex = rs.getInt("slot_index");
                    }
                }
            }

            // With quantity 10 and sold 10 this gives SOLD, and with sold 7 it gives ACTIVE.
            // ACTIVE is written back too, so a refilled listing returns to ACTIVE.
            String status = (finalSold >= total) ? "SOLD" : "ACTIVE";
            String updateStatusQuery = "UPDATE listings SET status = ? WHERE id = ?";
            try (PreparedStatement ps = connection.prepareStatement(updateStatusQuery)) {
                ps.setString(1, status);
                ps.setString(2, listingId);
                ps.executeUpdate();
            }

            // The seller's warehouse slot stays locked while any part of the listing is unsold. It
            // is unlocked only on sell-out.
            if (status.equals("SOLD")) {
                // Unlock the seller's warehouse slot once the listing is sold out
                IWarehouseAPI whApi = RPGWarehouseMod.getAPI();
                whApi.unlockSlot(sellerUuid, tabIndex, slotIndex);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * filledQty is the absolute filled count. The status becomes FILLED once it reaches totalQty.
     */
    private static void updateBuyOrderProgress(String buyOrderId, int filledQty, int totalQty) {
        String query = "UPDATE buy_orders SET filled_quantity = ?, status = ? WHERE id = ?";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setInt(1, filledQty);
            ps.setString(2, (filledQty >= totalQty) ? "FILLED" : "ACTIVE");
            ps.setString(3, buyOrderId);
            ps.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * price is per item, and the audit line shows the total. For example, price 25 and qty 4 logs
     * 100. The audit line is only written if the insert succeeds.
     */
    private static void recordTransaction(String listingId, UUID buyerUuid, UUID sellerUuid, class_1799 stack, long price, String currencyGroup, int qty) {
        String query = "INSERT INTO transactions (listing_id, buyer_uuid, seller_uuid, item_snbt, price, currency_group, quantity_sold) VALUES (?, ?, ?, ?, ?, ?, ?)";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, listingId);
            ps.setString(2, buyerUuid == null ? null : buyerUuid.toString());
            ps.setString(3, sellerUuid == null ? null : sellerUuid.toString());
            ps.setString(4, itemToSnbt(stack));
            ps.setLong(5, price);
            ps.setString(6, currencyGroup);
            ps.setInt(7, qty);
            ps.executeUpdate();

            // Write the trade to the audit log
            String buyerName = resolvePlayerName(buyerUuid);
            String sellerName = resolvePlayerName(sellerUuid);
            String itemName = class_7923.field_41178.method_10221(stack.method_7909()).toString();
            String logMsg = "Trade: " + buyerName + " bought " + qty + " x " + itemName + " from " + sellerName + " for " + (price * qty) + " " + currencyGroup + " (Listing ID: " + (listingId == null ? "N/A" : listingId) + ")";
            logAudit("AHSystem", logMsg);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static boolean addServerOrder(String itemId, String type, long price, String currencyGroup, String adminName) {
        if (!isReady()) return false;
        String id = generateUniqueId("AS");
        String query = "INSERT INTO server_orders (id, item_id, type, price, currency_group, created_by_admin) VALUES (?, ?, ?, ?, ?, ?)";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, id);
            ps.setString(2, itemId);
            // The type is upper-cased here and in removeServerOrder, so the two always compare the
            // same form.
            ps.setString(3, type.toUpperCase());
            ps.setLong(4, price);
            ps.setString(5, currencyGroup);
            ps.setString(6, adminName);
            ps.executeUpdate();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean removeServerOrder(String itemId, String type) {
        if (!isReady()) return false;
        // This is a soft delete. Every active order for this item and type is deactivated, and
        // false means none matched.
        String query = "UPDATE server_orders SET status = 'INACTIVE' WHERE item_id = ? AND type = ?";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, itemId);
            ps.setString(2, type.toUpperCase());
            int affected = ps.executeUpdate();
            return affected > 0;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * An empty stack or no running server gives "". snbtToItem turns "" back into the empty stack,
     * so the round trip holds.
     */
    public static String itemToSnbt(class_1799 stack) {
        if (stack.method_7960()) return "";
        if (RPGWarehouseMod.currentServer == null) return "";
        // The registry lookup is needed to encode the item's components.
        class_5455.class_6890 registries = RPGWarehouseMod.currentServer.method_30611();
        return stack.method_57358(registries).toString();
    }

    public static boolean backupCompleteDatabase(String serverTime) {
        try {
            File backupFolder = new File("RPG Auction House Backups");
            if (!backupFolder.exists()) {
                backupFolder.mkdirs();
            }
            File backupFile = new File(backupFolder, "Player-AH-Backup-complete-" + serverTime + ".db");
            // There is nothing to copy until the database file has been set and exists.
            if (dbFile == null || !dbFile.exists()) {
                return false;
            }
            // Files.copy is called without REPLACE_EXISTING, so a second backup with the same
            // serverTime fails and returns false. The folder is created relative to the working
            // directory.
            Files.copy(dbFile.toPath(), backupFile.toPath());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static class_1799 snbtToItem(String snbt) {
        // Every failure, including a parse error, gives the empty stack instead of throwing.
        if (snbt == null || snbt.isEmpty()) return class_1799.field_8037;
        if (RPGWarehouseMod.currentServer == null) return class_1799.field_8037;
        try {
            class_2487 tag = class_2522.method_10718(snbt);
            class_5455.class_6890 registries = RPGWarehouseMod.currentServer.method_30611();
            return class_1799.method_57360(registries, tag).orElse(class_1799.field_8037);
        } catch (Exception e) {
            System.err.println("[RPG Auction House] Failed to parse item SNBT: " + e.getMessage());
            return class_1799.field_8037;
        }
    }

    public static void logAudit(String adminName, String action) {
        // The file log is written before the readiness check, so entries are kept even when the
        // database is not open.
        writeLogToFile(adminName, action);
        if (!isReady()) return;
        String query = "INSERT INTO ah_audit_logs (admin_name, action) VALUES (?, ?)";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, adminName);
            ps.setString(2, action);
            ps.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static List<String> getAuditLogs(int page, int pageSize) {
        List<String> logs = new ArrayList<>();
        if (!isReady()) return logs;
        // Pages are 1-based. Page 1 with size 10 gives offset 0, and page 3 gives offset 20.
        int offset = (page - 1) * pageSize;
        String query = "SELECT admin_name, action, timestamp FROM ah_audit_logs ORDER BY timestamp DESC LIMIT ? OFFSET ?";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setInt(1, pageSize);
            ps.setInt(2, offset);
            try (ResultSet rs = ps.executeQuery()) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                while (rs.next()) {
                    String admin = rs.getString("admin_name");
                    String action = rs.getString("action");
                    Timestamp ts = rs.getTimestamp("timestamp");
                    logs.add(String.format("[%s] Admin %s: %s", sdf.format(new Date(ts.getTime())), admin, action));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return logs;
    }

    public static List<String> getPlayerAuditLogs(String playerName, int page, int pageSize) {
        List<String> logs = new ArrayList<>();
        if (!isReady()) return logs;
        int offset = (page - 1) * pageSize;
        // This matches rows whose action mentions the name anywhere, or whose admin name equals
        // it, ignoring case both ways.
        String query = "SELECT admin_name, action, timestamp FROM ah_audit_logs WHERE LOWER(action) LIKE ? OR LOWER(admin_name) = ? ORDER BY timestamp DESC LIMIT ? OFFSET ?";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, "%" + playerName.toLowerCase() + "%");
            ps.setString(2, playerName.toLowerCase());
            ps.setInt(3, pageSize);
            ps.setInt(4, offset);
            try (ResultSet rs = ps.executeQuery()) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                while (rs.next()) {
                    String admin = rs.getString("admin_name");
                    String action = rs.getString("action");
                    Timestamp ts = rs.getTimestamp("timestamp");
                    logs.add(String.format("[%s] Admin %s: %s", sdf.format(new Date(ts.getTime())), admin, action));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return logs;
    }

    public static boolean createCategory(String name) {
        if (!isReady()) return false;
        String query = "INSERT INTO categories (name) VALUES (?)";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, name);
            ps.executeUpdate();
            return true;
        } catch (SQLException e) {
            // Every failure, including constraint violations, returns false silently with no stack
            // trace.
            return false;
        }
    }

    public static boolean deleteCategory(String name) {
        if (!isReady()) return false;
        String query = "DELETE FROM categories WHERE name = ?";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, name);
            int affected = ps.executeUpdate();
            boolean deleted = affected > 0;
            if (deleted) {
                // The cache is only reloaded when a row was actually removed.
                reloadCategoryCache();
            }
            return deleted;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean assignCategory(String itemId, String categoryName) {
        if (!isReady()) return false;
        try {
            // -1 marks "not found", because it is a value the id column is not expected to hold.
            int categoryId = -1;
            String queryCat = "SELECT id FROM categories WHERE name = ?";
            try (PreparedStatement ps = connection.prepareStatement(queryCat)) {
                ps.setString(1, categoryName);
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        categoryId = rs.getInt("id");
                    }
                }
            }

            if (categoryId == -1) {
                // The result of createCategory is ignored. The second lookup decides, and if it
                // still finds no row the method returns false.
                createCategory(categoryName);
                // Get created id
                try (PreparedStatement ps = connection.prepareStatement(queryCat)) {
                    ps.setString(1, categoryName);
                    try (ResultSet rs = ps.executeQuery()) {
                        if (rs.next()) {
                            categoryId = rs.getInt("id");
                        }
                    }
                }
            }

            if (categoryId == -1) return false;

            // This upsert keeps one category per item, and reassigning replaces the old one. It
            // relies on item_id being unique in category_assignments.
            String merge = "INSERT INTO category_assignments (item_id, category_id) VALUES (?, ?) ON CONFLICT(item_id) DO UPDATE SET category_id = excluded.category_id";
            try (PreparedStatement ps = connection.prepareStatement(merge)) {
                ps.setString(1, itemId);
                ps.setInt(2, categoryId);
                ps.executeUpdate();
            }

            reloadCategoryCache();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static List<String> getCategories() {
        List<String> list = new ArrayList<>();
        if (!isReady()) return list;
        // Names are returned in alphabetical order.
        String query = "SELECT name FROM categories ORDER BY name ASC";
        try (Statement stmt = connection.createStatement();
             ResultSet rs = stmt.executeQuery(query)) {
            while (rs.next()) {
                list.add(rs.getString("name"));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static List<String> getServerOrdersList() {
        List<String> list = new ArrayList<>();
        if (!isReady()) return list;
        // Only ACTIVE orders are listed. Rows marked INACTIVE by removeServerOrder stay in the
        // table.
        String query = "SELECT id, item_id, type, price, currency_group, created_by_admin FROM server_orders WHERE status = 'ACTIVE'";
        try (Statement stmt = connection.createStatement();
             ResultSet rs = stmt.executeQuery(query)) {
            while (rs.next()) {
                list.add(String.format("ID: %s | Item: %s | Type: %s | Price: %d %s | Admin: %s",
                        rs.getString("id"),
                        rs.getString("item_id"),
                        rs.getString("type"),
                        rs.getLong("price"),
                        rs.getString("currency_group"),
                        rs.getString("created_by_admin")));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static List<String> getActiveServerOrderItems() {
        List<String> list = new ArrayList<>();
        if (!isReady()) return list;
        String query = "SELECT DISTINCT item_id FROM server_orders WHERE status = 'ACTIVE'";
        try (Statement stmt = connection.createStatement();
             ResultSet rs = stmt.executeQuery(query)) {
            while (rs.next()) {
                list.add(rs.getString("item_id"));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static boolean fulfillBuyOrder(class_3222 player, String orderId, boolean isServerOrder, int tabIndex, int slotIndex, boolean isFromInventory, int requestedQty) {
        if (!isReady()) return false;
        IWarehouseAPI whApi = RPGWarehouseMod.getAPI();
        
        // Inventory slots are bounds-checked here. For warehouse slots only a negative tab is
        // rejected, and upper bounds are left to the warehouse API.
        if (slotIndex < 0) return false;
        if (isFromInventory) {
            if (slotIndex >= player.method_31548().method_5439()) return false;
        } else if (tabIndex < 0) {
            return false;
        }

        // Retrieve item being sold from inventory or warehouse
        class_1799 stack;
        if (isFromInventory) {
            stack = player.method_31548().method_5438(slotIndex);
        } else {
            stack = whApi.getItemInSlot(player.method_5667(), tabIndex, slotIndex);
        }
        if (stack.method_7960()) return false;

        // Prevent fulfilling if the slot is locked in the warehouse
        if (!isFromInventory && whApi.isSlotLocked(player.method_5667(), tabIndex, slotIndex)) {
            return false;
        }

        String registryId = class_7923.field_41178.method_10221(stack.method_7909()).toString();

        // Query order details
        UUID buyerUuid = null;
        long priceEach = 0L;
        String currencyGroup = "";
        int qtyToFulfill = 0;

        if (isServerOrder) {
            String query = "SELECT item_id, price, currency_group FROM server_orders WHERE id = ? AND type = 'BUY' AND status = 'ACTIVE'";
            try (PreparedStatement ps = connection.prepareStatement(query)) {
                ps.setString(1, orderId);
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        String orderItemId = rs.getString("item_id");
                        // Items are matched by registry id only. Two stacks of the same item with
                        // different components both match.
                        if (!orderItemId.equals(registryId)) {
                            player.method_43496(class_2561.method_43471("welrolin.msg.item_mismatch_server"));
                            return false;
                        }
                        priceEach = rs.getLong("price");
                        currencyGroup = rs.getString("currency_group");
                        // Server orders have no quantity limit, so only the stack size and the
                        // request cap the sale. A non-positive request fails here without a
                        // message to the player.
                        qtyToFulfill = Math.min(stack.method_7947(), requestedQty);
                        if (qtyToFulfill <= 0) {
                            return false;
                        }
                    } else {
                        player.method_43496(class_2561.method_43471("welrolin.msg.server_order_inactive"));
                        return false;
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            String query = "SELECT buyer_uuid, item_id, quantity, filled_quantity, price_each, currency_group FROM buy_orders WHERE id = ? AND status = 'ACTIVE'";
            try (PreparedStatement ps = connection.prepareStatement(query)) {
                ps.setString(1, orderId);
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        String orderItemId = rs.getString("item_id");
                        if (!orderItemId.equals(registryId)) {
                            player.method_43496(class_2561.method_43471("welrolin.msg.item_mismatch_buy"));
                            return false;
                        }
                        buyerUuid = UUID.fromString(rs.getString("buyer_uuid"));
                        priceEach = rs.getLong("price_each");
                        currencyGroup = rs.getString("currency_group");
                        int quantity = rs.getInt("quantity");
                        int filledQuantity = rs.getInt("filled_quantity");
                        int remaining = quantity - filledQuantity;
                        // The amount is capped by the stack, by what the order still wants and by
                        // the request. For example, a stack of 64, 10 remaining and 20 requested
                        // gives 10.
                        qtyToFulfill = Math.min(Math.min(stack.method_7947(), remaining), requestedQty);
                        if (qtyToFulfill <= 0) {
                            player.method_43496(class_2561.method_43471("welrolin.msg.buy_order_filled_invalid"));
                            return false;
                        }
                    } else {
                        player.method_43496(class_2561.method_43471("welrolin.msg.buy_order_inactive"));
                        return false;
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
                return false;
            }
        }

        // Compute the seller's payout
        long sellerPayout = qtyToFulfill * priceEach;

        // Remove the sold quantity from the seller's inventory or warehouse slot
        if (isFromInventory) {
            // The shrink works on a copy, so `stack` keeps its original count and name for the
            // messages, the transaction record and the buyer's delivery copy below.
            class_1799 copy = stack.method_7972();
            copy.method_7934(qtyToFulfill);
            // An emptied slot is set to the empty stack rather than a zero-count copy.
            player.method_31548().method_5447(slotIndex, copy.method_7960() ? class_1799.field_8037 : copy);
            // This pushes the changed inventory slot to the client's open screen.
            player.field_7512.method_7623();
        } else {
            class_1799 copy = stack.method_7972();
            copy.method_7934(qtyToFulfill);
            whApi.setItemInSlot(player.method_5667(), tabIndex, slotIndex, copy);
        }
        // Send a notification to the Seller's Inbox to collect the payout currency
        addInboxMessage(player.method_5667(),
                "Sold " + stack.method_7964().getString() + " x" + qtyToFulfill + " for " + sellerPayout + " " + currencyGroup + ".",
                class_1799.field_8037,
                sellerPayout,
                currencyGroup);

        if (isServerOrder) {
            // Automatic trade audit log output
            recordTransaction(null, null, player.method_5667(), stack, priceEach, currencyGroup, qtyToFulfill);
            player.method_43496(class_2561.method_43469("welrolin.msg.sold_server_success", qtyToFulfill, stack.method_7964()));
            AHPackets.sendToast(player, 
                class_2561.method_43471("welrolin.toast.listing_sold_title"),
                class_2561.method_43469("welrolin.toast.listing_sold_server_desc", stack.method_7964(), qtyToFulfill),
                stack);
            player.method_17356(class_3417.field_14627, class_3419.field_15248, 1.0f, 1.0f);
        } else {
            // Buyer receives the delivered items through the inbox
            class_1799 deliveryStack = stack.method_7972();
            deliveryStack.method_7939(qtyToFulfill);
            // The buyer gets the items through the inbox whether or not they are online. The toast
            // further down is only an extra for online buyers.
            addInboxMessage(buyerUuid,
                    "Buy order " + orderId + " filled: Received " + stack.method_7964().getString() + " x" + qtyToFulfill + ".",
                    deliveryStack,
                    0L,
                    null);

            // Update database fill progress and order status directly
            try {
                String selectQuery = "SELECT quantity, filled_quantity FROM buy_orders WHERE id = ?";
                int total = 0;
                int filled = 0;
                try (PreparedStatement ps = connection.prepareStatement(selectQuery)) {
                    ps.setString(1, orderId);
                    try (ResultSet rs = ps.executeQuery()) {
                        if (rs.next()) {
                            total = rs.getInt("quantity");
                            filled = rs.getInt("filled_quantity");
                        }
                    }
                }
                // The fill count is read back and incremented here, rather than reusing the values
                // read during validation. For example, filled 4 plus 6 delivered gives 10, which
                // is FILLED when quantity is 10.
                int newFilled = filled + qtyToFulfill;
                String status = (newFilled >= total) ? "FILLED" : "ACTIVE";
                String updateQuery = "UPDATE buy_orders SET filled_quantity = ?, status = ? WHERE id = ?";
                try (PreparedStatement ps = connection.prepareStatement(updateQuery)) {
                    ps.setInt(1, newFilled);
                    ps.setString(2, status);
                    ps.setString(3, orderId);
                    ps.executeUpdate();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
                // Automatic trade audit log output
                recordTransaction(null, buyerUuid, player.method_5667(), stack, priceEach, currencyGroup, qtyToFulfill);
                player.method_43496(class_2561.method_43469("welrolin.msg.sold_player_success", qtyToFulfill, stack.method_7964()));
                AHPackets.sendToast(player, 
                class_2561.method_43471("welrolin.toast.listing_sold_title"),
                class_2561.method_43469("welrolin.toast.listing_sold_player_desc", stack.method_7964(), qtyToFulfill),
                stack);
                player.method_17356(class_3417.field_14627, class_3419.field_15248, 1.0f, 1.0f);

                // Fire real-time notification to Buyer if they are online
                if (WelroLinMod.currentServer != null) {
                    // This looks up the buyer only among players currently online, so an offline
                    // buyer gets no toast.
                    class_3222 buyerPlayer = WelroLinMod.currentServer.method_3760().method_14602(buyerUuid);
                    if (buyerPlayer != null) {
                        AHPackets.sendToast(buyerPlayer,
                                class_2561.method_43471("welrolin.toast.purchased_item_title"),
                                class_2561.method_43469("welrolin.toast.purchased_item_desc", stack.method_7964(), qtyToFulfill),
                                deliveryStack);
                        buyerPlayer.method_17356(class_3417.field_14622.comp_349(), class_3419.field_15248, 1.0f, 1.0f);
                    }
                }
        }

        return true;
    }
}
