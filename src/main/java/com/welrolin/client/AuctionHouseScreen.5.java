package com.welrolin.client;

import com.welrolin.db.AHDatabaseManager;
import com.welrolin.inventory.AuctionHouseMenu;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_465;
import net.minecraft.class_7923;

/**
 * This is the auction-house container screen. Its auction panel is drawn to the right of a
 * warehouse area that is warehouseWidth pixels wide.
 */
public class AuctionHouseScreen extends class_465<AuctionHouseMenu> {

    private int currentTab = 0; // 0: Browse, 1: Auctions, 2: My Listings, 3: Inbox, 4: Admin
    private List<AHDatabaseManager.Listing> browseListings = new ArrayList<>();
    private List<AHDatabaseManager.Listing> myListings = new ArrayList<>();
    private List<AHDatabaseManager.BuyOrder> myBuyOrders = new ArrayList<>();
    private List<AHDatabaseManager.InboxMessage> inboxMessages = new ArrayList<>();
    private List<String> serverOrders = new ArrayList<>();
    private List<String> adminAuditLogs = new ArrayList<>();
    private List<AHDatabaseManager.AuctionListing> activeAuctionsList = new ArrayList<>();
    private List<AHDatabaseManager.AuctionListing> myAuctions = new ArrayList<>();
    private List<AHDatabaseManager.AuctionListing> myBids = new ArrayList<>();
    private int adminSubTab = 0;
    private int adminScrollIndex = 0;
    private String adminSelectedCategory = "Weapons";
    private int warehouseWidth;
    private int ahWidth = 240;

    private int browseScrollIndex = 0;
    private int myListingsScrollIndex = 0;
    private int inboxScrollIndex = 0;

    /**
     * This is a parsed server-order row. The defaults leave an empty stack and a placeholder id,
     * which the render path shows as a row with no icon and the raw item id as its name.
     */
    private static class ServerOrderEntry {
        String id = "";
        String itemId = "minecraft:air";
        String type = "SELL";
        long price = 0L;
        String currency = "c";
        String admin = "";
        class_1799 stack = class_1799.field_8037;
    }

    /**
     * Each entry holds one moderation row: its icon, two text lines, and the price data behind the
     * $ button.
     */
    private static class AdminModEntry {
        String id;
        class_1799 stack;
        String title;
        String subtitle;
        long price;
        String currency;
    }


