package com.welrolin.db;
import com.welrolin.WelroLinMod;
import com.welrolin.network.AHPackets;
import com.rpgwarehouse.storage.RPGWarehouseMod;
import com.rpgwarehouse.storage.api.IWarehouseAPI;
import com.rpgwarehouse.storage.db.DatabaseManager;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.UUID;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

/**
 * Matches auction listings against buy orders, and expires listings. Server orders are tried
 * first, then player orders. Money and items reach players only as inbox messages, and the
 * seller's warehouse slot is reduced by each quantity that leaves it.
 */
public class AHDatabaseManager {
    /**
     * Shared by every method here. Public entry points return early unless isReady() holds.
     */
    private static Connection connection;

    public static void checkExpiredListings() {
        if (!isReady()) return;
        String query = "SELECT id, seller_uuid, item_snbt, quantity, sold_quantity, price_each, currency_group, start_time, end_time, tab_index, slot_index FROM listings WHERE status = 'ACTIVE' AND end_time <= ?";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
            try (ResultSet rs = ps.executeQuery()) {
                IWarehouseAPI whApi = RPGWarehouseMod.getAPI();
                while (rs.next()) {
                    String id = rs.getString("id");
                    UUID sellerUuid = UUID.fromString(rs.getString("seller_uuid"));
                    String snbt = rs.getString("item_snbt");
                    int qty = rs.getInt("quantity");
                    int sold = rs.getInt("sold_quantity");
                    int remaining = qty - sold;
                    long priceEach = rs.getLong("price_each");
                    String currencyGroup = rs.getString("currency_group");
                    Timestamp startTime = rs.getTimestamp("start_time");
                    Timestamp endTime = rs.getTimestamp("end_time");
                    // Rounded hours between start and end, at least 1, and 24 when either time is
                    // missing. Example: 90 minutes gives 1.5, which rounds to 2. 20 minutes gives
                    // 0.33, which rounds to 0 and is raised to 1.
                    int durationHours = startTime != null && endTime != null ? Math.max(1, (int) Math.round((endTime.getTime() - startTime.getTime()) / 3600000.0)) : 24;
                    int tab = rs.getInt("tab_index");
                    int slot = rs.getInt("slot_index");

                    // Marked EXPIRED before anything else. Later runs select only ACTIVE rows, so
                    // this listing is not returned twice.
                    updateListingStatus(id, "EXPIRED");
                    DatabaseManager.unlockSlot(sellerUuid, tab, slot);

                    if (remaining > 0) {
                        class_1799 returnStack = snbtToItem(snbt);
                        returnStack.method_7939(remaining);
                        addInboxMessage(sellerUuid, "Your listing " + id + " (" + returnStack.method_7964().getString() + " x" + remaining + ") expired. Claim it here.", returnStack, 0L, null, priceEach, currencyGroup, durationHours, false);
                        // The unsold remainder now travels through the inbox, so the same amount
                        // is taken out of the warehouse slot. An empty slot is left as it is.
                        class_1799 currentWHItem = whApi.getItemInSlot(sellerUuid, tab, slot);
                        if (!currentWHItem.method_7960()) {
                            currentWHItem.method_7934(remaining);
                            DatabaseManager.setItemInSlot(sellerUuid, tab, slot, currentWHItem);
                        }
                        if (WelroLinMod.currentServer != null) {
                            class_3222 seller = WelroLinMod.currentServer.method_3760().method_14602(sellerUuid);
                            if (seller != null) {
                                AHPackets.sendToast(seller, class_2561.method_43470("§eListing Expired"), class_2561.method_43469("welrolin.toast.listing_expired_desc", returnStack.method_7964()), returnStack);
                            }
                        }
                    } else {
                        // Nothing is left to return, so the message carries an empty stack and
                        // zero payout.
                        addInboxMessage(sellerUuid, "Your listing " + id + " expired and was fully sold.", class_1799.field_8037, 0L, null);
                    }
                    // Runs once per expired row, so a seller with several expired listings is
                    // synced several times.
                    whApi.syncOpenMenusForPlayer(sellerUuid);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Outside the try, so open menus are refreshed even after an SQLException.
        AHPackets.refreshAllOpenAHMenus();
    }

    /**
     * Errors are printed and swallowed. Callers carry on whether or not the status changed.
     */
    private static void updateListingStatus(String id, String status) {
        String query = "UPDATE listings SET status = ? WHERE id = ?";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, status);
            ps.setString(2, id);
            ps.executeUpdate();
        } catch (SQLException e) { e.printStackTrace(); }
    }

