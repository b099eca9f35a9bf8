package com.welrolin.client;

import com.welrolin.db.AHDatabaseManager;
import com.welrolin.inventory.AuctionHouseMenu;
import com.rpgwarehouse.storage.utils.SearchUtils;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_465;
import net.minecraft.class_7923;

public class AuctionHouseScreen extends class_465<AuctionHouseMenu> {

    // ── Tabs ──
    private int currentTab = 0; // 0 = Browse

    // ── Search & Filters ──
    private class_342 searchField;
    private class_4185 btnCategoryFilter;
    private class_4185 btnSortCycle;
    private class_4185 btnBuyNow;
    private class_4185 btnPlaceBid;
    private class_4185 btnBuyoutAuction;
    private final List<String> categories = new ArrayList<>();
    private int activeCategoryIndex = 0;
    private int activeSortIndex = 0;
    private boolean sortAscending = false;
    private class_4185 btnClaimInbox;
    private class_4185 btnClaimAllInbox;
    private class_4185 btnClearClaimedInbox;
    private class_4185 btnRelistInbox;

    // ── Modals ──
    // 0: None, 11: Admin Moderate, 12: Admin Create Server Order, 13: Admin Create Category,
    // 14: Admin Assign Category
    private int activeOverlay = 0;
    private AHDatabaseManager.Listing selectedListing;
    private class_1735 selectedListingSlot;

    // Modal input fields
    private class_342 priceInput;
    private class_342 buyoutInput;
    private class_342 buyOrderItemField;
    private class_342 buyOrderQtyField;
    private class_342 buyOrderPriceField;
    private class_342 purchaseQtyField;

    // ── Local Data Storage ──
    private List<AHDatabaseManager.Listing> browseListings = new ArrayList<>();
    private List<AHDatabaseManager.Listing> myListings = new ArrayList<>();
    private List<AHDatabaseManager.BuyOrder> myBuyOrders = new ArrayList<>();
    private List<AHDatabaseManager.AuctionListing> activeAuctionsList = new ArrayList<>();
    private List<AHDatabaseManager.AuctionListing> myAuctions = new ArrayList<>();
    private List<AHDatabaseManager.AuctionListing> myBids = new ArrayList<>();

    private AHDatabaseManager.AuctionListing selectedAuction;

    // ── Admin Moderation ──
    private String adminSelectedCategory = "Weapons";
    private String adminModOrderId = "";
    private String adminModOrderLabel = "";
    private boolean adminServerOrderBuyType = false;

    /**
     * Dynamic warehouse placeholder width.
     */
    private int warehouseWidth;

    /**
     * Currency used by admin server-order creation.
     */
    private String selectedCurrency = "c";
    private boolean currencyDropdownOpen = false;

