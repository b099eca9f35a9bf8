package com.welrolin.db;
import com.welrolin.WelroLinMod;
import com.rpgwarehouse.storage.RPGWarehouseMod;
import com.rpgwarehouse.storage.api.IWarehouseAPI;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.UUID;

/**
 * Static helpers over one shared JDBC connection. Public methods return short status codes such as
 * "BUYOUT_SUCCESS" or "DATABASE_ERROR" rather than throwing, and SQL errors are printed and turned
 * into a failure result.
 */
public class AHDatabaseManager {

    private static Connection connection;


    /**
     * Buys the auction outright at its buyout price. The order of steps is: checks, charge the
     * buyer, refund the displaced bidder, mark the row SOLD, then deliver the item, credit the
     * seller and release the seller's warehouse slot.
     */
    public static String buyoutAuction(net.minecraft.class_3222 buyer, String auctionId) {
        if (!isReady()) return "DATABASE_ERROR";
        if (!com.rpgwarehouse.storage.config.ModConfig.get().allowAuctionBuyout) return "BUYOUT_DISABLED";
        UUID buyerUuid = buyer.method_5667();
        String query = "SELECT seller_uuid, currency_group, buyout_price, current_bid, current_bidder_uuid, status, end_time, item_snbt, quantity, tab_index, slot_index FROM auctions WHERE id = ?";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, auctionId);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) return "AUCTION_NOT_FOUND";
                if (!"ACTIVE".equals(rs.getString("status"))) return "AUCTION_NOT_ACTIVE";
                Timestamp endTime = rs.getTimestamp("end_time");
                // An auction is treated as expired at its end time, not only after it.
                if (endTime.getTime() <= System.currentTimeMillis()) return "AUCTION_EXPIRED";
                UUID sellerUuid = UUID.fromString(rs.getString("seller_uuid"));
                if (sellerUuid.equals(buyerUuid)) return "CANNOT_BID_ON_OWN";
                long buyoutPrice = rs.getLong("buyout_price");
                // A buyout price of zero or less means the auction has no buyout.
                if (buyoutPrice <= 0) return "NO_BUYOUT";
                String currencyGroup = rs.getString("currency_group");
                long currentBid = rs.getLong("current_bid");
                String currentBidderStr = rs.getString("current_bidder_uuid");
                UUID currentBidderUuid = currentBidderStr == null ? null : UUID.fromString(currentBidderStr);
                String snbt = rs.getString("item_snbt");
                int qty = rs.getInt("quantity");
                int tab = rs.getInt("tab_index");
                int slot = rs.getInt("slot_index");
                IWarehouseAPI whApi = RPGWarehouseMod.getAPI();
                // The buyer's own standing bid was already taken from them when placed, so they
                // only pay the difference. For example, a buyout of 500 over their bid of 300
                // costs 200. The result is clamped to zero when the held bid already meets the
                // buyout, and any excess is not returned.
                long costToPay = buyoutPrice;
                if (currentBidderUuid != null && currentBidderUuid.equals(buyerUuid)) {
                    costToPay = Math.max(0L, buyoutPrice - currentBid);
                }
                // With nothing to pay, the balance check and spend are skipped entirely.
                if (costToPay > 0) {
                    long balance = whApi.countCurrency(buyerUuid, currencyGroup);
                    if (balance < costToPay) return "INSUFFICIENT_FUNDS";
                    if (!whApi.spendCurrency(buyerUuid, currencyGroup, costToPay)) return "SPEND_FAILED";
                }
                // Only a different leading bidder is refunded. A buyer who was leading has their
                // bid folded into the price above.
                if (currentBidderUuid != null && !currentBidderUuid.equals(buyerUuid) && currentBid > 0) {
                    AHDatabaseManager.addInboxMessage(currentBidderUuid, "Auction " + auctionId + " was bought out! Refunded " + currentBid + " " + currencyGroup + ".", net.minecraft.class_1799.field_8037, currentBid, currencyGroup);
                    if (WelroLinMod.currentServer != null) {
                        net.minecraft.class_3222 prevPlayer = WelroLinMod.currentServer.method_3760().method_14602(currentBidderUuid);
                        if (prevPlayer != null) {
                            prevPlayer.method_43496(net.minecraft.class_2561.method_43469("welrolin.msg.outbid", auctionId, currentBid, currencyGroup));
                            prevPlayer.method_17356(net.minecraft.class_3417.field_15008, net.minecraft.class_3419.field_15248, 1.0f, 1.0f);
                        }
                    }
                }
                String update = "UPDATE auctions SET status = 'SOLD', current_bid = ?, current_bidder_uuid = ? WHERE id = ?";
                try (PreparedStatement psUp = connection.prepareStatement(update)) {
                    // The winning amount is recorded as the full buyout price even when the buyer
                    // paid only the difference.
                    psUp.setLong(1, buyoutPrice);
                    psUp.setString(2, buyerUuid.toString());
                    psUp.setString(3, auctionId);
                    psUp.executeUpdate();
                }
                net.minecraft.class_1799 itemStack = AHDatabaseManager.snbtToItem(snbt);
                itemStack.method_7939(qty);
                AHDatabaseManager.addInboxMessage(buyerUuid, "Bought out auction " + auctionId + "! Received " + itemStack.method_7964().getString() + " x" + qty + ".", itemStack, 0L, null);
                // The seller is credited the full buyout price whatever share the buyer paid just
                // now.
                AHDatabaseManager.addInboxMessage(sellerUuid, "Your auction " + auctionId + " was bought out! Received " + buyoutPrice + " " + currencyGroup + ".", net.minecraft.class_1799.field_8037, buyoutPrice, currencyGroup);
                // Deduct the sold quantity from seller's warehouse slot
                net.minecraft.class_1799 currentWHItem = whApi.getItemInSlot(sellerUuid, tab, slot);
                if (!currentWHItem.method_7960()) {
                    currentWHItem.method_7934(qty);
                    com.rpgwarehouse.storage.db.DatabaseManager.setItemInSlot(sellerUuid, tab, slot, currentWHItem);
                }
                // The slot is unlocked even when it was found empty, so the seller's warehouse is
                // never left locked after a sale.
                com.rpgwarehouse.storage.db.DatabaseManager.unlockSlot(sellerUuid, tab, slot);
                whApi.syncOpenMenusForPlayer(sellerUuid);
                // Integer division, floored at 1. For example, 100 over quantity 3 gives 33, and 2
                // over quantity 5 gives 1. Math.max(1, qty) keeps a zero quantity from dividing by
                // zero.
                long priceEach = Math.max(1L, buyoutPrice / Math.max(1, qty));
                AHDatabaseManager.recordTransaction(auctionId, buyerUuid, sellerUuid, itemStack, priceEach, currencyGroup, qty);
                buyer.method_17356((net.minecraft.class_3414)net.minecraft.class_3417.field_14622.comp_349(), net.minecraft.class_3419.field_15248, 1.0f, 1.0f);
                com.welrolin.network.AHPackets.sendToast(buyer,
                    net.minecraft.class_2561.method_43471("welrolin.toast.auction_won_title"), net.minecraft.class_2561.method_43469("welrolin.toast.auction_won_desc", itemStack.method_7964(), qty), itemStack);
                if (WelroLinMod.currentServer != null) {
                    net.minecraft.class_3222 seller = WelroLinMod.currentServer.method_3760().method_14602(sellerUuid);
                    if (seller != null) {
                        com.welrolin.network.AHPackets.sendToast(seller,
                            net.minecraft.class_2561.method_43471("welrolin.toast.auction_sold_title"), net.minecraft.class_2561.method_43469("welrolin.toast.auction_sold_desc", auctionId, buyoutPrice, currencyGroup), itemStack);
                        seller.method_17356(net.minecraft.class_3417.field_14627, net.minecraft.class_3419.field_15248, 1.0f, 1.0f);
                    } else {
                        // With the seller offline, or no server reference at all, the sale is
                        // recorded for them to see later instead of a toast.
                        com.rpgwarehouse.storage.db.DatabaseManager.recordOfflineSale(sellerUuid, "Auction House", itemStack.method_7964().getString(), qty, buyoutPrice, currencyGroup);
                    }
                } else {
                    com.rpgwarehouse.storage.db.DatabaseManager.recordOfflineSale(sellerUuid, "Auction House", itemStack.method_7964().getString(), qty, buyoutPrice, currencyGroup);
                }
                String buyerName = buyer.method_5820();
                String auditMsg = String.format("Auction Buyout: %s bought out auction ID %s for %d %s", buyerName, auctionId, buyoutPrice, currencyGroup);
                AHDatabaseManager.logAudit(buyerName, auditMsg);
                return "BUYOUT_SUCCESS";
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return "DATABASE_ERROR";
        }
    }

    /**
     * Places a bid, holding the full bid amount from the bidder and refunding the previous leader
     * through the inbox. Only the current leader's funds are held at any time.
     */
    public static String placeBid(net.minecraft.class_3222 bidder, String auctionId, long amount) {
        if (!isReady()) return "DATABASE_ERROR";
        UUID bidderUuid = bidder.method_5667();
        String query = "SELECT seller_uuid, currency_group, start_price, buyout_price, current_bid, current_bidder_uuid, status, end_time, item_snbt FROM auctions WHERE id = ?";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, auctionId);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) return "AUCTION_NOT_FOUND";
                String status = rs.getString("status");
                if (!status.equals("ACTIVE")) return "AUCTION_NOT_ACTIVE";

                Timestamp endTime = rs.getTimestamp("end_time");
                if (endTime.getTime() <= System.currentTimeMillis()) return "AUCTION_EXPIRED";

                UUID sellerUuid = UUID.fromString(rs.getString("seller_uuid"));
                if (sellerUuid.equals(bidderUuid)) return "CANNOT_BID_ON_OWN";

                long buyoutPrice = rs.getLong("buyout_price");
                // A bid at or above the buyout price becomes a buyout, which charges the buyout
                // price rather than the amount offered. This runs before the highest-bidder check,
                // so the current leader can still buy out with a large bid.
                if (buyoutPrice > 0 && com.rpgwarehouse.storage.config.ModConfig.get().allowAuctionBuyout && amount >= buyoutPrice) {
                    return AHDatabaseManager.buyoutAuction(bidder, auctionId);
                }

                String currencyGroup = rs.getString("currency_group");
                long startPrice = rs.getLong("start_price");
                long currentBid = rs.getLong("current_bid");
                String currentBidderStr = rs.getString("current_bidder_uuid");
                UUID currentBidderUuid = currentBidderStr == null ? null : UUID.fromString(currentBidderStr);
                String itemSnbt = rs.getString("item_snbt");

                if (currentBidderUuid != null && bidderUuid.equals(currentBidderUuid)) {
                    return "ALREADY_HIGHEST_BIDDER";
                }

                int increment = com.rpgwarehouse.storage.config.ModConfig.get().minBidIncrement;
                // The first bid must reach the start price, and later bids must beat the current
                // bid by the configured increment. For example, a current bid of 100 with an
                // increment of 5 needs at least 105. With an increment of 0, a bid equal to the
                // current one is accepted.
                long minRequired = currentBidderUuid == null ? startPrice : currentBid + increment;
                if (amount < minRequired) return "BID_TOO_LOW";

                IWarehouseAPI whApi = RPGWarehouseMod.getAPI();
                long balance = whApi.countCurrency(bidderUuid, currencyGroup);
                if (balance < amount) return "INSUFFICIENT_FUNDS";

                // The whole amount is taken, not the rise over the bidder's earlier bid. A bidder
                // who was outbid got that earlier bid back through the inbox.
                if (!whApi.spendCurrency(bidderUuid, currencyGroup, amount)) return "SPEND_FAILED";

                if (currentBidderUuid != null && currentBid > 0) {
                    AHDatabaseManager.addInboxMessage(currentBidderUuid, "You were outbid on auction " + auctionId + ". Refunded " + currentBid + " " + currencyGroup + ".", net.minecraft.class_1799.field_8037, currentBid, currencyGroup);
                    if (WelroLinMod.currentServer != null) {
                        net.minecraft.class_3222 prevPlayer = WelroLinMod.currentServer.method_3760().method_14602(currentBidderUuid);
                        if (prevPlayer != null) {
                            prevPlayer.method_43496(net.minecraft.class_2561.method_43469("welrolin.msg.outbid", auctionId, currentBid, currencyGroup));
                            prevPlayer.method_17356(net.minecraft.class_3417.field_15008, net.minecraft.class_3419.field_15248, 1.0f, 1.0f);
                        }
                    }
                }

                Timestamp newEndTime = endTime;
                boolean extended = false;
                if (com.rpgwarehouse.storage.config.ModConfig.get().antiSnipeEnabled) {
                    long windowMs = com.rpgwarehouse.storage.config.ModConfig.get().antiSnipeWindowSeconds * 1000L;
                    long extendMs = com.rpgwarehouse.storage.config.ModConfig.get().antiSnipeExtendSeconds * 1000L;
                    long remainingMs = endTime.getTime() - System.currentTimeMillis();
                    // Extension only applies inside the final window and is added to the old end
                    // time, not to now. For example, with a 30 s window and a 60 s extension, a
                    // bid with 10 s left leaves 70 s. Each later bid inside the new window extends
                    // again.
                    if (remainingMs > 0 && remainingMs <= windowMs) {
                        newEndTime = new Timestamp(endTime.getTime() + extendMs);
                        extended = true;
                    }
                }

                String updateQuery = "UPDATE auctions SET current_bid = ?, current_bidder_uuid = ?, end_time = ? WHERE id = ?";
                try (PreparedStatement psUp = connection.prepareStatement(updateQuery)) {
                    psUp.setLong(1, amount);
                    psUp.setString(2, bidderUuid.toString());
                    psUp.setTimestamp(3, newEndTime);
                    psUp.setString(4, auctionId);
                    psUp.executeUpdate();
                }

                // Every bid is kept in history, including outbid ones. The winner tie-break reads
                // this history, and any row here blocks cancelAuction.
                String insertBid = "INSERT INTO auction_bids (auction_id, bidder_uuid, bid_amount) VALUES (?, ?, ?)";
                try (PreparedStatement psBid = connection.prepareStatement(insertBid)) {
                    psBid.setString(1, auctionId);
                    psBid.setString(2, bidderUuid.toString());
                    psBid.setLong(3, amount);
                    psBid.executeUpdate();
                }

                bidder.method_17356(net.minecraft.class_3417.field_14627, net.minecraft.class_3419.field_15248, 1.0f, 1.0f);

                if (currentBidderUuid != null && currentBid > 0 && WelroLinMod.currentServer != null) {
                    // The bid is already stored and charged at this point, so a failing
                    // announcement is only printed and does not change the result.
                    try {
                        net.minecraft.class_1799 outbidStack = AHDatabaseManager.snbtToItem(itemSnbt);
                        String prevBidderName = com.welrolin.network.AHPackets.resolvePlayerName(WelroLinMod.currentServer, currentBidderUuid);
                        long margin = amount - currentBid;
                        AHDatabaseManager.broadcastOutbidAnnouncement(WelroLinMod.currentServer, bidder.method_7334().getName(), prevBidderName, outbidStack, margin, amount, currencyGroup);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                String bidderName = bidder.method_5820();
                String action = String.format("Bid Placed: %s bid %d on auction ID %s", bidderName, amount, auctionId);
                AHDatabaseManager.logAudit(bidderName, action);

                return extended ? "SUCCESS_EXTENDED" : "SUCCESS";
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return "DATABASE_ERROR";
        }
    }

    /**
     * Picks the bidder with the highest recorded bid. It returns null when there are no bids, when
     * the top bid is zero or less, or on a database error.
     */
    private static UUID determineAuctionWinner(String auctionId) {
        try {
            long maxBid = 0;
            String queryMax = "SELECT MAX(bid_amount) FROM auction_bids WHERE auction_id = ?";
            try (PreparedStatement ps = connection.prepareStatement(queryMax)) {
                ps.setString(1, auctionId);
                try (ResultSet rs = ps.executeQuery()) {
                    // With no rows, MAX yields SQL NULL, which getLong reads as 0, so the check
                    // below returns null.
                    if (rs.next()) maxBid = rs.getLong(1);
                }
            }
            if (maxBid <= 0) return null;
            java.util.List<UUID> topBidders = new java.util.ArrayList<>();
            String queryTop = "SELECT DISTINCT bidder_uuid FROM auction_bids WHERE auction_id = ? AND bid_amount = ?";
            try (PreparedStatement ps = connection.prepareStatement(queryTop)) {
                ps.setString(1, auctionId);
                ps.setLong(2, maxBid);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        topBidders.add(UUID.fromString(rs.getString("bidder_uuid")));
                    }
                }
            }
            if (topBidders.isEmpty()) return null;
            if (topBidders.size() == 1) return topBidders.get(0);
            UUID winner = null;
            int maxBidCount = -1;
            Timestamp earliestBidTime = null;
            for (UUID bidder : topBidders) {
                int bidCount = 0;
                Timestamp firstBidTimeOfMax = null;
                String queryCount = "SELECT COUNT(*) FROM auction_bids WHERE auction_id = ? AND bidder_uuid = ?";
                try (PreparedStatement ps = connection.prepareStatement(queryCount)) {
                    ps.setString(1, auctionId);
                    ps.setString(2, bidder.toString());
                    try (ResultSet rs = ps.executeQuery()) {
                        if (rs.next()) {
                            bidCount = rs.getInt(1);
                        }
                    }
                }
                String queryTime = "SELECT MIN(bid_time) FROM auction_bids WHERE auction_id = ? AND bidder_uuid = ? AND bid_amount = ?";
                try (PreparedStatement ps = connection.prepareStatement(queryTime)) {
                    ps.setString(1, auctionId);
                    ps.setString(2, bidder.toString());
                    ps.setLong(3, maxBid);
                    try (ResultSet rs = ps.executeQuery()) {
                        if (rs.next()) firstBidTimeOfMax = rs.getTimestamp(1);
                    }
                }
                // On a tie at the top amount, the bidder with the most bids on the auction wins.
                // If that count is also tied, the one who first reached the top amount wins. While
                // the kept time is null, the next bidder with an equal count takes over.
                if (bidCount > maxBidCount) {
                    maxBidCount = bidCount;
                    winner = bidder;
                    earliestBidTime = firstBidTimeOfMax;
                } else if (bidCount == maxBidCount) {
                    if (earliestBidTime == null || (firstBidTimeOfMax != null && firstBidTimeOfMax.before(earliestBidTime))) {
                        winner = bidder;
                        earliestBidTime = firstBidTimeOfMax;
                    }
                }
            }
            return winner;
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Withdraws the seller's own ACTIVE auction, but only while it has no bid rows at all. It
     * returns false when the auction is not found, the player is not the seller, the auction is
     * not active, or a database error occurs.
     */
    public static boolean cancelAuction(UUID playerUuid, String auctionId) {
        if (!isReady()) return false;
        String query = "SELECT seller_uuid, item_snbt, quantity, tab_index, slot_index, status FROM auctions WHERE id = ?";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, auctionId);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    UUID seller = UUID.fromString(rs.getString("seller_uuid"));
                    if (!seller.equals(playerUuid)) return false;
                    String status = rs.getString("status");
                    if (!status.equals("ACTIVE")) return false;

                    String queryBids = "SELECT COUNT(*) FROM auction_bids WHERE auction_id = ?";
                    try (PreparedStatement psBids = connection.prepareStatement(queryBids)) {
                        psBids.setString(1, auctionId);
                        try (ResultSet rsBids = psBids.executeQuery()) {
                            if (rsBids.next()) {
                                int bidCount = rsBids.getInt(1);
                                if (bidCount > 0) return false;
                            }
                        }
                    }

                    int qty = rs.getInt("quantity");
                    int tab = rs.getInt("tab_index");
                    int slot = rs.getInt("slot_index");
                    String snbt = rs.getString("item_snbt");

                    String update = "UPDATE auctions SET status = 'CANCELLED' WHERE id = ?";
                    try (PreparedStatement psUp = connection.prepareStatement(update)) {
                        psUp.setString(1, auctionId);
                        psUp.executeUpdate();
                    }

                    IWarehouseAPI whApi = RPGWarehouseMod.getAPI();
                    // The slot is unlocked before the held quantity is removed from it. That
                    // quantity goes to the seller's inbox instead, so the item exists in one place
                    // only.
                    whApi.unlockSlot(playerUuid, tab, slot);

                    // A quantity of zero or less returns nothing, yet the auction is still
                    // cancelled and the slot unlocked.
                    if (qty > 0) {
                        net.minecraft.class_1799 stack = AHDatabaseManager.snbtToItem(snbt);
                        stack.method_7939(qty);
                        AHDatabaseManager.addInboxMessage(playerUuid, "Cancelled auction " + auctionId + ". Returned " + stack.method_7964().getString() + " x" + qty + " to inbox.", stack, 0L, null);
                        net.minecraft.class_1799 currentWHItem = whApi.getItemInSlot(playerUuid, tab, slot);
                        if (!currentWHItem.method_7960()) {
                            currentWHItem.method_7934(qty);
                            whApi.setItemInSlot(playerUuid, tab, slot, currentWHItem);
                        }
                    }
                    return true;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }
}
