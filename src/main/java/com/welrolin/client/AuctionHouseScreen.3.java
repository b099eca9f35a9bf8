package com.welrolin.client;

import com.welrolin.db.AHDatabaseManager;
import com.welrolin.inventory.AuctionHouseMenu;
import com.rpgwarehouse.storage.client.ClientAveragePriceCache;
import com.rpgwarehouse.storage.client.ClientCurrencyCache;
import com.rpgwarehouse.storage.config.ModConfig;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1109;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3417;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_465;
import net.minecraft.class_7923;

/**
 * Auction house client screen. At most one modal overlay is active at a time, selected by
 * activeOverlay. Each overlay shows only its own input fields and hides them again when it closes.
 */
public class AuctionHouseScreen extends class_465<AuctionHouseMenu> {
    
    private int currentTab = 0;
    private class_4185 btnCategoryFilter;
    private class_4185 btnSortCycle;
    
    private final List<String> categories = new ArrayList<>();
    private int activeCategoryIndex = 0;
    private int activeSortIndex = 0; // 0 = Newest, 1 = Price, 2 = Expiring
    private boolean sortAscending = false;
    private class_4185 btnClaimInbox;
    private class_4185 btnRelistInbox;
    
    // Overlay Modal state
    private int activeOverlay = 0; // 0 = none, 1 = listing setup, 2 = listing confirm, 3 = purchase confirm, 4 = buy order setup, 5 = buy order confirm, 7 = fulfill buy order, 8 = auction setup, 9 = auction confirm, 10 = place bid
    private AHDatabaseManager.Listing selectedListing;
    private AHDatabaseManager.InboxMessage selectedInboxMessage;
    private class_1735 selectedListingSlot;
    
    // Listing setup fields
    private class_342 priceInput;
    private class_342 buyoutInput;
    private int listingDurationHours = 24;
    private boolean listAnonymously = false;
    
    // Buy Order fields
    private class_342 buyOrderItemField;
    private class_342 buyOrderQtyField;
    private class_342 buyOrderPriceField;
    private class_342 purchaseQtyField;
    
    // List items storage
    private List<AHDatabaseManager.InboxMessage> inboxMessages = new ArrayList<>();
    private List<String> serverOrders = new ArrayList<>();
    private List<String> adminAuditLogs = new ArrayList<>();
    
    /**
     * A parsed server order row. Its defaults stand in for any fields the order string does not
     * supply.
     */
    private static class ServerOrderEntry {
        String id = "";
        String itemId = "minecraft:air";
        String type = "SELL"; // "SELL" or "BUY"
        long price = 0;
        String currency = "c";
        String admin = "";
        class_1799 stack = class_1799.field_8037;
    }
    private AHDatabaseManager.AuctionListing selectedAuction;
    private boolean autoRefill = false;
    private String selectedCurrency = "c";
    private boolean currencyDropdownOpen = false;
    private boolean categoryDropdownOpen = false;

    public void receiveInboxMessages(List<AHDatabaseManager.InboxMessage> messages) {
        this.inboxMessages = messages;
        // A fresh message list arrives, so the selection is re-pointed to the matching id in it.
        // If the message is gone or already claimed, the selection is dropped and its action
        // buttons are disabled.
        if (this.selectedInboxMessage != null) {
            boolean exists = false;
            for (AHDatabaseManager.InboxMessage m : messages) {
                if (m.id == this.selectedInboxMessage.id) {
                    this.selectedInboxMessage = m;
                    exists = true;
                    break;
                }
            }
            if (!exists || this.selectedInboxMessage.isClaimed) {
                this.selectedInboxMessage = null;
                btnClaimInbox.field_22763 = false;
                if (btnRelistInbox != null) {
                    btnRelistInbox.field_22763 = false;
                }
            }
        }
    }