    @Override
    protected void method_25426() {
        super.method_25426();
        // warehouseWidth must be set before ahX is derived from it, so the layout runs once here
        // and again after the widgets exist.
        applyWarehouseLayout();

        int ahX = this.field_2776 + warehouseWidth;

        // ── Search field ──
        searchField = new class_342(this.field_22793, ahX + 8, this.field_2800 + 18, 100, 12,
                class_2561.method_43471("welrolin.gui.search_placeholder"));
        searchField.method_1880(32);
        searchField.method_1858(true);
        searchField.method_1852("");
        searchField.method_1868(0xFFFFFF);
        this.method_37063(searchField); // adds to element tree (getChildren)

        // ── Category filter ──
        btnCategoryFilter = class_4185.method_46430(
                class_2561.method_43471("welrolin.gui.category_filter_all"), b -> {
                    toggleCategoryDropdown();
                }).method_46434(ahX + 112, this.field_2800 + 18, 60, 12).method_46431();
        this.method_37063(btnCategoryFilter);

        // ── Sort cycle ──
        btnSortCycle = class_4185.method_46430(
                class_2561.method_43471("welrolin.gui.sort_recent"), b -> {
                    cycleSort();
                }).method_46434(ahX + 176, this.field_2800 + 18, 56, 12).method_46431();
        this.method_37063(btnSortCycle);

        btnBuyNow = class_4185.method_46430(
                class_2561.method_43471("welrolin.gui.buy_now"),
                b -> openConfirmPurchaseOverlay()).method_46434(ahX + 60, this.field_2800 + this.field_2779 - 22, 120, 14)
                .method_46431();
        // The bottom-row buttons share one y position and overlapping x ranges, so each starts
        // with field_22763 false.
        btnBuyNow.field_22763 = false;
        this.method_37063(btnBuyNow);

        btnPlaceBid = class_4185.method_46430(
                class_2561.method_43471("welrolin.gui.place_bid"),
                b -> openPlaceBidOverlay()).method_46434(ahX + 15, this.field_2800 + this.field_2779 - 22, 100, 14)
                .method_46431();
        btnPlaceBid.field_22763 = false;
        this.method_37063(btnPlaceBid);

        btnBuyoutAuction = class_4185.method_46430(
                class_2561.method_43471("welrolin.gui.buyout"),
                b -> buyoutAuction()).method_46434(ahX + 125, this.field_2800 + this.field_2779 - 22, 100, 14)
                .method_46431();
        btnBuyoutAuction.field_22763 = false;
        this.method_37063(btnBuyoutAuction);

        btnClaimInbox = class_4185.method_46430(
                class_2561.method_43471("welrolin.gui.claim_selection"),
                b -> claimInboxMessage()).method_46434(ahX + 6, this.field_2800 + this.field_2779 - 22, 54, 14)
                .method_46431();
        btnClaimInbox.field_22763 = false;
        this.method_37063(btnClaimInbox);

        btnClaimAllInbox = class_4185.method_46430(
                class_2561.method_43471("welrolin.gui.claim_all"),
                b -> claimAllInbox()).method_46434(ahX + 63, this.field_2800 + this.field_2779 - 22, 54, 14)
                .method_46431();
        btnClaimAllInbox.field_22763 = false;
        this.method_37063(btnClaimAllInbox);

        btnRelistInbox = class_4185.method_46430(
                class_2561.method_43471("welrolin.gui.relist"),
                b -> relistInboxMessage()).method_46434(ahX + 120, this.field_2800 + this.field_2779 - 22, 54, 14)
                .method_46431();
        btnRelistInbox.field_22763 = false;
        this.method_37063(btnRelistInbox);

        btnClearClaimedInbox = class_4185.method_46430(
                class_2561.method_43471("welrolin.gui.clear_claimed"),
                b -> clearClaimedInbox()).method_46434(ahX + 177, this.field_2800 + this.field_2779 - 22, 57, 14)
                .method_46431();
        btnClearClaimedInbox.field_22763 = false;
        this.method_37063(btnClearClaimedInbox);

        // Create modal input fields
        priceInput = new class_342(this.field_22793, 0, 0, 80, 12,
                class_2561.method_43471("welrolin.gui.price_each_placeholder"));
        priceInput.method_1880(9);
        priceInput.method_1858(true);
        priceInput.method_1852("");
        priceInput.method_1862(false);
        this.method_25429(priceInput);

        buyoutInput = new class_342(this.field_22793, 0, 0, 80, 12,
                class_2561.method_43471("welrolin.gui.buyout_placeholder"));
        buyoutInput.method_1880(9);
        buyoutInput.method_1858(true);
        buyoutInput.method_1852("");
        buyoutInput.method_1862(false);
        this.method_25429(buyoutInput);

        buyOrderItemField = new class_342(this.field_22793, 0, 0, 120, 12,
                class_2561.method_43471("welrolin.gui.item_id_placeholder"));
        buyOrderItemField.method_1880(64);
        buyOrderItemField.method_1858(true);
        buyOrderItemField.method_1852("");
        buyOrderItemField.method_1862(false);
        this.method_25429(buyOrderItemField);

        buyOrderQtyField = new class_342(this.field_22793, 0, 0, 40, 12,
                class_2561.method_43471("welrolin.gui.qty_placeholder"));
        buyOrderQtyField.method_1880(4);
        buyOrderQtyField.method_1858(true);
        buyOrderQtyField.method_1852("1");
        buyOrderQtyField.method_1862(false);
        this.method_25429(buyOrderQtyField);

        buyOrderPriceField = new class_342(this.field_22793, 0, 0, 60, 12,
                class_2561.method_43471("welrolin.gui.price_placeholder"));
        buyOrderPriceField.method_1880(9);
        buyOrderPriceField.method_1858(true);
        buyOrderPriceField.method_1852("");
        buyOrderPriceField.method_1862(false);
        this.method_25429(buyOrderPriceField);

        purchaseQtyField = new class_342(this.field_22793, 0, 0, 40, 12,
                class_2561.method_43471("welrolin.gui.qty_placeholder"));
        purchaseQtyField.method_1880(4);
        purchaseQtyField.method_1858(true);
        purchaseQtyField.method_1852("1");
        purchaseQtyField.method_1862(false);
        this.method_25429(purchaseQtyField);

        // Re-apply the layout now that the widgets exist
        applyWarehouseLayout();

        // Request data from the server
        requestDataSync();
    }