    /**
     * This draws the body of the selected tab. Each list tab follows the same steps: show an
     * empty-state text and return, clamp the scroll index, draw the visible slice, then draw the
     * scrollbar track and, if the list overflows, its thumb.
     */
    private void renderTabContent(class_332 guiGraphics, int mouseX, int mouseY) {
        // The auction panel starts warehouseWidth pixels right of the screen's left edge.
        int ahX = field_2776 + warehouseWidth;
        int startY = field_2800 + 36;

        // Rows span ahWidth - 20, which is 220 px at the default width. The 4 px scrollbar sits at
        // ahX + ahWidth - 10, just past the rows' right end.
        int rowW = ahWidth - 20; 
        int rowRight = ahX + 6 + rowW;
        int scrollbarX = ahX + ahWidth - 10;
        int centerX = ahX + ahWidth / 2;

        int cols = getEffectiveAhCols();
        int cardGap = 4;
        // Card width splits the row among cols cards with 4 px gaps. With ahWidth 240, 2 columns
        // give (220 - 4) / 2 = 108 px cards with 72 px of text, and 3 columns give 70 px cards.
        // For narrow cards the text width is floored at 36 px, which can be wider than the space
        // beside the icon.
        int cardW = (ahWidth - 20 - (cols - 1) * cardGap) / cols;
        int cardTextW = Math.max(36, cardW - 36); 

        if (currentTab == 0) {
            if (browseListings.isEmpty()) {
                guiGraphics.method_27534(field_22793, class_2561.method_43471("welrolin.gui.no_listings"), centerX, field_2800 + 100, 0x888888);
                return;
            }
            int visibleRows = 4;
            int totalVisible = visibleRows * cols;
            int totalItems = browseListings.size();
            // Row count is a ceiling division, and the scroll index counts whole rows rather than
            // items. For example, 9 listings in 2 columns make 5 rows, so maxScroll is 1 and item
            // k starts at browseScrollIndex * cols.
            int totalRows = (totalItems + cols - 1) / cols;
            int maxScroll = Math.max(0, totalRows - visibleRows);
            
            // The index is clamped every frame so it stays in range whenever the list is shorter
            // than the last scroll position would need.
            if (browseScrollIndex > maxScroll) browseScrollIndex = maxScroll;

            for (int k = 0; k < totalVisible; k++) {
                int itemIdx = browseScrollIndex * cols + k;
                if (itemIdx >= totalItems) break;
                
                AHDatabaseManager.Listing l = browseListings.get(itemIdx);
                int row = k / cols;
                int col = k % cols;
                int cardX = ahX + 6 + col * (cardW + cardGap);
                int cardY = startY + row * 38;
                
                guiGraphics.method_25294(cardX, cardY, cardX + cardW, cardY + 36, 0x90000000);
                drawOutline(guiGraphics, cardX, cardY, cardW, 36, 0xFF606060);
                
                class_1799 stack = l.getItemStack();
                guiGraphics.method_51445(stack, cardX + 4, cardY + 10);
                // Server sell orders have no finite stock, so only their icon is drawn without the
                // count overlay. Their quantity line says the stock is infinite instead.
                if (!l.isServerOrder || l.isBuyOrder) {
                    guiGraphics.method_51431(field_22793, stack, cardX + 4, cardY + 10);
                }
                
                String name = stack.method_7964().getString();
                String truncName = field_22793.method_27523(name, cardTextW);
                // The dot is added after trimming, so a cut name can run one dot past cardTextW.
                if (truncName.length() < name.length()) truncName += ".";
                guiGraphics.method_51433(field_22793, truncName, cardX + 26, cardY + 4, 0xFFFFFF, false);
                
                String qtyText;
                if (l.isServerOrder && !l.isBuyOrder) {
                    qtyText = class_2561.method_43471("welrolin.gui.avail_infinite").getString();
                } else {
                    // The remaining quantity is listed minus sold. For example, 64 listed with 40
                    // sold shows 24. The same number is worded as wanted for buy orders and as
                    // available for sell listings.
                    int qty = l.quantity - l.soldQuantity;
                    qtyText = l.isBuyOrder
                        ? class_2561.method_43469("welrolin.gui.wanted", qty).getString()
                        : class_2561.method_43469("welrolin.gui.avail", qty).getString();
                }
                guiGraphics.method_51433(field_22793, field_22793.method_27523(qtyText, cardTextW), cardX + 26, cardY + 14, 0xDDDDDD, false);
                
                String priceText = l.priceEach + " " + l.currencyGroup;
                guiGraphics.method_51433(field_22793, field_22793.method_27523(priceText, cardTextW), cardX + 26, cardY + 24, 0xFFFFA500, false);
            }

            int scrollbarY = startY;
            // The track is 152 px tall, which equals 4 visible rows at a 38 px pitch: each card is
            // 36 px tall with a 2 px gap.
            int scrollbarHeight = 152;
            guiGraphics.method_25294(scrollbarX, scrollbarY, scrollbarX + 4, scrollbarY + scrollbarHeight, 0xFF373737);
            if (maxScroll > 0) {
                // The thumb is drawn only when the list overflows, and this guard also keeps
                // maxScroll out of the division below. For example, 10 rows give a thumb of
                // max(10, 152 * 4 / 10) = 60 px. At index 3 of maxScroll 6, that thumb sits (152 -
                // 60) * 3 / 6 = 46 px down the track.
                int thumbHeight = Math.max(10, scrollbarHeight * visibleRows / totalRows);
                int thumbY = scrollbarY + (scrollbarHeight - thumbHeight) * browseScrollIndex / maxScroll;
                guiGraphics.method_25294(scrollbarX, thumbY, scrollbarX + 4, thumbY + thumbHeight, 0xFFC6C6C6);
            }
        } else if (currentTab == 1) {
            if (activeAuctionsList.isEmpty()) {
                guiGraphics.method_27534(field_22793, class_2561.method_43471("welrolin.gui.no_auctions"), centerX, field_2800 + 100, 0x888888);
                return;
            }
            int visibleRows = 4;
            int totalVisible = visibleRows * cols;
            int totalItems = activeAuctionsList.size();
            int totalRows = (totalItems + cols - 1) / cols;
            int maxScroll = Math.max(0, totalRows - visibleRows);
            
            // The Auctions tab reuses browseScrollIndex but clamps it to its own row count.
            // Switching here from a longer Browse list therefore pulls the shared index down, and
            // it stays lowered when Browse is shown again.
            if (browseScrollIndex > maxScroll) browseScrollIndex = maxScroll;

            for (int k = 0; k < totalVisible; k++) {
                int itemIdx = browseScrollIndex * cols + k;
                if (itemIdx >= totalItems) break;
                
                AHDatabaseManager.AuctionListing a = activeAuctionsList.get(itemIdx);
                int row = k / cols;
                int col = k % cols;
                int cardX = ahX + 6 + col * (cardW + cardGap);
                int cardY = startY + row * 38;
                
                guiGraphics.method_25294(cardX, cardY, cardX + cardW, cardY + 36, 0x90000000);
                drawOutline(guiGraphics, cardX, cardY, cardW, 36, 0xFF606060);
                
                class_1799 stack = a.getItemStack();
                guiGraphics.method_51445(stack, cardX + 4, cardY + 10);
                guiGraphics.method_51431(field_22793, stack, cardX + 4, cardY + 10);
                
                String name = stack.method_7964().getString();
                String truncName = field_22793.method_27523(name, cardTextW);
                if (truncName.length() < name.length()) truncName += ".";
                guiGraphics.method_51433(field_22793, truncName, cardX + 26, cardY + 4, 0xFFFFFF, false);
                
                long secs = a.getSecondsRemaining();
                // Remaining time is shown as whole hours and minutes, and leftover seconds are
                // dropped. For example, 5430 s shows as 1 h 30 min. Zero or negative time shows
                // the ended text instead.
                String timeStr = secs <= 0 ? class_2561.method_43471("welrolin.gui.ended").getString()
                    : class_2561.method_43469("welrolin.gui.time_left", secs / 3600, (secs % 3600) / 60).getString();
                guiGraphics.method_51433(field_22793, field_22793.method_27523("⏱ " + timeStr, cardTextW), cardX + 26, cardY + 14, 0xDDDDDD, false);
                
                // The current bid is shown once any bid exists. Before that, the start price is
                // shown.
                long price = a.currentBid > 0 ? a.currentBid : a.startPrice;
                String priceText = price + " " + a.currencyGroup;
                guiGraphics.method_51433(field_22793, field_22793.method_27523(priceText, cardTextW), cardX + 26, cardY + 24, 0xFFFFA500, false);
                
                if (a.currentBidderUuid != null && a.currentBidderUuid.equals(class_310.method_1551().field_1724.method_5667())) {
                    // The highest-bidder tag is placed 4 px after the price text. It is drawn only
                    // when at least 20 px of the card remain after that point, so it never spills
                    // past the card edge.
                    int highestX = cardX + 30 + field_22793.method_1727(priceText);
                    if (highestX + 20 < cardX + cardW) {
                        guiGraphics.method_51433(field_22793, class_2561.method_43471("welrolin.gui.highest").getString(), highestX, cardY + 24, 0xFF55FF55, false);
                    }
                }
            }

            int scrollbarY = startY;
            int scrollbarHeight = 152;
            guiGraphics.method_25294(scrollbarX, scrollbarY, scrollbarX + 4, scrollbarY + scrollbarHeight, 0xFF373737);
            if (maxScroll > 0) {
                int thumbHeight = Math.max(10, scrollbarHeight * visibleRows / totalRows);
                int thumbY = scrollbarY + (scrollbarHeight - thumbHeight) * browseScrollIndex / maxScroll;
                guiGraphics.method_25294(scrollbarX, thumbY, scrollbarX + 4, thumbY + thumbHeight, 0xFFC6C6C6);
            }
        } else if (currentTab == 2) {
            if (myListings.isEmpty() && myBuyOrders.isEmpty() && myAuctions.isEmpty() && myBids.isEmpty()) {
                guiGraphics.method_27534(field_22793, class_2561.method_43471("welrolin.gui.no_active_listings"), centerX, field_2800 + 100, 0x888888);
                return;
            }
            // The rows of the four lists are counted as one sequence: sell listings, then buy
            // orders, then auctions, then bids. Each loop below increments idx even for rows it
            // does not draw, so a scroll offset of 3 skips the first three entries across all
            // lists combined. Reordering the loops changes which entry sits at each scroll
            // position.
            int totalRows = myListings.size() + myBuyOrders.size() + myAuctions.size() + myBids.size();
            int visibleRows = 5;
            int maxScroll = Math.max(0, totalRows - visibleRows);
            
            if (myListingsScrollIndex > maxScroll) myListingsScrollIndex = maxScroll;

            int idx = 0;
            // Draw Sell Listings
            for (AHDatabaseManager.Listing l : myListings) {
                if (idx >= myListingsScrollIndex && idx < myListingsScrollIndex + visibleRows) {
                    int rowY = startY + (idx - myListingsScrollIndex) * 30;
                    guiGraphics.method_25294(ahX + 6, rowY, rowRight, rowY + 28, 0x90000000);
                    drawOutline(guiGraphics, ahX + 6, rowY, rowW, 28, 0xFF606060);
                    
                    class_1799 stack = l.getItemStack();
                    guiGraphics.method_51445(stack, ahX + 10, rowY + 6);
                    guiGraphics.method_51431(field_22793, stack, ahX + 10, rowY + 6);
                    String name = stack.method_7964().getString();
                    String truncName = field_22793.method_27523(name, Math.max(100, rowW - 120));
                    if (truncName.length() < name.length()) truncName += "...";
                    guiGraphics.method_51433(field_22793, truncName + class_2561.method_43471("welrolin.gui.sell_suffix").getString(), ahX + 32, rowY + 4, 0xFFFFFF, false);
                    
                    // With ahWidth 240 the bar is 80 px wide, and the sold/total text starts 6 px
                    // to its right.
                    int barWidth = Math.max(80, rowW - 140);
                    int barX = ahX + 32;
                    int barY = rowY + 14;
                    guiGraphics.method_25294(barX, barY, barX + barWidth, barY + 6, 0xFF555555); 
                    
                    // The fill is the sold fraction of the bar width. It turns green only when the
                    // listing is fully sold, and the fill is skipped while nothing is sold.
                    double progress = (double) l.soldQuantity / l.quantity;
                    int fillWidth = (int) (progress * barWidth);
                    int fillColor = progress >= 1.0 ? 0xFF00FF00 : 0xFFFFA500; 
                    if (fillWidth > 0) {
                        guiGraphics.method_25294(barX, barY, barX + fillWidth, barY + 6, fillColor);
                    }
                    
                    guiGraphics.method_51433(field_22793, l.soldQuantity + "/" + l.quantity, barX + barWidth + 6, rowY + 14, 0xBBBBBB, false);
                    
                    // The X button is 26 px wide, ending 5 px before the row's right edge, and its
                    // label is centered on it.
                    drawMinecraftButton(guiGraphics, rowRight - 31, rowY + 6, 26, 16, true);
                    guiGraphics.method_25300(field_22793, "X", rowRight - 18, rowY + 10, 0xFFFF2222);
                }
                idx++;
            }
            // Draw Buy Orders
            for (AHDatabaseManager.BuyOrder o : myBuyOrders) {
                if (idx >= myListingsScrollIndex && idx < myListingsScrollIndex + visibleRows) {
                    int rowY = startY + (idx - myListingsScrollIndex) * 30;
                    guiGraphics.method_25294(ahX + 6, rowY, rowRight, rowY + 28, 0x90000000);
                    drawOutline(guiGraphics, ahX + 6, rowY, rowW, 28, 0xFF606060);
                    
                    // A buy order holds only an item id, so its icon is the item's default stack
                    // from the item registry. No count overlay is drawn for it.
                    class_1799 dummy = class_7923.field_41178.method_10223(class_2960.method_60654(o.itemId)).method_7854();
                    guiGraphics.method_51445(dummy, ahX + 10, rowY + 6);
                    String name = dummy.method_7964().getString();
                    String truncName = field_22793.method_27523(name, Math.max(100, rowW - 120));
                    if (truncName.length() < name.length()) truncName += "...";
                    guiGraphics.method_51433(field_22793, truncName + class_2561.method_43471("welrolin.gui.buy_suffix").getString(), ahX + 32, rowY + 4, 0xFFFFFF, false);
                    
                    int barWidth = Math.max(80, rowW - 140);
                    int barX = ahX + 32;
                    int barY = rowY + 14;
                    guiGraphics.method_25294(barX, barY, barX + barWidth, barY + 6, 0xFF555555); 
                    
                    double progress = (double) o.filledQuantity / o.quantity;
                    int fillWidth = (int) (progress * barWidth);
                    int fillColor = progress >= 1.0 ? 0xFF00FF00 : 0xFFFFA500; 
                    if (fillWidth > 0) {
                        guiGraphics.method_25294(barX, barY, barX + fillWidth, barY + 6, fillColor);
                    }
                    
                    guiGraphics.method_51433(field_22793, o.filledQuantity + "/" + o.quantity, barX + barWidth + 6, rowY + 14, 0xBBBBBB, false);
                    
                    drawMinecraftButton(guiGraphics, rowRight - 31, rowY + 6, 26, 16, true);
                    guiGraphics.method_25300(field_22793, "X", rowRight - 18, rowY + 10, 0xFFFF2222);
                }
                idx++;
            }
            // Draw My Auctions
            for (AHDatabaseManager.AuctionListing a : myAuctions) {
                if (idx >= myListingsScrollIndex && idx < myListingsScrollIndex + visibleRows) {
                    int rowY = startY + (idx - myListingsScrollIndex) * 30;
                    guiGraphics.method_25294(ahX + 6, rowY, rowRight, rowY + 28, 0x90000000);
                    drawOutline(guiGraphics, ahX + 6, rowY, rowW, 28, 0xFF606060);
                    
                    class_1799 stack = a.getItemStack();
                    guiGraphics.method_51445(stack, ahX + 10, rowY + 6);
                    guiGraphics.method_51431(field_22793, stack, ahX + 10, rowY + 6);
                    String name = stack.method_7964().getString();
                    String truncName = field_22793.method_27523(name, Math.max(90, rowW - 130));
                    if (truncName.length() < name.length()) truncName += "...";
                    guiGraphics.method_51433(field_22793, truncName + class_2561.method_43471("welrolin.gui.auction_suffix").getString(), ahX + 32, rowY + 4, 0xFFFFFF, false);
                    
                    long secs = a.getSecondsRemaining();
                    String timeStr = secs <= 0 ? class_2561.method_43471("welrolin.gui.ended").getString()
                        : class_2561.method_43469("welrolin.gui.time_left", secs / 3600, (secs % 3600) / 60).getString();
                    long price = a.currentBid > 0 ? a.currentBid : a.startPrice;
                    String descText = class_2561.method_43469("welrolin.gui.my_listing_auction_desc", price, a.currencyGroup, timeStr).getString();
                    guiGraphics.method_51433(field_22793, descText, ahX + 32, rowY + 14, 0xBBBBBB, false);
                    
                    // The cancel button is active only while the auction has no bid and time
                    // remains. Otherwise it is drawn disabled with a gray X.
                    boolean canCancel = a.currentBid == 0 && secs > 0;
                    drawMinecraftButton(guiGraphics, rowRight - 31, rowY + 6, 26, 16, canCancel);
                    guiGraphics.method_25300(field_22793, "X", rowRight - 18, rowY + 10, canCancel ? 0xFFFF2222 : 0xFF7A7A7A);
                }
                idx++;
            }
            // Draw My Bids
            for (AHDatabaseManager.AuctionListing a : myBids) {
                if (idx >= myListingsScrollIndex && idx < myListingsScrollIndex + visibleRows) {
                    int rowY = startY + (idx - myListingsScrollIndex) * 30;
                    guiGraphics.method_25294(ahX + 6, rowY, rowRight, rowY + 28, 0x90000000);
                    drawOutline(guiGraphics, ahX + 6, rowY, rowW, 28, 0xFF606060);
                    
                    class_1799 stack = a.getItemStack();
                    guiGraphics.method_51445(stack, ahX + 10, rowY + 6);
                    guiGraphics.method_51431(field_22793, stack, ahX + 10, rowY + 6);
                    String name = stack.method_7964().getString();
                    String truncName = field_22793.method_27523(name, Math.max(90, rowW - 130));
                    if (truncName.length() < name.length()) truncName += "...";
                    // Any bid row where the local player is not the current bidder, including rows
                    // with no bidder at all, is labeled outbid and drawn in red.
                    boolean isHighest = a.currentBidderUuid != null && a.currentBidderUuid.equals(class_310.method_1551().field_1724.method_5667());
                    String titleSuffix = isHighest ? class_2561.method_43471("welrolin.gui.bid_highest_suffix").getString() : class_2561.method_43471("welrolin.gui.bid_outbid_suffix").getString();
                    int titleColor = isHighest ? 0xFF55FF55 : 0xFFFF5555;
                    guiGraphics.method_51433(field_22793, truncName + titleSuffix, ahX + 32, rowY + 4, titleColor, false);
                    
                    long secs = a.getSecondsRemaining();
                    String timeStr = secs <= 0 ? class_2561.method_43471("welrolin.gui.ended").getString()
                        : class_2561.method_43469("welrolin.gui.time_left", secs / 3600, (secs % 3600) / 60).getString();
                    // Unlike the auctions above, this line always shows currentBid, even when it
                    // is zero.
                    String descText = class_2561.method_43469("welrolin.gui.my_listing_bid_desc", a.currentBid, a.currencyGroup, timeStr).getString();
                    guiGraphics.method_51433(field_22793, descText, ahX + 32, rowY + 14, 0xBBBBBB, false);
                }
                idx++;
            }

            int scrollbarY = startY;
            // The track is 148 px tall: 4 rows at a 30 px pitch plus the last 28 px row.
            int scrollbarHeight = 148;
            guiGraphics.method_25294(scrollbarX, scrollbarY, scrollbarX + 4, scrollbarY + scrollbarHeight, 0xFF373737);
            if (maxScroll > 0) {
                int thumbHeight = Math.max(10, scrollbarHeight * visibleRows / totalRows);
                int thumbY = scrollbarY + (scrollbarHeight - thumbHeight) * myListingsScrollIndex / maxScroll;
                guiGraphics.method_25294(scrollbarX, thumbY, scrollbarX + 4, thumbY + thumbHeight, 0xFFC6C6C6);
            }
        } else if (currentTab == 3) {
            if (inboxMessages.isEmpty()) {
                guiGraphics.method_27534(field_22793, class_2561.method_43471("welrolin.gui.inbox_empty"), centerX, field_2800 + 100, 0x888888);
                return;
            }
            int totalRows = inboxMessages.size();
            int visibleRows = 5;
            int maxScroll = Math.max(0, totalRows - visibleRows);
            
            if (inboxScrollIndex > maxScroll) inboxScrollIndex = maxScroll;

            for (int i = 0; i < visibleRows; i++) {
                int msgIdx = inboxScrollIndex + i;
                if (msgIdx >= totalRows) break;
                
                AHDatabaseManager.InboxMessage m = inboxMessages.get(msgIdx);
                int rowY = startY + i * 30;
                guiGraphics.method_25294(ahX + 6, rowY, rowRight, rowY + 28, 0x90000000);
                // Claimed messages get a dimmer outline and gray text.
                drawOutline(guiGraphics, ahX + 6, rowY, rowW, 28, m.isClaimed ? 0xFF555555 : 0xFF606060);
                
                // An item icon takes precedence over the coin icon when a message carries both an
                // item and currency.
                if (m.itemSnbt != null && !m.itemSnbt.isEmpty()) {
                    class_1799 stack = AHDatabaseManager.snbtToItem(m.itemSnbt);
                    guiGraphics.method_51445(stack, ahX + 10, rowY + 6);
                } else if (m.currencyAmount > 0) {
                    class_1799 coin = new class_1799(class_1802.field_8687);
                    guiGraphics.method_51445(coin, ahX + 10, rowY + 6);
                }
                
                String msgText = field_22793.method_27523(m.messageText, rowW - 32);
                if (msgText.length() < m.messageText.length()) msgText += "...";
                guiGraphics.method_51433(field_22793, msgText, ahX + 32, rowY + 6, m.isClaimed ? 0x888888 : 0xFFFFFF, false);
                
                // The date has no year and is formatted in the default time zone.
                String dateStr = new SimpleDateFormat("MM-dd HH:mm").format(new Date(m.createdAt.getTime()));
                // The yellow (§e) re-listable marker appears only on unclaimed messages that have
                // a positive relist price.
                if (!m.isClaimed && m.relistPrice > 0) {
                    dateStr += " §e[Re-listable]";
                }
                guiGraphics.method_51433(field_22793, dateStr, ahX + 32, rowY + 16, 0x888888, false);
            }

            int scrollbarY = startY;
            int scrollbarHeight = 148;
            guiGraphics.method_25294(scrollbarX, scrollbarY, scrollbarX + 4, scrollbarY + scrollbarHeight, 0xFF373737);
            if (maxScroll > 0) {
                int thumbHeight = Math.max(10, scrollbarHeight * visibleRows / totalRows);
                int thumbY = scrollbarY + (scrollbarHeight - thumbHeight) * inboxScrollIndex / maxScroll;
                guiGraphics.method_25294(scrollbarX, thumbY, scrollbarX + 4, thumbY + thumbHeight, 0xFFC6C6C6);
            }
        } else if (currentTab == 4) {
            int subY = field_2800 + 18;
            if (isAdmin()) {
                int[][] subBounds = getAdminSubTabBounds(ahX);
                // The order of these keys must match the adminSubTab values handled below: 0 shop,
                // 1 moderation, 2 categories, 3 logs.
                String[] subKeys = {
                        "welrolin.gui.admin_sub_shop",
                        "welrolin.gui.admin_sub_moderate",
                        "welrolin.gui.admin_sub_categories",
                        "welrolin.gui.admin_sub_logs"
                };
                for (int st = 0; st < 4; st++) {
                    int sx = subBounds[st][0];
                    int subW = subBounds[st][1];
                    boolean active = adminSubTab == st;
                    // Sub-tab positions and widths come from getAdminSubTabBounds as [x, width]
                    // pairs. The active sub-tab is drawn pressed with an orange label.
                    drawMinecraftButton(guiGraphics, sx, subY, subW, 13, active);
                    class_2561 label = class_2561.method_43471(subKeys[st]);
                    drawScrollingButtonString(guiGraphics, label, sx, subY, subW, subY + 2, active ? 0xFFFFAA00 : 0xCCCCCC);
                }
            } else {
                // Non-admins are forced onto sub-tab 0 on every frame. They see only one
                // full-width header and the server-order list with buy and fulfill buttons.
                adminSubTab = 0; 
                drawMinecraftButton(guiGraphics, ahX + 6, subY, ahWidth - 12, 13, false);
                drawScrollingButtonString(guiGraphics, class_2561.method_43471("welrolin.gui.tab_admin"), ahX + 6, subY, ahWidth - 12, subY + 2, 0xFFFFAA00);
            }

            // Content starts below the 13 px sub-tab strip that begins at top + 18.
            int contentY = field_2800 + 34;

            if (adminSubTab == 0) {
                int totalRows = serverOrders.size();
                int visibleRows = 5;
                int maxScroll = Math.max(0, totalRows - visibleRows);
                if (adminScrollIndex > maxScroll) adminScrollIndex = maxScroll;

                if (!serverOrders.isEmpty()) {
                    for (int i = 0; i < visibleRows; i++) {
                        int idx = adminScrollIndex + i;
                        if (idx >= totalRows) break;

                        String rawEntry = serverOrders.get(idx);
                        ServerOrderEntry so = parseServerOrder(rawEntry);

                        int rowY = contentY + i * 28;
                        guiGraphics.method_25294(ahX + 6, rowY, rowRight, rowY + 26, 0x90000000);
                        drawOutline(guiGraphics, ahX + 6, rowY, rowW, 26, 0xFF606060);

                        if (!so.stack.method_7960()) {
                            guiGraphics.method_51445(so.stack, ahX + 10, rowY + 5);
                        }

                        // Type is compared without case, and any value other than BUY is displayed
                        // as SELL.
                        boolean isBuy = "BUY".equalsIgnoreCase(so.type);
                        String typeBadge = isBuy ? "§b[BUY] §f" : "§a[SELL] §f";
                        // An empty stack means the item id did not give a displayable item, so the
                        // raw id is shown as the name.
                        String itemName = so.stack.method_7960() ? so.itemId : so.stack.method_7964().getString();

                        if (isAdmin()) {
                            // Admin View: title line + subtitle line
                            String titleLine = field_22793.method_27523(typeBadge + itemName, Math.max(100, rowW - 76));
                            guiGraphics.method_51433(field_22793, titleLine, ahX + 30, rowY + 4, 0xFFFFFF, false);
                            // The admin view adds the order id after the price so the row can be
                            // identified.
                            String subLine = "§6" + so.price + " " + so.currency + " §7(ID: " + so.id + ")";
                            guiGraphics.method_51433(field_22793, field_22793.method_27523(subLine, Math.max(100, rowW - 76)), ahX + 30, rowY + 14, 0xCCCCCC, false);
                            drawMinecraftButton(guiGraphics, rowRight - 42, rowY + 5, 18, 16, true);
                            guiGraphics.method_25300(field_22793, "$", rowRight - 33, rowY + 9, 0xFFFFFF55);
                            drawMinecraftButton(guiGraphics, rowRight - 21, rowY + 5, 18, 16, true);
                            guiGraphics.method_25300(field_22793, "X", rowRight - 12, rowY + 9, 0xFFFF5555);
                        } else {
                            // Regular View: action button + availability line
                            class_2561 actionBtnLabel = class_2561.method_43471(isBuy ? "welrolin.gui.fulfill_order" : "welrolin.gui.buy_now");
                            // The action button is the label width plus 10, kept between 46 and 72
                            // px. The text to its left gets whatever remains, but never less than
                            // 70 px.
                            int actBtnW = Math.min(72, Math.max(46, field_22793.method_27525(actionBtnLabel) + 10));
                            int maxTextW = Math.max(70, rowW - actBtnW - 36);

                            String titleLine = field_22793.method_27523(typeBadge + itemName, maxTextW);
                            guiGraphics.method_51433(field_22793, titleLine, ahX + 30, rowY + 4, 0xFFFFFF, false);
                            String subLine = "§6" + so.price + " " + so.currency + " §7• " + class_2561.method_43471("welrolin.gui.avail_infinite").getString();
                            guiGraphics.method_51433(field_22793, field_22793.method_27523(subLine, maxTextW), ahX + 30, rowY + 14, 0xCCCCCC, false);

                            int actBtnX = rowRight - actBtnW - 3;
                            drawMinecraftButton(guiGraphics, actBtnX, rowY + 5, actBtnW, 16, true);
                            drawScrollingButtonString(guiGraphics, actionBtnLabel, actBtnX, rowY + 5, actBtnW, rowY + 9, isBuy ? 0xFF55FFFF : 0xFF55FF55);
                        }
                    }
                } else {
                    guiGraphics.method_27534(field_22793, class_2561.method_43471("welrolin.gui.admin_no_server_orders"), centerX, field_2800 + 95, 0x888888);
                }

                // The track is 138 px tall: 4 rows at a 28 px pitch plus the last 26 px row.
                int scrollbarHeight = 138;
                guiGraphics.method_25294(scrollbarX, contentY, scrollbarX + 4, contentY + scrollbarHeight, 0xFF373737);
                if (maxScroll > 0) {
                    int thumbHeight = Math.max(10, scrollbarHeight * visibleRows / totalRows);
                    int thumbY = contentY + (scrollbarHeight - thumbHeight) * adminScrollIndex / maxScroll;
                    guiGraphics.method_25294(scrollbarX, thumbY, scrollbarX + 4, thumbY + thumbHeight, 0xFFC6C6C6);
                }

                // Bottom buttons sit 25 px above the panel's lower edge.
                int btnY = field_2800 + field_2779 - 25;
                class_2561 refreshLabel = class_2561.method_43471("welrolin.gui.admin_refresh");

                if (isAdmin()) {
                    class_2561 addOrderLabel = class_2561.method_43471("welrolin.gui.admin_new_server_order");
                    int availBottomW = rowRight - (ahX + 8) - 6;
                    int addW = Math.max(100, field_22793.method_27525(addOrderLabel) + 12);
                    int refW = Math.max(70, field_22793.method_27525(refreshLabel) + 12);
                    // When both labels do not fit in the row width (rowW - 8, which is 212 px at
                    // the default width), the widths are scaled in proportion. For example, 150 +
                    // 100 becomes 127 + 85. The 70 and 50 px floors can still make the total
                    // exceed the available width.
                    if (addW + refW > availBottomW) {
                        int sumB = addW + refW;
                        addW = Math.max(70, availBottomW * addW / sumB);
                        refW = Math.max(50, availBottomW - addW);
                    }
                    drawMinecraftButton(guiGraphics, ahX + 8, btnY, addW, 16, true);
                    drawScrollingButtonString(guiGraphics, addOrderLabel, ahX + 8, btnY, addW, btnY + 4, 0xFF55FF55);
                    drawMinecraftButton(guiGraphics, rowRight - refW, btnY, refW, 16, true);
                    drawScrollingButtonString(guiGraphics, refreshLabel, rowRight - refW, btnY, refW, btnY + 4, 0xFFFFFF);
                } else {
                    int refW = Math.min(ahWidth - 20, Math.max(90, field_22793.method_27525(refreshLabel) + 16));
                    // The lone refresh button is centered and kept between 90 px and the row
                    // width.
                    int refX = ahX + (ahWidth - refW) / 2;
                    drawMinecraftButton(guiGraphics, refX, btnY, refW, 16, true);
                    drawScrollingButtonString(guiGraphics, refreshLabel, refX, btnY, refW, btnY + 4, 0xFFFFFF);
                }

            } else if (adminSubTab == 1) {
                List<AdminModEntry> modEntries = getAdminModEntries();
                int totalRows = modEntries.size();
                int visibleRows = 5;
                int maxScroll = Math.max(0, totalRows - visibleRows);
                if (adminScrollIndex > maxScroll) adminScrollIndex = maxScroll;

                if (!modEntries.isEmpty()) {
                    for (int i = 0; i < visibleRows; i++) {
                        int idx = adminScrollIndex + i;
                        if (idx >= totalRows) break;

                        AdminModEntry me = modEntries.get(idx);
                        int rowY = contentY + i * 28;
                        guiGraphics.method_25294(ahX + 6, rowY, rowRight, rowY + 26, 0x90000000);
                        drawOutline(guiGraphics, ahX + 6, rowY, rowW, 26, 0xFF606060);

                        guiGraphics.method_51445(me.stack, ahX + 10, rowY + 5);
                        guiGraphics.method_51433(field_22793, field_22793.method_27523(me.title, Math.max(130, rowW - 90)), ahX + 30, rowY + 4, 0xFFFFFF, false);
                        guiGraphics.method_51433(field_22793, field_22793.method_27523(me.subtitle, Math.max(130, rowW - 90)), ahX + 30, rowY + 14, 0xCCCCCC, false);

                        drawMinecraftButton(guiGraphics, rowRight - 60, rowY + 5, 18, 16, true);
                        guiGraphics.method_25300(field_22793, "$", rowRight - 51, rowY + 9, 0xFFFFFF55);
                        drawMinecraftButton(guiGraphics, rowRight - 40, rowY + 5, 18, 16, true);
                        guiGraphics.method_25300(field_22793, "✓", rowRight - 31, rowY + 9, 0xFF55FF55);
                        drawMinecraftButton(guiGraphics, rowRight - 20, rowY + 5, 18, 16, true);
                        guiGraphics.method_25300(field_22793, "X", rowRight - 11, rowY + 9, 0xFFFF5555);
                    }
                } else {
                    guiGraphics.method_27534(field_22793, class_2561.method_43471("welrolin.gui.no_active_listings"), centerX, field_2800 + 95, 0x888888);
                }

                int scrollbarHeight = 138;
                guiGraphics.method_25294(scrollbarX, contentY, scrollbarX + 4, contentY + scrollbarHeight, 0xFF373737);
                if (maxScroll > 0) {
                    int thumbHeight = Math.max(10, scrollbarHeight * visibleRows / totalRows);
                    int thumbY = contentY + (scrollbarHeight - thumbHeight) * adminScrollIndex / maxScroll;
                    guiGraphics.method_25294(scrollbarX, thumbY, scrollbarX + 4, thumbY + thumbHeight, 0xFFC6C6C6);
                }

                int btnY = field_2800 + field_2779 - 25;
                class_2561 refreshLabel = class_2561.method_43471("welrolin.gui.admin_refresh");
                int refW = Math.min(110, Math.max(66, field_22793.method_27525(refreshLabel) + 12));
                String modHint = class_2561.method_43471("welrolin.gui.admin_mod_hint").getString();
                // The hint uses whatever width is left of the refresh button, at least 40 px, and
                // is cut to fit.
                int maxHintW = Math.max(40, rowRight - refW - (ahX + 12));
                guiGraphics.method_51433(field_22793, field_22793.method_27523(modHint, maxHintW), ahX + 8, btnY + 4, 0xAAAAAA, false);

                drawMinecraftButton(guiGraphics, rowRight - refW, btnY, refW, 16, true);
                drawScrollingButtonString(guiGraphics, refreshLabel, rowRight - refW, btnY, refW, btnY + 4, 0xFFFFFF);

            } else if (adminSubTab == 2) {
                List<String> cats = getAdminCategoriesList();
                int totalRows = cats.size();
                int visibleRows = 6;
                int maxScroll = Math.max(0, totalRows - visibleRows);
                if (adminScrollIndex > maxScroll) adminScrollIndex = maxScroll;

                for (int i = 0; i < visibleRows; i++) {
                    int idx = adminScrollIndex + i;
                    if (idx >= totalRows) break;

                    String cat = cats.get(idx);
                    int rowY = contentY + i * 23;
                    // The selected category is drawn with a yellow fill and outline.
                    boolean selected = cat.equals(adminSelectedCategory);

                    guiGraphics.method_25294(ahX + 6, rowY, rowRight, rowY + 21, selected ? 0x90444400 : 0x90000000);
                    drawOutline(guiGraphics, ahX + 6, rowY, rowW, 21, selected ? 0xFFFFAA00 : 0xFF606060);

                    boolean isDefault = isDefaultCategory(cat);
                    String badge = isDefault ? " §7(Default)" : " §e(Custom)";
                    guiGraphics.method_51433(field_22793, cat + badge, ahX + 12, rowY + 6, selected ? 0xFFFFAA00 : 0xFFFFFF, false);

                    // Only custom categories get a delete button. Default categories cannot be
                    // removed from this row.
                    if (!isDefault) {
                        drawMinecraftButton(guiGraphics, rowRight - 24, rowY + 3, 20, 14, true);
                        guiGraphics.method_25300(field_22793, "X", rowRight - 14, rowY + 6, 0xFFFF5555);
                    }
                }

                int scrollbarHeight = 138;
                guiGraphics.method_25294(scrollbarX, contentY, scrollbarX + 4, contentY + scrollbarHeight, 0xFF373737);
                if (maxScroll > 0) {
                    int thumbHeight = Math.max(10, scrollbarHeight * visibleRows / totalRows);
                    int thumbY = contentY + (scrollbarHeight - thumbHeight) * adminScrollIndex / maxScroll;
                    guiGraphics.method_25294(scrollbarX, thumbY, scrollbarX + 4, thumbY + thumbHeight, 0xFFC6C6C6);
                }

                int btnY = field_2800 + field_2779 - 25;

                class_2561 addCatLabel = class_2561.method_43471("welrolin.gui.admin_new_category");
                class_2561 assignLabel = class_2561.method_43471("welrolin.gui.admin_assign_item");
                int availCatW = rowRight - (ahX + 8) - 6;
                int addCatW = Math.max(96, field_22793.method_27525(addCatLabel) + 12);
                int assignW = Math.max(96, field_22793.method_27525(assignLabel) + 12);
                // This uses the same proportional shrink as the server-order buttons, with a 60 px
                // floor on each button.
                if (addCatW + assignW > availCatW) {
                    int sumC = addCatW + assignW;
                    addCatW = Math.max(60, availCatW * addCatW / sumC);
                    assignW = Math.max(60, availCatW - addCatW);
                }

                drawMinecraftButton(guiGraphics, ahX + 8, btnY, addCatW, 16, true);
                drawScrollingButtonString(guiGraphics, addCatLabel, ahX + 8, btnY, addCatW, btnY + 4, 0xFF55FF55);
                drawMinecraftButton(guiGraphics, rowRight - assignW, btnY, assignW, 16, true);
                drawScrollingButtonString(guiGraphics, assignLabel, rowRight - assignW, btnY, assignW, btnY + 4, 0xFFFFAA00);

            } else if (adminSubTab == 3) {
                int totalRows = adminAuditLogs.size();
                int visibleRows = 7;
                int maxScroll = Math.max(0, totalRows - visibleRows);
                if (adminScrollIndex > maxScroll) adminScrollIndex = maxScroll;

                if (!adminAuditLogs.isEmpty()) {
                    for (int i = 0; i < visibleRows; i++) {
                        int idx = adminScrollIndex + i;
                        if (idx >= totalRows) break;

                        String logLine = adminAuditLogs.get(idx);
                        int rowY = contentY + i * 20;
                        guiGraphics.method_25294(ahX + 6, rowY, rowRight, rowY + 18, 0x90000000);
                        drawOutline(guiGraphics, ahX + 6, rowY, rowW, 18, 0xFF454545);

                        String shortLog = logLine;
                        // Only lines that start with "[" and are longer than 21 characters are
                        // shortened. Characters 0–11 and the one at index 20 are dropped, the
                        // eight characters at 12–19 are shown in gray (§7), and everything from
                        // index 21 on is shown in white (§f). The length check keeps both
                        // substring calls in range.
                        if (shortLog.startsWith("[") && shortLog.length() > 21) {
                            shortLog = "§7" + shortLog.substring(12, 20) + " §f" + shortLog.substring(21);
                        }
                        guiGraphics.method_51433(field_22793, field_22793.method_27523(shortLog, rowW - 8), ahX + 10, rowY + 5, 0xDDDDDD, false);
                    }
                } else {
                    guiGraphics.method_27534(field_22793, class_2561.method_43471("welrolin.gui.admin_no_logs"), centerX, field_2800 + 90, 0x888888);
                }

                int scrollbarHeight = 138;
                guiGraphics.method_25294(scrollbarX, contentY, scrollbarX + 4, contentY + scrollbarHeight, 0xFF373737);
                if (maxScroll > 0) {
                    int thumbHeight = Math.max(10, scrollbarHeight * visibleRows / totalRows);
                    int thumbY = contentY + (scrollbarHeight - thumbHeight) * adminScrollIndex / maxScroll;
                    guiGraphics.method_25294(scrollbarX, thumbY, scrollbarX + 4, thumbY + thumbHeight, 0xFFC6C6C6);
                }

                int btnY = field_2800 + field_2779 - 25;
                class_2561 b1Label = class_2561.method_43471("welrolin.gui.admin_util_backup");
                class_2561 b2Label = class_2561.method_43471("welrolin.gui.admin_util_expire");
                class_2561 b3Label = class_2561.method_43471("welrolin.gui.admin_util_maint");

                int uGap = 4;
                // With ahWidth 240, the three buttons share 240 - 12 - 8 = 220 px. If all three
                // labels need their 54 px minimum, the sum is 162 and the spare 58 px is split as
                // 19 + 19 + 20. The last button takes the rounding remainder, so the row always
                // fills exactly uAvail.
                int uAvail = ahWidth - 12 - uGap * 2;
                int un1 = Math.max(54, field_22793.method_27525(b1Label) + 10);
                int un2 = Math.max(54, field_22793.method_27525(b2Label) + 10);
                int un3 = Math.max(54, field_22793.method_27525(b3Label) + 10);
                int uSum = un1 + un2 + un3;
                int uw1, uw2, uw3;
                if (uSum <= uAvail) {
                    int uExtra = uAvail - uSum;
                    uw1 = un1 + uExtra / 3;
                    uw2 = un2 + uExtra / 3;
                    uw3 = uAvail - uw1 - uw2;  
                } else {
                    // Each width is scaled in proportion to its label and floored at 36 px. If
                    // those floors push the total past uAvail, the widths fall back to equal
                    // thirds so the buttons never overrun the panel.
                    uw1 = Math.max(36, uAvail * un1 / uSum);
                    uw2 = Math.max(36, uAvail * un2 / uSum);
                    uw3 = Math.max(36, uAvail - uw1 - uw2);
                    if (uw1 + uw2 + uw3 > uAvail) {
                        uw1 = uAvail / 3;
                        uw2 = uAvail / 3;
                        uw3 = uAvail - uw1 - uw2;
                    }
                }
                int ux1 = ahX + 6;
                int ux2 = ux1 + uw1 + uGap;
                int ux3 = ux2 + uw2 + uGap;
                drawMinecraftButton(guiGraphics, ux1, btnY, uw1, 16, true);
                drawScrollingButtonString(guiGraphics, b1Label, ux1, btnY, uw1, btnY + 4, 0xFF55FF55);
                drawMinecraftButton(guiGraphics, ux2, btnY, uw2, 16, true);
                drawScrollingButtonString(guiGraphics, b2Label, ux2, btnY, uw2, btnY + 4, 0xFFFFAA00);
                drawMinecraftButton(guiGraphics, ux3, btnY, uw3, 16, true);
                drawScrollingButtonString(guiGraphics, b3Label, ux3, btnY, uw3, btnY + 4, 0xFFFF5555);
            }
        }
    }
}