    public void receiveServerOrders(List<String> orders) {
        this.serverOrders = new ArrayList<>();
        this.adminAuditLogs = new ArrayList<>();
        for (String entry : orders) {
            // Entries prefixed with "LOG|" are admin audit lines. The four-character prefix is
            // stripped, and every other entry is kept as an order string.
            if (entry.startsWith("LOG|")) {
                this.adminAuditLogs.add(entry.substring(4));
            } else {
                this.serverOrders.add(entry);
            }
        }
    }

    private void toggleCategoryDropdown() {
        categoryDropdownOpen = !categoryDropdownOpen;
    }

    public void updateCategories(List<String> dbCategories) {
        // The selection is remembered by name, not by index, because the list is rebuilt. If that
        // name no longer exists, the filter resets to "All" at index 0.
        String currentSelection = (activeCategoryIndex >= 0 && activeCategoryIndex < categories.size()) ? categories.get(activeCategoryIndex) : "All";
        categories.clear();
        categories.add("All");
        categories.add("Weapons");
        categories.add("Armor");
        categories.add("Tools");
        categories.add("Resources");
        categories.add("Blocks");
        
        for (String cat : dbCategories) {
            if (!categories.contains(cat)) {
                categories.add(cat);
            }
        }
        if (!categories.contains("Uncategorized")) {
            categories.add("Uncategorized");
        }
        
        // Restore active selection index
        int newIndex = categories.indexOf(currentSelection);
        if (newIndex != -1) {
            activeCategoryIndex = newIndex;
        } else {
            activeCategoryIndex = 0;
        }
        
        // Update button text
        String catName = categories.get(activeCategoryIndex);
        class_2561 displayName;
        // Built-in categories use translation keys. Categories that come from the database are
        // shown as literal text.
        if (catName.equals("All") || catName.equals("Weapons") || catName.equals("Armor") || catName.equals("Tools") || catName.equals("Resources") || catName.equals("Blocks") || catName.equals("Uncategorized")) {
            displayName = class_2561.method_43471("welrolin.category." + catName.toLowerCase());
        } else {
            displayName = class_2561.method_43470(catName);
        }
        btnCategoryFilter.method_25355(class_2561.method_43469("welrolin.gui.category_filter", new Object[]{displayName}));
        updateDynamicButtonLayouts();
    }

    private void cycleSort() {
        // Cycles 0 → 1 → 2 → 0. Each mode sets its own sort direction, and the change triggers a
        // data re-sync.
        activeSortIndex = (activeSortIndex + 1) % 3;
        if (activeSortIndex == 0) {
            btnSortCycle.method_25355(class_2561.method_43471("welrolin.gui.sort_recent"));
            sortAscending = false; // Newest
        } else if (activeSortIndex == 1) {
            btnSortCycle.method_25355(class_2561.method_43471("welrolin.gui.sort_price"));
            sortAscending = true; // Cheapest first
        } else {
            btnSortCycle.method_25355(class_2561.method_43471("welrolin.gui.sort_expiry"));
            sortAscending = true; // Expiring soon
        }
        updateDynamicButtonLayouts();
        
        requestDataSync();
    }

    private void playClickSound() {
        class_310.method_1551().method_1483().method_4873(
            class_1109.method_47978(class_3417.field_15015, 1.0f)
        );
    }

    /**
     * Switching tabs closes any overlay, hides every input field and clears all selections. This
     * keeps state from one tab from leaking into another.
     */
    private void changeTab(int tabIndex) {
        this.currentTab = tabIndex;
        this.activeOverlay = 0;
        categoryDropdownOpen = false;
        priceInput.method_1862(false);
        buyoutInput.method_1862(false);
        buyOrderItemField.method_1862(false);
        buyOrderQtyField.method_1862(false);
        buyOrderPriceField.method_1862(false);
        purchaseQtyField.method_1862(false);
        selectedListing = null;
        selectedInboxMessage = null;
        selectedAuction = null;
        playClickSound();
        requestDataSync();
    }

