package com.welrolin.client;

import com.welrolin.db.AHDatabaseManager;
import com.welrolin.inventory.AuctionHouseMenu;
import com.rpgwarehouse.storage.client.ClientAveragePriceCache;
import com.rpgwarehouse.storage.client.ClientCurrencyCache;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_465;
import net.minecraft.class_7923;

import org.jetbrains.annotations.NotNull;

/**
 * Tabs as used here: 0 listings grid, 1 auctions grid, 2 own listings, orders, auctions and bids,
 * 3 inbox, 4 server orders and admin tools.
 */
public class AuctionHouseScreen extends class_465<AuctionHouseMenu> {

    private int currentTab = 0;
    /**
     * 0 means no overlay. Any other value hides all tooltips.
     */
    private int activeOverlay = 0;

    /**
     * Subtabs used here: 0 server orders, 2 category assignment, 3 audit logs.
     */
    private int adminSubTab = 0;
    private int adminScrollIndex = 0;
    private String adminSelectedCategory = "Weapons";

    private List<AHDatabaseManager.Listing> browseListings = new ArrayList<>();
    private List<AHDatabaseManager.Listing> myListings = new ArrayList<>();
    private List<AHDatabaseManager.BuyOrder> myBuyOrders = new ArrayList<>();
    private List<AHDatabaseManager.InboxMessage> inboxMessages = new ArrayList<>();
    /**
     * Kept as raw strings and parsed when hovered.
     */
    private List<String> serverOrders = new ArrayList<>();
    private List<String> adminAuditLogs = new ArrayList<>();
    private List<AHDatabaseManager.AuctionListing> activeAuctionsList = new ArrayList<>();
    private List<AHDatabaseManager.AuctionListing> myAuctions = new ArrayList<>();
    private List<AHDatabaseManager.AuctionListing> myBids = new ArrayList<>();

    /**
     * An entry left at its defaults has the empty stack, which the hover check skips.
     */
    private static class ServerOrderEntry {
        String id = "";
        String itemId = "minecraft:air";
        String type = "SELL";
        long price = 0;
        String currency = "c";
        String admin = "";
        class_1799 stack = class_1799.field_8037;
    }

    private int warehouseWidth;
    private int ahWidth = 240;

    private int warehouseResizeMode = 0;
    /**
     * 0 selects the automatic column count.
     */
    private int preferredAhCols = 0;

    /**
     * Counted in rows and shared by tabs 0 and 1.
     */
    private int browseScrollIndex = 0;

    private int myListingsScrollIndex = 0;
    private int inboxScrollIndex = 0;