    /**
     * Returns false while no local player exists.
     */
    private boolean isAdmin() {
        return class_310.method_1551().field_1724 != null
                && class_310.method_1551().field_1724.method_5687(2);
    }

    private void sendAdminAction(String actionId, String targetId, String val1, long val2) {
        // Fields are joined with "|", so a target or value containing "|" would shift every later
        // field. For example, ("CATEGORY_CREATE", "Gems", "", 0) encodes as
        // "ACTION|CATEGORY_CREATE|Gems||0".
        String encoded = "ACTION|" + actionId + "|" + targetId + "|" + val1 + "|" + val2;
        AHPacketsClient.requestAdminRemoveServerOrder(encoded);
        playClickSound();
    }

    private static class ServerOrderEntry {
        String id = "";
        String itemId = "minecraft:air";
        String type = "SELL";
        long price = 0;
        String currency = "c";
        String admin = "";
        class_1799 stack = class_1799.field_8037;
    }

    /**
     * Parses "|"-separated "Key:value" fields in any order; unknown keys are ignored. For example,
     * "ID:7 | Item:minecraft:stick | Price:250 gold coins" gives price 250 and currency "gold
     * coins", because the split keeps everything after the first space. Any failure returns the
     * partly filled entry, never null.
     */
    private ServerOrderEntry parseServerOrder(String raw) {
        ServerOrderEntry entry = new ServerOrderEntry();
        try {
            String[] parts = raw.split("\\|");
            for (String p : parts) {
                p = p.trim();
                if (p.startsWith("ID:"))
                    entry.id = p.substring(3).trim();
                else if (p.startsWith("Item:"))
                    entry.itemId = p.substring(5).trim();
                else if (p.startsWith("Type:"))
                    entry.type = p.substring(5).trim();
                else if (p.startsWith("Price:")) {
                    String priceAndCurr = p.substring(6).trim();
                    String[] pp = priceAndCurr.split(" ", 2);
                    // A malformed number throws here and ends the whole loop, so later fields such
                    // as Admin stay at their defaults and the item stack is never resolved.
                    entry.price = Long.parseLong(pp[0].trim());
                    if (pp.length > 1)
                        entry.currency = pp[1].trim();
                } else if (p.startsWith("Admin:"))
                    entry.admin = p.substring(6).trim();
            }
            class_2960 rl = class_2960.method_12829(entry.itemId);
            if (rl != null) {
                class_1792 item = class_7923.field_41178.method_10223(rl);
                // Unknown ids and air both leave the stack as the default empty stack.
                if (item != null && item != class_1802.field_8162) {
                    entry.stack = new class_1799(item);
                }
            }
        } catch (Exception ignored) {
        }
        return entry;
    }

    private static class AdminModEntry {
        String id;
        class_1799 stack;
        String title;
        String subtitle;
        long price;
        String currency;
    }