    private void openListingSetupOverlay(class_1735 slot) {
        if (slot.method_7677().method_7960()) return;
        this.selectedListingSlot = slot;
        this.activeOverlay = 1;
        // The overlay starts from fresh defaults each time it opens: empty price, 24 hours, not
        // anonymous, and the first available currency.
        priceInput.method_1852("");
        priceInput.method_1862(true);
        listAnonymously = false;
        listingDurationHours = 24;
        
        List<String> list = getCurrencyTypes();
        selectedCurrency = list.get(0);
        currencyDropdownOpen = false;
    }

    private void openConfirmListingOverlay() {
        long price;
        // A non-numeric or non-positive price leaves the setup overlay open without any message.
        try { price = Long.parseLong(priceInput.method_1882()); } catch (NumberFormatException e) { return; }
        if (price <= 0) return;
        
        // Validate price against Average Going Price limits
        class_1799 stack = selectedListingSlot.method_7677();
        String itemId = class_7923.field_41178.method_10221(stack.method_7909()).toString();
        double avgPrice = ClientAveragePriceCache.getAveragePrice(itemId, selectedCurrency);
        // An average of zero or less means there is no price history, so any positive price is
        // accepted.
        if (avgPrice > 0) {
            // The allowed band is half to one and a half times the average, with the floor never
            // below 1. For an average of 10 the band is 5 to 15; for an average of 1.5 it is 1 to
            // 3, since floor(0.75) is 0 and is raised to 1, and ceil(2.25) is 3.
            long minPrice = Math.max(1L, (long) Math.floor(avgPrice * 0.5));
            long maxPrice = (long) Math.ceil(avgPrice * 1.5);
            if (price < minPrice || price > maxPrice) {
                if (class_310.method_1551().field_1724 != null) {
                    class_310.method_1551().field_1724.method_43496(
                        class_2561.method_43470("§cPrice must be between " + minPrice + " and " + maxPrice + " (" + selectedCurrency + ") for +/- 50% of the average going price (" + String.format("%.1f", avgPrice) + ").")
                    );
                }
                return;
            }
        }
        
        priceInput.method_1862(false);
        activeOverlay = 2;
    }

    private void openConfirmPurchaseOverlay() {
        if (selectedListing == null) return;
        // Buy orders are answered by selling into them, so they go to the fulfil overlay instead
        // of the purchase overlay.
        if (selectedListing.isBuyOrder) {
            openConfirmFulfillOverlay();
        } else {
            activeOverlay = 3;
            // Server orders always default to a quantity of 1. Player listings default to
            // everything left, which is quantity minus soldQuantity.
            int maxQty = selectedListing.isServerOrder ? 1 : (selectedListing.quantity - selectedListing.soldQuantity);
            purchaseQtyField.method_1852(String.valueOf(maxQty));
            purchaseQtyField.method_1862(true);
        }
    }

    private void openServerOrderPurchaseOrFulfill(ServerOrderEntry so) {
        // Turns a server order row into a Listing so it can reuse the normal purchase and fulfil
        // overlays. isServerOrder marks it for the special quantity rules.
        if (so == null || so.stack.method_7960()) return;
        boolean isBuyOrder = "BUY".equalsIgnoreCase(so.type);
        
        String snbt = AHDatabaseManager.makeSimpleItemSnbt(so.itemId);
        AHDatabaseManager.Listing l = new AHDatabaseManager.Listing(
            so.id,
            new UUID(0L, 0L),
            false,
            snbt,
            isBuyOrder ? Integer.MAX_VALUE : 999999, // Initial remaining qty
            0, // sold qty
            so.price,
            so.currency,
            new Timestamp(System.currentTimeMillis()),
            new Timestamp(System.currentTimeMillis() + 86400L * 1000 * 365 * 10), // expires in 10 years
            "ACTIVE",
            -1, -1, false
        );
        l.isBuyOrder = isBuyOrder;
        l.isServerOrder = true;
        l.sellerName = "Server";
        selectedListing = l;
        
        openConfirmPurchaseOverlay();
        playClickSound();
    }