    public static void matchListing(String listingId) {
        if (!isReady()) return;

        try {
            String queryListing = "SELECT seller_uuid, item_snbt, quantity, sold_quantity, price_each, currency_group, status, tab_index, slot_index FROM listings WHERE id = ? AND status = 'ACTIVE'";
            UUID sellerUuid; class_1799 sellStack; int totalQty, soldQty; long priceEach; String currencyGroup; int tabIndex, slotIndex;
            try (PreparedStatement ps = connection.prepareStatement(queryListing)) {
                ps.setString(1, listingId);
                try (ResultSet rs = ps.executeQuery()) {
                    // No ACTIVE listing with this id: nothing to match.
                    if (!rs.next()) return;
                    sellerUuid = UUID.fromString(rs.getString("seller_uuid"));
                    sellStack = snbtToItem(rs.getString("item_snbt"));
                    totalQty = rs.getInt("quantity"); soldQty = rs.getInt("sold_quantity");
                    priceEach = rs.getLong("price_each"); currencyGroup = rs.getString("currency_group");
                    tabIndex = rs.getInt("tab_index"); slotIndex = rs.getInt("slot_index");
                }
            }

            int remainingSell = totalQty - soldQty;
            // Also covers rows whose sold count has reached or passed the quantity.
            if (remainingSell <= 0) return;

            // 1. Server Buys
            String queryServer = "SELECT id, price, created_by_admin FROM server_orders WHERE item_id = ? AND type = 'BUY' AND price >= ? AND status = 'ACTIVE' ORDER BY price DESC";
            try (PreparedStatement psServer = connection.prepareStatement(queryServer)) {
                psServer.setString(1, class_7923.field_41178.method_10221(sellStack.method_7909()).toString());
                psServer.setLong(2, priceEach);
                try (ResultSet rsServer = psServer.executeQuery()) {
                    // Only the highest-priced server order is used. It takes the whole remainder
                    // at its own price and no server-side quantity is read. The query filters on
                    // item and price only, and the payout is credited in the listing's currency
                    // group.
                    if (rsServer.next()) {
                        long serverPrice = rsServer.getLong("price");
                        String serverId = rsServer.getString("id");
                        int matchQty = remainingSell;
                        // serverPrice is a long, so the product is computed in long. Example: 64 ×
                        // 30 = 1920.
                        long payout = matchQty * serverPrice;

                        addInboxMessage(sellerUuid, "Sold " + sellStack.method_7964().getString() + " x" + matchQty + " to Server Buy Order " + serverId + " for " + payout + " " + currencyGroup + ".", class_1799.field_8037, payout, currencyGroup);
                        if (WelroLinMod.currentServer != null) {
                            class_3222 seller = WelroLinMod.currentServer.method_3760().method_14602(sellerUuid);
                            if (seller != null) AHPackets.sendToast(seller, class_2561.method_43470("§aListing Sold"), class_2561.method_43469("welrolin.toast.listing_sold_server_desc", sellStack.method_7964(), matchQty), sellStack);
                        }
                        
                        IWarehouseAPI whApi = RPGWarehouseMod.getAPI();
                        class_1799 currentWHItem = whApi.getItemInSlot(sellerUuid, tabIndex, slotIndex);
                        if (!currentWHItem.method_7960()) {
                            currentWHItem.method_7934(matchQty);
                            DatabaseManager.setItemInSlot(sellerUuid, tabIndex, slotIndex, currentWHItem);
                        }
                        whApi.unlockSlot(sellerUuid, tabIndex, slotIndex);

                        recordTransaction(listingId, null, sellerUuid, sellStack, serverPrice, currencyGroup, matchQty);
                        // Writes totalQty as the sold count, so the listing counts as fully sold.
                        updateListingProgress(listingId, totalQty);
                        // Returns before the player buy-order pass and before the menu sync at the
                        // end.
                        return;
                    }
                }
            }

            // 2. Player Buy Orders
            String queryBuy = "SELECT id, buyer_uuid, quantity, filled_quantity, price_each FROM buy_orders WHERE item_id = ? AND currency_group = ? AND price_each >= ? AND status = 'ACTIVE' ORDER BY price_each DESC, created_at ASC";
            try (PreparedStatement psBuy = connection.prepareStatement(queryBuy)) {
                psBuy.setString(1, class_7923.field_41178.method_10221(sellStack.method_7909()).toString());
                psBuy.setString(2, currencyGroup);
                psBuy.setLong(3, priceEach);
                try (ResultSet rsBuy = psBuy.executeQuery()) {
                    IWarehouseAPI whApi = RPGWarehouseMod.getAPI();
                    // Stops when the listing is used up or the matching orders run out.
                    while (rsBuy.next() && remainingSell > 0) {
                        String buyOrderId = rsBuy.getString("id");
                        UUID buyerUuid = UUID.fromString(rsBuy.getString("buyer_uuid"));
                        int buyQty = rsBuy.getInt("quantity");
                        int filledQty = rsBuy.getInt("filled_quantity");
                        long buyPriceEach = rsBuy.getLong("price_each");

                        int remainingBuy = buyQty - filledQty;
                        int matchQty = Math.min(remainingSell, remainingBuy);
                        // The price is the midpoint of ask and bid, truncated by long division.
                        // Example: ask 10, bid 15 gives 12. For 4 items the seller gets 48 and the
                        // buyer is refunded 4 × 3 = 12.
                        long transactionPrice = (priceEach + buyPriceEach) / 2;
                        long sellerPayout = matchQty * transactionPrice;
                        // The refund is the bid minus the settled price, per item. It is zero when
                        // ask equals bid, or when the two differ by 1 and truncation leaves the
                        // bid.
                        long buyerRefund = matchQty * (buyPriceEach - transactionPrice);

                        class_1799 currentWHItem = whApi.getItemInSlot(sellerUuid, tabIndex, slotIndex);
                        if (!currentWHItem.method_7960()) {
                            currentWHItem.method_7934(matchQty);
                            DatabaseManager.setItemInSlot(sellerUuid, tabIndex, slotIndex, currentWHItem);
                        }

                        addInboxMessage(sellerUuid, "Sold " + sellStack.method_7964().getString() + " x" + matchQty + " to player for " + sellerPayout + " " + currencyGroup + ".", class_1799.field_8037, sellerPayout, currencyGroup);
                        
                        class_1799 deliveryStack = sellStack.method_7972();
                        deliveryStack.method_7939(matchQty);
                        addInboxMessage(buyerUuid, "Buy order " + buyOrderId + " filled: Received " + sellStack.method_7964().getString() + " x" + matchQty + ".", deliveryStack, 0L, null);
                        // No message is sent for a zero refund.
                        if (buyerRefund > 0) {
                            addInboxMessage(buyerUuid, "Buy order " + buyOrderId + " matched at a lower price. Refunded " + buyerRefund + " " + currencyGroup + ".", class_1799.field_8037, buyerRefund, currencyGroup);
                        }
                        
                        if (WelroLinMod.currentServer != null) {
                            class_3222 sellerPlayer = WelroLinMod.currentServer.method_3760().method_14602(sellerUuid);
                            if (sellerPlayer != null) {
                                AHPackets.sendToast(sellerPlayer, class_2561.method_43470("§aListing Sold"), class_2561.method_43469("welrolin.toast.listing_sold_desc", sellStack.method_7964(), matchQty, sellerPayout, currencyGroup), sellStack);
                            } else {
                                // An offline sale is recorded only when the seller is not online,
                                // or when no server is set.
                                DatabaseManager.recordOfflineSale(sellerUuid, "Auction House", sellStack.method_7964().getString(), matchQty, sellerPayout, currencyGroup);
                            }
                            class_3222 buyerPlayer = WelroLinMod.currentServer.method_3760().method_14602(buyerUuid);
                            if (buyerPlayer != null) {
                                AHPackets.sendToast(buyerPlayer, class_2561.method_43470("§aPurchased Item"), class_2561.method_43469("welrolin.toast.purchased_item_desc", sellStack.method_7964(), matchQty), deliveryStack);
                            }
                        } else {
                            DatabaseManager.recordOfflineSale(sellerUuid, "Auction House", sellStack.method_7964().getString(), matchQty, sellerPayout, currencyGroup);
                        }

                        // Takes the new absolute filled count, not the amount added.
                        updateBuyOrderProgress(buyOrderId, filledQty + matchQty, buyQty);
                        recordTransaction(listingId, buyerUuid, sellerUuid, sellStack, transactionPrice, currencyGroup, matchQty);

                        remainingSell -= matchQty;
                        // Carried forward for the single listing write after the loop.
                        soldQty += matchQty;
                    }
                }
            }
            // Written even when nothing matched, in which case it is the unchanged count read
            // earlier.
            updateListingProgress(listingId, soldQty);
            RPGWarehouseMod.getAPI().syncOpenMenusForPlayer(sellerUuid);
        } catch (SQLException e) { e.printStackTrace(); }
    }