    // Hover tooltips for the balance tabs, header buttons, slots and the rows of each tab; suppressed while an overlay is open.
    @Override
    protected void method_2380(@NotNull class_332 guiGraphics, int mouseX, int mouseY) {
        // While any overlay is open, nothing is shown, not even the super tooltip at the end.
        if (this.activeOverlay != 0) {
            return;
        }

        int x = this.field_2776;
        int y = this.field_2800;

        Map<String, ClientCurrencyCache.Entry> balances = ClientCurrencyCache.getBalances();
        if (!balances.isEmpty()) {
            int tabWidth = 75;
            int rowHeight = 26;
            int tabX = x - tabWidth;
            int tabY = y + 16;
            int idx = 0;
            // Rows follow the map's iteration order, so this order must match the order the tabs
            // are drawn in. Otherwise the tooltip describes the wrong group.
            for (Map.Entry<String, ClientCurrencyCache.Entry> entry : balances.entrySet()) {
                String groupName = entry.getKey();
                ClientCurrencyCache.Entry bal = entry.getValue();
                // Rows start 20 px below the top, 26 px apart. Index 2 sits at y + 72. Both bounds
                // are inclusive, so a shared edge pixel goes to the earlier row because the loop
                // returns first.
                int iy = tabY + 4 + idx * rowHeight;
                if (mouseX >= tabX && mouseX <= x && mouseY >= iy && mouseY <= iy + rowHeight) {
                    List<class_2561> tooltip = new ArrayList<>();
                    tooltip.add(class_2561.method_43469("welrolin.gui.tooltip.currency_group", groupName.toUpperCase()));
                    tooltip.add(class_2561.method_43469("welrolin.gui.tooltip.warehouse", formatFullBalance(bal.warehouse)));
                    tooltip.add(class_2561.method_43469("welrolin.gui.tooltip.inventory", formatFullBalance(bal.inventory)));
                    tooltip.add(class_2561.method_43469("welrolin.gui.tooltip.total", formatFullBalance(bal.total())));
                    guiGraphics.method_51434(this.field_22793, tooltip, mouseX, mouseY);
                    return;
                }
                idx++;
            }
        }

        int ahX = this.field_2776 + warehouseWidth;
        int rowRight = ahX + ahWidth - 12;
        int startY = this.field_2800 + 36;
        int cols = getEffectiveAhCols();
        int cardGap = 4;
        // With ahWidth 240 and 3 columns: (240 - 20 - 8) / 3 = 70 after integer division. cols
        // must be at least 1, since zero throws ArithmeticException here.
        int cardW = (ahWidth - 20 - (cols - 1) * cardGap) / cols;

        // In resize mode 2 the whole warehouse strip shows the expand hint and returns, so its
        // slots get no tooltip.
        if (warehouseResizeMode == 2) {
            if (mouseX >= x && mouseX < x + warehouseWidth && mouseY >= y && mouseY <= y + this.field_2779) {
                guiGraphics.method_51434(this.field_22793,
                        List.of(class_2561.method_43471("welrolin.gui.tooltip.expand_warehouse")),
                        mouseX, mouseY);
                return;
            }
        } else {
            int resizeBtnX = x + warehouseWidth - 18;
            int resizeBtnY = y + 4;
            if (mouseX >= resizeBtnX && mouseX <= resizeBtnX + 12 && mouseY >= resizeBtnY && mouseY <= resizeBtnY + 11) {
                // The compact hint only shows in mode 0 with more than 5 columns. Every other case
                // shows the minimize hint.
                String key = (warehouseResizeMode == 0 && this.field_2797.columns > 5)
                        ? "welrolin.gui.tooltip.resize_warehouse_compact"
                        : "welrolin.gui.tooltip.minimize_warehouse";
                guiGraphics.method_51434(this.field_22793,
                        List.of(class_2561.method_43471(key)),
                        mouseX, mouseY);
                return;
            }
            int visibleCols = getVisibleWarehouseCols();
            // The column scroll button sits 24 px left of the resize button. It exists only when
            // some, but not all, columns are visible.
            if (visibleCols > 0 && visibleCols < this.field_2797.columns) {
                if (mouseX >= resizeBtnX - 24 && mouseX <= resizeBtnX - 1 && mouseY >= resizeBtnY && mouseY <= resizeBtnY + 11) {
                    guiGraphics.method_51434(this.field_22793,
                            List.of(class_2561.method_43471("welrolin.gui.tooltip.scroll_warehouse_cols")),
                            mouseX, mouseY);
                    return;
                }
            }
        }

        int colBtnX = ahX + ahWidth - 34;
        int colBtnY = y + 4;
        if (mouseX >= colBtnX && mouseX <= colBtnX + 26 && mouseY >= colBtnY && mouseY <= colBtnY + 11) {
            String colKey = preferredAhCols == 0
                    ? "welrolin.gui.tooltip.ah_cols_auto"
                    : "welrolin.gui.tooltip.ah_cols_custom";
            // cols is the effective count, so the auto hint still shows the number actually in
            // use.
            guiGraphics.method_51434(this.field_22793,
                    List.of(class_2561.method_43469(colKey, cols)),
                    mouseX, mouseY);
            return;
        }

        // The hovered slot is checked after the header buttons and before every tab's rows. A
        // button drawn over a slot therefore wins, and a slot wins over a row.
        if (this.field_2787 != null && this.field_2787.method_7681()) {
            class_1799 stack = this.field_2787.method_7677();
            List<class_2561> tooltip = new ArrayList<>(
                    method_51454(stack)
            );

            // Only slot indices below totalWarehouseSlots are checked. The lock map key joins
            // activeTab and the slot index with a colon, e.g. "2:17".
            if (this.field_2787.field_7874 < this.field_2797.totalWarehouseSlots) {
                String key = this.field_2797.activeTab + ":" + this.field_2787.field_7874;
                if (this.field_2797.clientLockedSlots.containsKey(key)) {
                    String reason = this.field_2797.clientLockedSlots.get(key);
                    tooltip.add(class_2561.method_43469("welrolin.gui.tooltip.listed_on_ah", reason));
                }
            }

            // Admin right-click hints appear only on tab 4, for subtab 0 and subtab 2.
            if (this.currentTab == 4 && isAdmin()) {
                if (adminSubTab == 0) {
                    tooltip.add(class_2561.method_43471("welrolin.gui.tooltip.admin_right_click_server_order"));
                } else if (adminSubTab == 2) {
                    tooltip.add(class_2561.method_43469("welrolin.gui.tooltip.admin_right_click_assign_cat", adminSelectedCategory));
                }
            }
            ClientAveragePriceCache.appendAveragePriceTooltip(stack, tooltip);
            guiGraphics.method_51434(this.field_22793, tooltip, mouseX, mouseY);
            return;
        }

        if (currentTab == 0 && !browseListings.isEmpty()) {
            int visibleRows = 4;
            int totalVisible = visibleRows * cols;
            int totalItems = browseListings.size();
            for (int k = 0; k < totalVisible; k++) {
                // browseScrollIndex counts rows, not items. With cols 3, scroll 2 and k 4: itemIdx
                // is 10, row 1, col 1, and the card sits at ahX + 6 + (cardW + 4) and startY + 38.
                int itemIdx = browseScrollIndex * cols + k;
                if (itemIdx >= totalItems) break;
                int row = k / cols;
                int col = k % cols;
                int cardX = ahX + 6 + col * (cardW + cardGap);
                int cardY = startY + row * 38;
                if (mouseX >= cardX && mouseX <= cardX + cardW && mouseY >= cardY && mouseY <= cardY + 36) {
                    AHDatabaseManager.Listing l = browseListings.get(itemIdx);
                    class_1799 stack = l.getItemStack();
                    // An empty stack gives no tooltip. The loop goes on and ends at the super call
                    // if nothing else matches.
                    if (!stack.method_7960()) {
                        List<class_2561> tooltip =
                                new ArrayList<>(method_51454(stack));
                        tooltip.add(class_2561.method_43469("welrolin.gui.tooltip.listing_id", l.id));
                        tooltip.add(class_2561.method_43469("welrolin.gui.tooltip.price_each", l.priceEach, l.currencyGroup.toUpperCase()));
                        
                        // The two flags pick one of four role keys: server_buys, server_sells,
                        // buyer or seller.
                        class_2561 roleComp = class_2561.method_43471(
                            "welrolin.role." + (l.isServerOrder ? (l.isBuyOrder ? "server_buys" : "server_sells") : (l.isBuyOrder ? "buyer" : "seller")));
                        // Anonymous takes precedence over the server name, so an anonymous server
                        // order shows as anonymous.
                        class_2561 nameComp = l.anonymous
                            ? class_2561.method_43471("welrolin.name.anonymous")
                            : l.isServerOrder
                                ? class_2561.method_43471("welrolin.name.server")
                                : class_2561.method_43470(l.sellerName);
                        tooltip.add(class_2561.method_43469("welrolin.gui.tooltip.role_name", roleComp, nameComp));

                        // Admins also get the real seller name when the listing is anonymous.
                        if (isAdmin() && l.anonymous && l.sellerName != null && !l.sellerName.isEmpty()) {
                            tooltip.add(class_2561.method_43469("welrolin.gui.tooltip.admin_real_seller", l.sellerName));
                        }
                        if (l.startTime != null && l.startTime.getTime() > 0)
                            tooltip.add(class_2561.method_43469("welrolin.gui.tooltip.order_age", formatOrderAge(l.startTime.getTime())));
                        // Finish dates are shown only for player sell listings, not server orders
                        // or buy orders.
                        if (!l.isServerOrder && !l.isBuyOrder && l.endTime != null && l.endTime.getTime() > 0)
                            tooltip.add(class_2561.method_43469("welrolin.gui.tooltip.finish_date", formatFinishDate(l.endTime.getTime())));
                        if (isAdmin()) tooltip.add(class_2561.method_43471("welrolin.gui.tooltip.admin_right_click_mod"));
                        ClientAveragePriceCache.appendAveragePriceTooltip(stack, tooltip);
                        guiGraphics.method_51434(this.field_22793, tooltip, mouseX, mouseY);
                        return;
                    }
                }
            }
        }

        if (currentTab == 1 && !activeAuctionsList.isEmpty()) {
            int visibleRows = 4;
            int totalVisible = visibleRows * cols;
            int totalItems = activeAuctionsList.size();
            for (int k = 0; k < totalVisible; k++) {
                // Tab 1 shares browseScrollIndex and the card grid with tab 0.
                int itemIdx = browseScrollIndex * cols + k;
                if (itemIdx >= totalItems) break;
                int row = k / cols;
                int col = k % cols;
                int cardX = ahX + 6 + col * (cardW + cardGap);
                int cardY = startY + row * 38;
                if (mouseX >= cardX && mouseX <= cardX + cardW && mouseY >= cardY && mouseY <= cardY + 36) {
                    AHDatabaseManager.AuctionListing a = activeAuctionsList.get(itemIdx);
                    class_1799 stack = a.getItemStack();
                    if (!stack.method_7960()) {
                        List<class_2561> tooltip =
                                new ArrayList<>(method_51454(stack));
                        tooltip.add(class_2561.method_43469("welrolin.gui.tooltip.auction_id", a.id));
                        // Until the first bid, currentBid is 0 and the start price is shown
                        // instead.
                        long current = a.currentBid > 0 ? a.currentBid : a.startPrice;
                        tooltip.add(class_2561.method_43469("welrolin.gui.tooltip.current_bid", current, a.currencyGroup.toUpperCase()));
                        if (a.buyoutPrice > 0)
                            tooltip.add(class_2561.method_43469("welrolin.gui.tooltip.buyout_price", a.buyoutPrice, a.currencyGroup.toUpperCase()));
                        long secs = a.getSecondsRemaining();
                        // Whole hours and leftover minutes only: 7385 seconds shows 2 and 3, and
                        // the 5 seconds are dropped. Zero or less shows the ended text.
                        String timeStr = secs <= 0
                                ? class_2561.method_43471("welrolin.gui.ended").getString()
                                : class_2561.method_43469("welrolin.gui.time_left", secs / 3600, (secs % 3600) / 60).getString();
                        tooltip.add(class_2561.method_43469("welrolin.gui.tooltip.time_remaining", timeStr));
                        class_2561 sellerComp = a.anonymous
                            ? class_2561.method_43471("welrolin.name.anonymous")
                            : class_2561.method_43470(a.sellerName);
                        tooltip.add(class_2561.method_43469("welrolin.gui.tooltip.seller", sellerComp));

                        if (isAdmin() && a.anonymous && a.sellerName != null && !a.sellerName.isEmpty()) {
                            tooltip.add(class_2561.method_43469("welrolin.gui.tooltip.admin_real_seller", a.sellerName));
                        }
                        if (a.startTime != null && a.startTime.getTime() > 0)
                            tooltip.add(class_2561.method_43469("welrolin.gui.tooltip.order_age", formatOrderAge(a.startTime.getTime())));
                        if (a.endTime != null && a.endTime.getTime() > 0)
                            tooltip.add(class_2561.method_43469("welrolin.gui.tooltip.finish_date", formatFinishDate(a.endTime.getTime())));
                        if (isAdmin()) tooltip.add(class_2561.method_43471("welrolin.gui.tooltip.admin_right_click_mod"));
                        ClientAveragePriceCache.appendAveragePriceTooltip(stack, tooltip);
                        guiGraphics.method_51434(this.field_22793, tooltip, mouseX, mouseY);
                        return;
                    }
                }
            }
        }

        // Tab 2 scrolls one combined list: listings, then buy orders, then own auctions, then
        // bids. idx runs across all four loops, so myListingsScrollIndex is an offset into that
        // combined sequence. At most 5 rows show, at a 30 px pitch.
        if (currentTab == 2 && mouseX >= ahX + 6 && mouseX <= rowRight) {
            int idx = 0;
            int visibleIdx = 0;
            for (AHDatabaseManager.Listing l : myListings) {
                if (idx >= myListingsScrollIndex && visibleIdx < 5) {
                    int rowY = startY + visibleIdx * 30;
                    if (mouseY >= rowY && mouseY <= rowY + 28) {
                        class_1799 stack = l.getItemStack();
                        List<class_2561> tooltip = new ArrayList<>(method_51454(stack));
                        tooltip.add(class_2561.method_43469("welrolin.gui.tooltip.listing_id", l.id));
                        tooltip.add(class_2561.method_43469("welrolin.gui.tooltip.progress_sold", l.soldQuantity, l.quantity));
                        // Earnings count only the sold part, e.g. 3 sold at 50 each shows 150.
                        tooltip.add(class_2561.method_43469("welrolin.gui.tooltip.earnings", l.soldQuantity * l.priceEach, l.currencyGroup.toUpperCase()));
                        if (l.startTime != null && l.startTime.getTime() > 0)
                            tooltip.add(class_2561.method_43469("welrolin.gui.tooltip.order_age", formatOrderAge(l.startTime.getTime())));
                        if (l.endTime != null && l.endTime.getTime() > 0)
                            tooltip.add(class_2561.method_43469("welrolin.gui.tooltip.finish_date", formatFinishDate(l.endTime.getTime())));
                        ClientAveragePriceCache.appendAveragePriceTooltip(stack, tooltip);
                        guiGraphics.method_51434(this.field_22793, tooltip, mouseX, mouseY);
                        return;
                    }
                    visibleIdx++;
                }
                idx++;
            }
            for (AHDatabaseManager.BuyOrder o : myBuyOrders) {
                if (idx >= myListingsScrollIndex && visibleIdx < 5) {
                    int rowY = startY + visibleIdx * 30;
                    if (mouseY >= rowY && mouseY <= rowY + 28) {
                        // A buy order holds only an item id, so a default stack is built from the
                        // registry for the name line and the average price. The item's own tooltip
                        // lines are not added.
                        class_1799 dummy = ((class_1792) class_7923.field_41178.method_10223(class_2960.method_60654(o.itemId))).method_7854();
                        List<class_2561> tooltip = new ArrayList<>();
                        tooltip.add(class_2561.method_43469("welrolin.gui.tooltip.buy_order_id", o.id));
                        tooltip.add(dummy.method_7964());
                        tooltip.add(class_2561.method_43469("welrolin.gui.tooltip.progress_bought", o.filledQuantity, o.quantity));
                        tooltip.add(class_2561.method_43469("welrolin.gui.tooltip.bid_price", o.priceEach, o.currencyGroup.toUpperCase()));
                        if (o.createdAt != null && o.createdAt.getTime() > 0)
                            tooltip.add(class_2561.method_43469("welrolin.gui.tooltip.order_age", formatOrderAge(o.createdAt.getTime())));
                        ClientAveragePriceCache.appendAveragePriceTooltip(dummy, tooltip);
                        guiGraphics.method_51434(this.field_22793, tooltip, mouseX, mouseY);
                        return;
                    }
                    visibleIdx++;
                }
                idx++;
            }
            for (AHDatabaseManager.AuctionListing a : myAuctions) {
                if (idx >= myListingsScrollIndex && visibleIdx < 5) {
                    int rowY = startY + visibleIdx * 30;
                    if (mouseY >= rowY && mouseY <= rowY + 28) {
                        class_1799 stack = a.getItemStack();
                        List<class_2561> tooltip = new ArrayList<>(method_51454(stack));
                        tooltip.add(class_2561.method_43469("welrolin.gui.tooltip.auction_id", a.id));
                        long price = a.currentBid > 0 ? a.currentBid : a.startPrice;
                        tooltip.add(class_2561.method_43469("welrolin.gui.tooltip.current_bid", price, a.currencyGroup.toUpperCase()));
                        if (a.buyoutPrice > 0)
                            tooltip.add(class_2561.method_43469("welrolin.gui.tooltip.buyout_price", a.buyoutPrice, a.currencyGroup.toUpperCase()));
                        long secs = a.getSecondsRemaining();
                        String timeStr = secs <= 0
                                ? class_2561.method_43471("welrolin.gui.ended").getString()
                                : class_2561.method_43469("welrolin.gui.time_left", secs / 3600, (secs % 3600) / 60).getString();
                        tooltip.add(class_2561.method_43469("welrolin.gui.tooltip.time_remaining", timeStr));
                        if (a.startTime != null && a.startTime.getTime() > 0)
                            tooltip.add(class_2561.method_43469("welrolin.gui.tooltip.order_age", formatOrderAge(a.startTime.getTime())));
                        if (a.endTime != null && a.endTime.getTime() > 0)
                            tooltip.add(class_2561.method_43469("welrolin.gui.tooltip.finish_date", formatFinishDate(a.endTime.getTime())));
                        ClientAveragePriceCache.appendAveragePriceTooltip(stack, tooltip);
                        guiGraphics.method_51434(this.field_22793, tooltip, mouseX, mouseY);
                        return;
                    }
                    visibleIdx++;
                }
                idx++;
            }
            for (AHDatabaseManager.AuctionListing a : myBids) {
                if (idx >= myListingsScrollIndex && visibleIdx < 5) {
                    int rowY = startY + visibleIdx * 30;
                    if (mouseY >= rowY && mouseY <= rowY + 28) {
                        class_1799 stack = a.getItemStack();
                        List<class_2561> tooltip = new ArrayList<>(method_51454(stack));
                        tooltip.add(class_2561.method_43469("welrolin.gui.tooltip.auction_id", a.id));
                        // Unlike the other auction rows, this shows currentBid with no startPrice
                        // fallback.
                        tooltip.add(class_2561.method_43469("welrolin.gui.tooltip.current_bid", a.currentBid, a.currencyGroup.toUpperCase()));
                        if (a.buyoutPrice > 0)
                            tooltip.add(class_2561.method_43469("welrolin.gui.tooltip.buyout_price", a.buyoutPrice, a.currencyGroup.toUpperCase()));
                        // A null currentBidderUuid always counts as outbid. Otherwise it must
                        // equal field_1724's method_5667().
                        boolean isHighest = a.currentBidderUuid != null && a.currentBidderUuid.equals(class_310.method_1551().field_1724.method_5667());
                        tooltip.add(class_2561.method_43471(isHighest
                                ? "welrolin.gui.tooltip.status_highest"
                                : "welrolin.gui.tooltip.status_outbid"));
                        long secs = a.getSecondsRemaining();
                        String timeStr = secs <= 0
                                ? class_2561.method_43471("welrolin.gui.ended").getString()
                                : class_2561.method_43469("welrolin.gui.time_left", secs / 3600, (secs % 3600) / 60).getString();
                        tooltip.add(class_2561.method_43469("welrolin.gui.tooltip.time_remaining", timeStr));
                        if (a.startTime != null && a.startTime.getTime() > 0)
                            tooltip.add(class_2561.method_43469("welrolin.gui.tooltip.order_age", formatOrderAge(a.startTime.getTime())));
                        if (a.endTime != null && a.endTime.getTime() > 0)
                            tooltip.add(class_2561.method_43469("welrolin.gui.tooltip.finish_date", formatFinishDate(a.endTime.getTime())));
                        ClientAveragePriceCache.appendAveragePriceTooltip(stack, tooltip);
                        guiGraphics.method_51434(this.field_22793, tooltip, mouseX, mouseY);
                        return;
                    }
                    visibleIdx++;
                }
                idx++;
            }
        }

        if (currentTab == 3 && !inboxMessages.isEmpty() && mouseX >= ahX + 6 && mouseX <= rowRight) {
            int maxRows = 5;
            for (int rowIdx = 0; rowIdx < maxRows; rowIdx++) {
                // inboxScrollIndex is an item offset. Up to 5 rows, 30 px apart, each 28 px tall.
                int i = inboxScrollIndex + rowIdx;
                if (i >= inboxMessages.size()) break;
                int rowY = startY + rowIdx * 30;
                if (mouseY >= rowY && mouseY <= rowY + 28) {
                    AHDatabaseManager.InboxMessage m = inboxMessages.get(i);
                    // An item message takes precedence over a currency amount. A message with
                    // neither shows no tooltip.
                    if (m.itemSnbt != null && !m.itemSnbt.isEmpty()) {
                        class_1799 stack = AHDatabaseManager.snbtToItem(m.itemSnbt);
                        List<class_2561> tooltip = new ArrayList<>(method_51454(stack));
                        if (m.isClaimed) {
                            tooltip.add(class_2561.method_43471("welrolin.gui.claimed"));
                        } else {
                            tooltip.add(class_2561.method_43471("welrolin.gui.click_to_claim"));
                            // Relist details only appear on unclaimed messages with a positive
                            // relistPrice.
                            if (m.relistPrice > 0)
                                tooltip.add(class_2561.method_43469("welrolin.gui.tooltip.relist_info", m.relistPrice, m.relistCurrency.toUpperCase(), m.relistDuration));
                        }
                        ClientAveragePriceCache.appendAveragePriceTooltip(stack, tooltip);
                        guiGraphics.method_51434(this.field_22793, tooltip, mouseX, mouseY);
                        return;
                    } else if (m.currencyAmount > 0) {
                        List<class_2561> tooltip = new ArrayList<>();
                        tooltip.add(class_2561.method_43469("welrolin.gui.reward", m.currencyAmount, m.currencyGroup));
                        if (m.isClaimed) tooltip.add(class_2561.method_43471("welrolin.gui.claimed"));
                        else tooltip.add(class_2561.method_43471("welrolin.gui.click_to_claim"));
                        guiGraphics.method_51434(this.field_22793, tooltip, mouseX, mouseY);
                        return;
                    }
                }
            }
        }

        // Non-admins see server orders on tab 4 whatever adminSubTab holds; admins see them only
        // on subtab 0. These rows start at y + 34 with a 28 px pitch, not at startY.
        if (currentTab == 4 && (!isAdmin() || adminSubTab == 0) && !serverOrders.isEmpty()) {
            if (mouseX >= ahX + 6 && mouseX <= rowRight) {
                int contentY = this.field_2800 + 34;
                int maxRows = 5;
                for (int rowIdx = 0; rowIdx < maxRows; rowIdx++) {
                    int idx = adminScrollIndex + rowIdx;
                    if (idx >= serverOrders.size()) break;
                    int rowY = contentY + rowIdx * 28;
                    if (mouseY >= rowY && mouseY <= rowY + 26) {
                        // The stored string is parsed on every hover, not cached.
                        ServerOrderEntry so = parseServerOrder(serverOrders.get(idx));
                        if (!so.stack.method_7960()) {
                            List<class_2561> tooltip = new ArrayList<>(method_51454(so.stack));
                            tooltip.add(class_2561.method_43469("welrolin.gui.tooltip.listing_id", so.id));
                            tooltip.add(class_2561.method_43469("welrolin.gui.tooltip.price_each", so.price, so.currency.toUpperCase()));
                            ClientAveragePriceCache.appendAveragePriceTooltip(so.stack, tooltip);
                            guiGraphics.method_51434(this.field_22793, tooltip, mouseX, mouseY);
                            return;
                        }
                    }
                }
            }
        }

        if (currentTab == 4 && isAdmin()) {
            // Audit rows are 20 px apart, up to 7 of them, and the tooltip holds the full log
            // line.
            if (adminSubTab == 3 && !adminAuditLogs.isEmpty() && mouseX >= ahX + 6 && mouseX <= rowRight) {
                int contentY = this.field_2800 + 34;
                int maxRows = 7;
                for (int rowIdx = 0; rowIdx < maxRows; rowIdx++) {
                    int idx = adminScrollIndex + rowIdx;
                    if (idx >= adminAuditLogs.size()) break;
                    int rowY = contentY + rowIdx * 20;
                    if (mouseY >= rowY && mouseY <= rowY + 18) {
                        List<class_2561> tooltip = new ArrayList<>();
                        tooltip.add(class_2561.method_43470(adminAuditLogs.get(idx)));
                        guiGraphics.method_51434(this.field_22793, tooltip, mouseX, mouseY);
                        return;
                    }
                }
            }
        }

        // Reached only when no earlier check showed a tooltip.
        super.method_2380(guiGraphics, mouseX, mouseY);
    }
}