    private void openBuyOrderSetupOverlay(class_1735 slot) {
        if (slot.method_7677().method_7960()) return;
        this.selectedListingSlot = slot;
        this.activeOverlay = 4;
        buyOrderQtyField.method_1852("1");
        buyOrderQtyField.method_1862(true);
        buyOrderPriceField.method_1852("");
        buyOrderPriceField.method_1862(true);
        
        List<String> list = getCurrencyTypes();
        selectedCurrency = list.get(0);
        currencyDropdownOpen = false;
    }

    private void openConfirmBuyOrderOverlay() {
        int qty;
        long price;
        try { qty = Integer.parseInt(buyOrderQtyField.method_1882()); price = Long.parseLong(buyOrderPriceField.method_1882()); }
        catch (NumberFormatException e) { return; }
        if (qty <= 0 || price <= 0) return;
        buyOrderQtyField.method_1862(false);
        buyOrderPriceField.method_1862(false);
        activeOverlay = 5;
    }

    private void openConfirmFulfillOverlay() {
        if (selectedListing == null) return;
        class_1799 target = selectedListing.getItemStack();
        class_1735 matchSlot = findMatchingItemSlot(target);
        if (matchSlot == null) {
            class_310.method_1551().field_1724.method_43496(
                class_2561.method_43471("welrolin.message.no_item_to_sell")
            );
            return;
        }
        this.selectedListingSlot = matchSlot;
        this.activeOverlay = 7;
        // For player buy orders the prefilled amount is the smaller of the stack size and the
        // amount still wanted. For server orders it is the whole matching stack.
        int maxAvailable = selectedListing.isServerOrder ? matchSlot.method_7677().method_7947() : Math.min(matchSlot.method_7677().method_7947(), selectedListing.quantity - selectedListing.soldQuantity);
        purchaseQtyField.method_1852(String.valueOf(maxAvailable));
        purchaseQtyField.method_1862(true);
    }

    private class_1735 findMatchingItemSlot(class_1799 target) {
        // First pass: prefer warehouse slots that are not locked
        for (class_1735 slot : this.field_2797.field_7761) {
            if (slot.field_7874 < this.field_2797.totalWarehouseSlots) {
                class_1799 stack = slot.method_7677();
                if (!stack.method_7960() && class_1799.method_31577(stack, target)) {
                    String key = this.field_2797.activeTab + ":" + slot.field_7874;
                    if (!this.field_2797.clientLockedSlots.containsKey(key)) {
                        return slot;
                    }
                }
            }
        }
        // Second pass: player inventory slots
        for (class_1735 slot : this.field_2797.field_7761) {
            // Slot indices from totalWarehouseSlots up to 35 past it are treated as the player's
            // main inventory.
            if (slot.field_7874 >= this.field_2797.totalWarehouseSlots && slot.field_7874 < this.field_2797.totalWarehouseSlots + 36) {
                class_1799 stack = slot.method_7677();
                if (!stack.method_7960() && class_1799.method_31577(stack, target)) {
                    return slot;
                }
            }
        }
        return null;
    }

    /**
     * Falls back from cached balances to configured currency groups, and then to "c". The list is
     * never empty, so callers can take element 0.
     */
    private List<String> getCurrencyTypes() {
        List<String> list = new ArrayList<>(ClientCurrencyCache.getBalances().keySet());
        if (list.isEmpty()) {
            list.addAll(ModConfig.get().currencyGroups.keySet());
        }
        if (list.isEmpty()) {
            list.add("c");
        }
        return list;
    }

    private void openAuctionSetupOverlay(class_1735 slot) {
        if (slot.method_7677().method_7960()) return;
        this.selectedListingSlot = slot;
        this.activeOverlay = 8;
        
        priceInput.method_1852("");
        priceInput.method_1862(true);
        
        buyoutInput.method_1852("");
        // The buyout field is shown only when the config allows buyouts, and confirmAuction reads
        // it under the same condition.
        buyoutInput.method_1862(ModConfig.get().allowAuctionBuyout);
        
        listAnonymously = false;
        listingDurationHours = 24;
        
        List<String> list = getCurrencyTypes();
        selectedCurrency = list.get(0);
        currencyDropdownOpen = false;
    }