    /**
     * Server orders are skipped, while every active auction is included.
     */
    private List<AdminModEntry> getAdminModEntries() {
        List<AdminModEntry> entries = new ArrayList<>();

        for (AHDatabaseManager.Listing l : browseListings) {
            if (l.isServerOrder)
                continue; // skip server orders
            AdminModEntry ent = new AdminModEntry();
            ent.id = l.id;
            ent.stack = l.getItemStack();
            // The § codes set colours. The "§7" after "(Anon)" restores grey for the rest of the
            // subtitle.
            String tag = l.isBuyOrder ? "§b[BUY] §f" : "§6[SELL] §f";
            ent.title = tag + ent.stack.method_7964().getString();
            String seller = l.sellerName != null ? l.sellerName : "?";
            if (l.anonymous)
                seller += " §d(Anon)§7";
            ent.subtitle = "§7" + l.id + " • " + seller + " • " + l.priceEach + " " + l.currencyGroup;
            ent.price = l.priceEach;
            ent.currency = l.currencyGroup;
            entries.add(ent);
        }

        for (AHDatabaseManager.AuctionListing a : activeAuctionsList) {
            AdminModEntry ent = new AdminModEntry();
            ent.id = a.id;
            ent.stack = a.getItemStack();
            ent.title = "§e[AUC] §f" + ent.stack.method_7964().getString();
            String seller = a.sellerName != null ? a.sellerName : "?";
            if (a.anonymous)
                seller += " §d(Anon)§7";
            // Auctions show the current bid once one exists, otherwise the start price. For
            // example, start 50 with no bid shows 50, and a bid of 75 shows 75.
            long p = a.currentBid > 0 ? a.currentBid : a.startPrice;
            ent.subtitle = "§7" + a.id + " • " + seller + " • " + p + " " + a.currencyGroup;
            ent.price = p;
            ent.currency = a.currencyGroup;
            entries.add(ent);
        }

        return entries;
    }

    /**
     * "All" and "Uncategorized" are excluded, so neither is offered as an assignment target.
     */
    private List<String> getAdminCategoriesList() {
        List<String> list = new ArrayList<>();
        for (String cat : this.categories) {
            if (!"All".equals(cat) && !"Uncategorized".equals(cat)) {
                list.add(cat);
            }
        }
        return list;
    }

    private boolean isDefaultCategory(String cat) {
        return "All".equals(cat) || "Weapons".equals(cat) || "Armor".equals(cat) ||
                "Tools".equals(cat) || "Resources".equals(cat) || "Blocks".equals(cat) ||
                "Uncategorized".equals(cat);
    }

    /**
     * priceInput is reused for moderation and prefilled with the entry's current price.
     */
    private void openAdminModerateOverlay(String id, String label, long currentPrice) {
        this.adminModOrderId = id;
        this.adminModOrderLabel = label;
        this.activeOverlay = 11;
        this.priceInput.method_1852(String.valueOf(currentPrice));
        this.priceInput.method_1862(true);
        this.priceInput.method_25365(true); // Automatically focuses the field
        playClickSound();
    }

    /**
     * The item id comes first from the argument, then from the selected slot's item, and finally
     * falls back to "minecraft:diamond". The price field is reused and preset to "100".
     */
    private void openAdminCreateServerOrderOverlay(String targetItemId) {
        this.activeOverlay = 12;
        if (targetItemId != null && !targetItemId.isEmpty()) {
            buyOrderItemField.method_1852(targetItemId);
        } else if (selectedListingSlot != null && !selectedListingSlot.method_7677().method_7960()) {
            buyOrderItemField
                    .method_1852(class_7923.field_41178.method_10221(selectedListingSlot.method_7677().method_7909())
                            .toString());
        } else {
            buyOrderItemField.method_1852("minecraft:diamond");
        }
        buyOrderItemField.method_1862(true);
        priceInput.method_1852("100");
        priceInput.method_1862(true);
        List<String> allCurrencyTypes = getCurrencyTypes();
        // Requires getCurrencyTypes to return at least one entry, because the first one becomes
        // the default currency.
        this.selectedCurrency = allCurrencyTypes.get(0);
        this.currencyDropdownOpen = false;
        playClickSound();
    }