    public static void matchBuyOrder(String buyOrderId) {
        if (!isReady()) return;
        try {
            String queryBuy = "SELECT buyer_uuid, item_id, quantity, filled_quantity, price_each, currency_group, status FROM buy_orders WHERE id = ? AND status = 'ACTIVE'";
            UUID buyerUuid; String itemId; int totalQty, filledQty; long priceEach; String currencyGroup;
            try (PreparedStatement ps = connection.prepareStatement(queryBuy)) {
                ps.setString(1, buyOrderId);
                try (ResultSet rs = ps.executeQuery()) {
                    // No ACTIVE buy order with this id: nothing to match.
                    if (!rs.next()) return;
                    buyerUuid = UUID.fromString(rs.getString("buyer_uuid"));
                    itemId = rs.getString("item_id");
                    totalQty = rs.getInt("quantity");
                    filledQty = rs.getInt("filled_quantity");
                    priceEach = rs.getLong("price_each");
                    currencyGroup = rs.getString("currency_group");
                }
            }

            int remainingBuy = totalQty - filledQty;
            if (remainingBuy <= 0) return;

            // 1. Server Sells
            String queryServer = "SELECT id, price, created_by_admin FROM server_orders WHERE item_id = ? AND type = 'SELL' AND price <= ? AND status = 'ACTIVE' ORDER BY price ASC";
            try (PreparedStatement psServer = connection.prepareStatement(queryServer)) {
                psServer.setString(1, itemId);
                psServer.setLong(2, priceEach);
                try (ResultSet rsServer = psServer.executeQuery()) {
                    // Only the cheapest server sell order is used, and it fills the whole
                    // remainder. The query filters on item and price only.
                    if (rsServer.next()) {
                        long serverPrice = rsServer.getLong("price");
                        String serverId = rsServer.getString("id");
                        int matchQty = remainingBuy;
                        // Example: bid 20, server price 15, 3 items gives a refund of 15.
                        long refund = matchQty * (priceEach - serverPrice);

                        // The delivered stack is built from the stored item id alone, not from a
                        // listing's serialized item.
                        class_1799 item = class_7923.field_41178.method_10223(class_2960.method_60654(itemId)).method_7854();
                        item.method_7939(matchQty);
                        
                        addInboxMessage(buyerUuid, "Buy order " + buyOrderId + " filled: Bought " + item.method_7964().getString() + " x" + matchQty + " from Server Sell Order " + serverId + ".", item, 0L, null);
                        if (refund > 0) addInboxMessage(buyerUuid, "Buy order " + buyOrderId + " matched at server ceiling. Refunded " + refund + " " + currencyGroup + ".", class_1799.field_8037, refund, currencyGroup);
                        
                        if (WelroLinMod.currentServer != null) {
                            class_3222 buyerPlayer = WelroLinMod.currentServer.method_3760().method_14602(buyerUuid);
                            if (buyerPlayer != null) AHPackets.sendToast(buyerPlayer, class_2561.method_43470("§aBuy Order Filled"), class_2561.method_43469("welrolin.toast.buy_order_filled_server_desc", item.method_7964(), matchQty), item);
                        }

                        recordTransaction(null, buyerUuid, null, item, serverPrice, currencyGroup, matchQty);
                        // Passing totalQty for both arguments marks the order fully filled.
                        updateBuyOrderProgress(buyOrderId, totalQty, totalQty);
                        // Skips the player listings and the final progress write.
                        return;
                    }
                }
            }

            // 2. Player Sell Orders
            String querySellAll = "SELECT id, seller_uuid, item_snbt, quantity, sold_quantity, price_each, tab_index, slot_index FROM listings WHERE status = 'ACTIVE' AND currency_group = ? AND price_each <= ? ORDER BY price_each ASC, start_time ASC";
            try (PreparedStatement psSell = connection.prepareStatement(querySellAll)) {
                psSell.setString(1, currencyGroup);
                psSell.setLong(2, priceEach);
                try (ResultSet rsSell = psSell.executeQuery()) {
                    IWarehouseAPI whApi = RPGWarehouseMod.getAPI();
                    while (rsSell.next() && remainingBuy > 0) {
                        String listingId = rsSell.getString("id");
                        UUID sellerUuid = UUID.fromString(rsSell.getString("seller_uuid"));
                        String snbt = rsSell.getString("item_snbt");
                        class_1799 sellStack = snbtToItem(snbt);
                        String registryId = class_7923.field_41178.method_10221(sellStack.method_7909()).toString();
                        // Registry ids are compared as strings, so itemId must be stored in the
                        // same form.
                        if (!registryId.equals(itemId)) continue;

                        int sellQty = rsSell.getInt("quantity");
                        int soldQty = rsSell.getInt("sold_quantity");
                        long sellPriceEach = rsSell.getLong("price_each");
                        int tabIndex = rsSell.getInt("tab_index");
                        int slotIndex = rsSell.getInt("slot_index");

                        int remainingSell = sellQty - soldQty;
                        int matchQty = Math.min(remainingBuy, remainingSell);
                        // Midpoint of ask and bid, truncated. Example: ask 15, bid 20 gives 17.
                        // The seller gets 17 per item and the buyer is refunded 3 per item.
                        long transactionPrice = (sellPriceEach + priceEach) / 2;
                        long sellerPayout = matchQty * transactionPrice;
                        long buyerRefund = matchQty * (priceEach - transactionPrice);

                        class_1799 currentWHItem = whApi.getItemInSlot(sellerUuid, tabIndex, slotIndex);
                        if (!currentWHItem.method_7960()) {
                            currentWHItem.method_7934(matchQty);
                            DatabaseManager.setItemInSlot(sellerUuid, tabIndex, slotIndex, currentWHItem);
                            // The seller's menus are synced here, per match, because this method
                            // has no sync for sellers after the loop.
                            whApi.syncOpenMenusForPlayer(sellerUuid);
                        }

                        addInboxMessage(sellerUuid, "Sold " + sellStack.method_7964().getString() + " x" + matchQty + " to player for " + sellerPayout + " " + currencyGroup + ".", class_1799.field_8037, sellerPayout, currencyGroup);
                        
                        class_1799 deliveryStack = sellStack.method_7972();
                        deliveryStack.method_7939(matchQty);
                        addInboxMessage(buyerUuid, "Buy order " + buyOrderId + " filled: Received " + sellStack.method_7964().getString() + " x" + matchQty + ".", deliveryStack, 0L, null);
                        if (buyerRefund > 0) addInboxMessage(buyerUuid, "Buy order " + buyOrderId + " matched at a lower price. Refunded " + buyerRefund + " " + currencyGroup + ".", class_1799.field_8037, buyerRefund, currencyGroup);
                        
                        if (WelroLinMod.currentServer != null) {
                            class_3222 sellerPlayer = WelroLinMod.currentServer.method_3760().method_14602(sellerUuid);
                            if (sellerPlayer != null) {
                                AHPackets.sendToast(sellerPlayer, class_2561.method_43470("§aListing Sold"), class_2561.method_43469("welrolin.toast.listing_sold_desc", sellStack.method_7964(), matchQty, sellerPayout, currencyGroup), sellStack);
                            } else {
                                DatabaseManager.recordOfflineSale(sellerUuid, "Auction House", sellStack.method_7964().getString(), matchQty, sellerPayout, currencyGroup);
                            }
                            class_3222 buyerPlayer = WelroLinMod.currentServer.method_3760().method_14602(buyerUuid);
                            if (buyerPlayer != null) {
                                AHPackets.sendToast(buyerPlayer, class_2561.method_43470("§aBuy Order Filled"), class_2561.method_43469("welrolin.toast.purchased_item_desc", sellStack.method_7964(), matchQty), deliveryStack);
                            }
                        } else {
                            DatabaseManager.recordOfflineSale(sellerUuid, "Auction House", sellStack.method_7964().getString(), matchQty, sellerPayout, currencyGroup);
                        }

                        // Takes the listing's new absolute sold count.
                        updateListingProgress(listingId, soldQty + matchQty);
                        recordTransaction(listingId, buyerUuid, sellerUuid, sellStack, transactionPrice, currencyGroup, matchQty);

                        remainingBuy -= matchQty;
                        // Carried forward for the single buy-order write after the loop.
                        filledQty += matchQty;
                    }
                }
            }
            // Written even when nothing matched. The count is then unchanged.
            updateBuyOrderProgress(buyOrderId, filledQty, totalQty);
        } catch (SQLException e) { e.printStackTrace(); }
    }
}