    private void openConfirmAuctionOverlay() {
        long price;
        try { price = Long.parseLong(priceInput.method_1882()); } catch (NumberFormatException e) { return; }
        if (price <= 0) return;
        
        long buyout = 0;
        // An empty buyout field means no buyout. A non-numeric buyout aborts without a message. A
        // buyout of zero or less is not compared with the start price.
        if (ModConfig.get().allowAuctionBuyout && !buyoutInput.method_1882().trim().isEmpty()) {
            try {
                buyout = Long.parseLong(buyoutInput.method_1882().trim());
            } catch (NumberFormatException e) {
                return;
            }
            // A positive buyout must be at least the start price.
            if (buyout > 0 && buyout < price) {
                if (class_310.method_1551().field_1724 != null) {
                    class_310.method_1551().field_1724.method_43496(
                        class_2561.method_43471("welrolin.msg.buyout_lower_than_start")
                    );
                }
                return;
            }
        }
        
        // Validate price against Average Going Price limits
        class_1799 stack = selectedListingSlot.method_7677();
        String itemId = class_7923.field_41178.method_10221(stack.method_7909()).toString();
        double avgPrice = ClientAveragePriceCache.getAveragePrice(itemId, selectedCurrency);
        if (avgPrice > 0) {
            long minPrice = Math.max(1L, (long) Math.floor(avgPrice * 0.5));
            long maxPrice = (long) Math.ceil(avgPrice * 1.5);
            if (price < minPrice || price > maxPrice) {
                if (class_310.method_1551().field_1724 != null) {
                    class_310.method_1551().field_1724.method_43496(
                        class_2561.method_43470("§cPrice must be between " + minPrice + " and " + maxPrice + " (" + selectedCurrency + ") for +/- 50% of the average going price (" + String.format("%.1f", avgPrice) + ").")
                    );
                }
                return;
            }
        }
        
        priceInput.method_1862(false);
        buyoutInput.method_1862(false);
        activeOverlay = 9;
    }

    private void openPlaceBidOverlay() {
        if (selectedAuction == null) return;
        activeOverlay = 10;
        
        // The bid field is prefilled with the smallest acceptable bid. With a current bid of 100
        // and an increment of 5 that is 105; with no bids it is the start price.
        long minBid = selectedAuction.currentBid > 0 ? selectedAuction.currentBid + ModConfig.get().minBidIncrement : selectedAuction.startPrice;
        priceInput.method_1852(String.valueOf(minBid));
        priceInput.method_1862(true);
    }

    /**
     * Hides every input field, not only the active overlay's fields. Any overlay can then be
     * closed the same way.
     */
    private void cancelOverlay() {
        this.activeOverlay = 0;
        priceInput.method_1862(false);
        buyoutInput.method_1862(false);
        buyOrderItemField.method_1862(false);
        buyOrderQtyField.method_1862(false);
        buyOrderPriceField.method_1862(false);
        purchaseQtyField.method_1862(false);
        currencyDropdownOpen = false;
    }

    private void confirmListing() {
        if (selectedListingSlot == null) return;
        long price = Long.parseLong(priceInput.method_1882());
        // The last boolean flags sources past the warehouse range, meaning the player inventory.
        // The price was validated when the confirm overlay opened.
        AHPacketsClient.requestCreateListing(
            this.field_2797.activeTab, selectedListingSlot.method_34266(), price, selectedCurrency, listingDurationHours, listAnonymously, selectedListingSlot.field_7874 >= this.field_2797.totalWarehouseSlots, autoRefill
        );

        cancelOverlay();
    }