    /**
     * The amount is always 1. Non-numeric or non-positive prices return silently and leave the
     * overlay open.
     */
    private void confirmAdminCreateServerOrder() {
        String id = this.buyOrderItemField.method_1882().trim();
        long price;
        int amount = 1;

        try {
            price = Long.parseLong(this.priceInput.method_1882().trim());
        } catch (NumberFormatException e) {
            return;
        }

        if (id.isEmpty() || price <= 0)
            return;

        // Validate Item Registry
        class_2960 rl = class_2960.method_12829(id);
        // The id must parse, be registered and not resolve to air. The chat message is sent only
        // when a local player exists.
        if (rl == null || !class_7923.field_41178.method_10250(rl)
                || class_7923.field_41178.method_10223(rl) == class_1802.field_8162) {
            if (class_310.method_1551().field_1724 != null) {
                class_310.method_1551().field_1724
                        .method_43496(class_2561.method_43469("welrolin.msg.admin_invalid_item", new Object[] { id }));
            }
            return;
        }

        AHPacketsClient.requestAdminCreateServerOrder(id, amount, price, this.selectedCurrency, this.adminServerOrderBuyType);

        // The overlay closes only after a request has been sent.
        this.cancelOverlay();
    }

    private void openAdminCreateCategoryOverlay() {
        this.activeOverlay = 13;
        this.buyOrderItemField.method_1852("");
        this.buyOrderItemField.method_1862(true);
        this.buyOrderItemField.method_25365(true);
        playClickSound();
    }

    /**
     * buyOrderItemField is reused here as the category-name input.
     */
    private void confirmAdminCreateCategory() {
        String name = this.buyOrderItemField.method_1882().trim();
        if (name.isEmpty()) {
            return;
        }
        sendAdminAction("CATEGORY_CREATE", name, "", 0L);
        // The new category is selected locally right after sending, without waiting for a server
        // reply.
        this.adminSelectedCategory = name;
        this.cancelOverlay();
    }

    /**
     * Same precedence as server-order creation, except that the fallback is an empty id rather
     * than a default item.
     */
    private void openAdminAssignCategoryOverlay(String targetItemId) {
        this.activeOverlay = 14;
        if (targetItemId != null && !targetItemId.isEmpty()) {
            buyOrderItemField.method_1852(targetItemId);
        } else if (selectedListingSlot != null && !selectedListingSlot.method_7677().method_7960()) {
            buyOrderItemField
                    .method_1852(class_7923.field_41178.method_10221(selectedListingSlot.method_7677().method_7909())
                            .toString());
        } else {
            buyOrderItemField.method_1852("");
        }
        buyOrderItemField.method_1862(true);
        buyOrderItemField.method_25365(true);
        playClickSound();
    }

    private void confirmAdminAssignCategory() {
        String id = this.buyOrderItemField.method_1882().trim();
        // Both an item id and a selected category are required. Otherwise nothing is sent.
        if (id.isEmpty() || this.adminSelectedCategory.isEmpty()) {
            return;
        }
        sendAdminAction("CATEGORY_ASSIGN", id, this.adminSelectedCategory, 0L);
        this.cancelOverlay();
    }

    // ── Data Syncing & Packet Callbacks ──

    private void requestDataSync() {
        // searchField is null until method_25426 creates it, so an empty query is used before
        // then.
        String query = searchField != null ? searchField.method_1882() : "";
        // Precondition: categories must already hold an entry at activeCategoryIndex. The list
        // starts empty, and get throws on a missing index.
        String category = categories.get(activeCategoryIndex);
        // Sort index 0 maps to "start_time", 1 to "price" and 2 to "time". Any other index falls
        // back to "start_time".
        String sort = "start_time";
        if (activeSortIndex == 1)
            sort = "price";
        if (activeSortIndex == 2)
            sort = "time";

        // Browse and auction requests share the same query, category and sort, so the two lists
        // stay consistent.
        AHPacketsClient.requestBrowse(query, category, sort, sortAscending);
        AHPacketsClient.requestAuctions(query, category, sort, sortAscending);
        AHPacketsClient.requestMyListings();
        AHPacketsClient.requestInbox();
        AHPacketsClient.requestAdminRequestServerOrders();
    }