    private void confirmAuction() {
        if (selectedListingSlot == null) return;
        long price = Long.parseLong(priceInput.method_1882());
        long buyout = 0;
        // A malformed buyout is sent as 0 here. openConfirmAuctionOverlay has already refused to
        // reach this step with malformed input.
        if (ModConfig.get().allowAuctionBuyout && !buyoutInput.method_1882().trim().isEmpty()) {
            try {
                buyout = Long.parseLong(buyoutInput.method_1882().trim());
            } catch (NumberFormatException e) {}
        }
        AHPacketsClient.requestCreateAuction(
            this.field_2797.activeTab,
            selectedListingSlot.method_34266(),
            price,
            buyout,
            selectedCurrency,
            listingDurationHours,
            listAnonymously,
            selectedListingSlot.field_7874 >= this.field_2797.totalWarehouseSlots
        );
        cancelOverlay();
    }

    private void confirmPlaceBid() {
        if (selectedAuction == null) return;
        long bidAmount;
        try { bidAmount = Long.parseLong(priceInput.method_1882()); } catch (NumberFormatException e) { return; }
        AHPacketsClient.requestPlaceBid(selectedAuction.id, bidAmount);
        cancelOverlay();
    }

    private void buyoutAuction() {
        // Sends nothing unless the auction has a positive buyout price.
        if (selectedAuction == null || selectedAuction.buyoutPrice <= 0) return;
        AHPacketsClient.requestBuyoutAuction(selectedAuction.id);
    }

    private void claimAllInbox() {
        AHPacketsClient.requestClaimAllInbox();
    }

    private void clearClaimedInbox() {
        AHPacketsClient.requestClearClaimedInbox();
    }

    private void relistInboxMessage() {
        // Relisting needs an unclaimed message that carries a positive relist price.
        if (selectedInboxMessage == null || selectedInboxMessage.isClaimed || selectedInboxMessage.relistPrice <= 0) return;
        AHPacketsClient.requestRelistInbox(selectedInboxMessage.id);
    }

    private void cancelAuction(String auctionId) {
        AHPacketsClient.requestCancelAuction(auctionId);
    }

    private void confirmPurchase() {
        if (selectedListing == null) return;
        int qtyToBuy = 1;
        try { qtyToBuy = Integer.parseInt(purchaseQtyField.method_1882()); } catch (NumberFormatException e) { qtyToBuy = 1; }
        int maxAvailable = selectedListing.quantity - selectedListing.soldQuantity;
        // The quantity is clamped to the remaining amount first and then raised to at least 1, so
        // the value sent is never below 1. Unparseable input already fell back to 1 above.
        if (qtyToBuy > maxAvailable) qtyToBuy = maxAvailable;
        if (qtyToBuy < 1) qtyToBuy = 1;
        
        String registryId = class_7923.field_41178.method_10221(selectedListing.getItemStack().method_7909()).toString();
        AHPacketsClient.requestCreateBuyOrder(
            registryId, qtyToBuy, selectedListing.priceEach, selectedListing.currencyGroup
        );
        cancelOverlay();
    }

    private void confirmBuyOrder() {
        if (selectedListingSlot == null) return;
        String itemId = class_7923.field_41178.method_10221(selectedListingSlot.method_7677().method_7909()).toString();
        int qty = Integer.parseInt(buyOrderQtyField.method_1882());
        long price = Long.parseLong(buyOrderPriceField.method_1882());
        AHPacketsClient.requestCreateBuyOrder(
            itemId, qty, price, selectedCurrency
        );
        cancelOverlay();
    }

    private void confirmFulfillBuyOrder() {
        if (selectedListing == null || selectedListingSlot == null) return;
        int qtyToFulfill = 1;
        try { qtyToFulfill = Integer.parseInt(purchaseQtyField.method_1882()); } catch (NumberFormatException e) { qtyToFulfill = 1; }
        AHPacketsClient.requestFulfillBuyOrder(
            selectedListing.id, selectedListing.isServerOrder, this.field_2797.activeTab, selectedListingSlot.method_34266(), selectedListingSlot.field_7874 >= this.field_2797.totalWarehouseSlots, qtyToFulfill
        );
        cancelOverlay();
    }
}