    /**
     * Filtering is repeated locally with the current search text, and entries with a null or empty
     * stack are always dropped.
     */
    public void receiveBrowseListings(List<AHDatabaseManager.Listing> listings) {
        this.browseListings = new ArrayList<>();
        String q = searchField != null ? searchField.method_1882().trim().toLowerCase() : "";

        for (AHDatabaseManager.Listing listing : listings) {
            class_1799 stack = listing.getItemStack();
            if (stack == null || stack.method_7960())
                continue;

            boolean matchesItem = SearchUtils.matchesSearch(stack, q);
            // Sellers marked anonymous can only be found by name when the viewer is an admin.
            // Server orders never match by seller name.
            boolean matchesSeller = (!listing.anonymous || isAdmin()) && !listing.isServerOrder &&
                    listing.sellerName != null && listing.sellerName.toLowerCase().contains(q);

            // An empty query keeps every listing that has a non-empty stack.
            if (q.isEmpty() || matchesItem || matchesSeller) {
                this.browseListings.add(listing);
            }
        }

        // A selected server order is left untouched while another tab is open. Otherwise the
        // selection is swapped for the fresh copy with the same id, so later reads see updated
        // data.
        if (selectedListing != null && !(selectedListing.isServerOrder && currentTab != 0)) {
            boolean stillActive = false;
            for (AHDatabaseManager.Listing listing : browseListings) {
                if (listing.id.equals(selectedListing.id)) {
                    selectedListing = listing;
                    stillActive = true;
                    break;
                }
            }
            // If the listing vanished, the buy button returns to its initial false state.
            // btnBuyNow must already exist, so this callback expects method_25426 to have run.
            if (!stillActive) {
                selectedListing = null;
                btnBuyNow.field_22763 = false;
            }
        }
    }

    public void receiveMyListings(List<AHDatabaseManager.Listing> listings,
            List<AHDatabaseManager.BuyOrder> buyOrders,
            List<AHDatabaseManager.AuctionListing> auctions,
            List<AHDatabaseManager.AuctionListing> bids) {
        // The incoming lists are kept as passed, unlike the browse and auction callbacks, which
        // build new lists.
        this.myListings = listings;
        this.myBuyOrders = buyOrders;
        this.myAuctions = auctions;
        this.myBids = bids;
    }

    /**
     * Same filtering as browse listings, except that server orders are not excluded from seller
     * matching. A vanished selection is cleared without touching any button.
     */
    public void receiveAuctionsings(List<AHDatabaseManager.AuctionListing> auctions) {
        this.activeAuctionsList = new ArrayList<>();
        String q = searchField != null ? searchField.method_1882().trim().toLowerCase() : "";

        for (AHDatabaseManager.AuctionListing auction : auctions) {
            class_1799 stack = auction.getItemStack();
            if (stack == null || stack.method_7960())
                continue;

            boolean matchesItem = SearchUtils.matchesSearch(stack, q);
            boolean matchesSeller = (!auction.anonymous || isAdmin()) && auction.sellerName != null &&
                    auction.sellerName.toLowerCase().contains(q);

            if (q.isEmpty() || matchesItem || matchesSeller) {
                this.activeAuctionsList.add(auction);
            }
        }

        if (selectedAuction != null) {
            boolean stillActive = false;
            for (AHDatabaseManager.AuctionListing auction : activeAuctionsList) {
                if (auction.id.equals(selectedAuction.id)) {
                    selectedAuction = auction;
                    stillActive = true;
                    break;
                }
            }
            if (!stillActive) {
                selectedAuction = null;
            }
        }
    }

}
