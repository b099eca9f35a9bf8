package com.welrolin.client;

import com.welrolin.db.AHDatabaseManager;
import com.welrolin.inventory.AuctionHouseMenu;
import com.rpgwarehouse.storage.config.ModConfig;
import com.rpgwarehouse.storage.network.ModPackets;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_465;
import net.minecraft.class_7923;

/**
 * Screen with the warehouse panel on the left and the auction house panel right after it, at
 * field_2776 + warehouseWidth. Tab 0 browses listings, 1 auctions, 2 the player's own listings,
 * orders, auctions and bids, 3 the inbox, 4 the admin panel.
 */
public class AuctionHouseScreen extends class_465<AuctionHouseMenu> {
    private int currentTab = 0;

    private class_342 searchField;
    private class_4185 btnCategoryFilter;
    private class_4185 btnPlaceBid;
    private class_4185 btnBuyoutAuction;
    private final List<String> categories = new ArrayList<>();
    private int activeCategoryIndex = 0;
    private class_4185 btnClaimInbox;
    private class_4185 btnRelistInbox;

    // Overlay Management
    private int activeOverlay = 0;
    // 1: Listing setup overlay, 2: Confirm List overlay, 3: Confirm Purchase overlay, 4: Create Buy Order overlay, 5: Confirm Buy Order overlay, 6: Item Context Menu, 7: Fulfill Buy Order overlay
    private AHDatabaseManager.Listing selectedListing;   // For purchase/fulfillment
    private AHDatabaseManager.InboxMessage selectedInboxMessage; // For claiming inbox packages
    private class_1735 selectedListingSlot; // For listing configuration

    // Input states and settings
    private class_342 priceInput;
    private class_342 buyoutInput;
    private boolean listAnonymously = false;
    private class_342 buyOrderItemField;
    private class_342 buyOrderQtyField;
    private class_342 buyOrderPriceField;
    private class_342 purchaseQtyField;

    // Local data bindings
    private List<AHDatabaseManager.Listing> browseListings = new ArrayList<>();
    private List<AHDatabaseManager.Listing> myListings = new ArrayList<>();
    private List<AHDatabaseManager.BuyOrder> myBuyOrders = new ArrayList<>();
    private List<AHDatabaseManager.InboxMessage> inboxMessages = new ArrayList<>();
    private List<String> serverOrders = new ArrayList<>();
    private List<AHDatabaseManager.AuctionListing> activeAuctionsList = new ArrayList<>();
    private List<AHDatabaseManager.AuctionListing> myAuctions = new ArrayList<>();
    private List<AHDatabaseManager.AuctionListing> myBids = new ArrayList<>();
    private AHDatabaseManager.AuctionListing selectedAuction;
    private boolean autoRefill = false;

    // Admin Panel State
    private int adminSubTab = 0; // 0 = Server Orders, 1 = Moderation, 2 = Categories, 3 = Utilities
    private int adminScrollIndex = 0;
    /**
     * Also the fallback selection after the selected category is deleted.
     */
    private String adminSelectedCategory = "Weapons";
    private String adminModOrderId = "";
    private boolean adminServerOrderBuyType = false; // false = SELL, true = BUY

    private int tabScrollOffset = 0;
    private int maxVisibleTabs;
    private int warehouseWidth;
    private int ahWidth = 240;
    // Warehouse resize mode; 2 = hidden
    private int warehouseResizeMode = 0;
    // Index of the first visible warehouse slot column
    private int warehouseColOffset = 0;

    // Tab positions for rendering, mouse events, and admin tab toggling
    private int tabWidth0, tabWidth1, tabWidth2, tabWidth3;
    private int tabX0, tabX1, tabX2, tabX3;

    // Scroll tracking indices
    private int browseScrollIndex = 0;
    private int myListingsScrollIndex = 0;
    private int inboxScrollIndex = 0;

    // Currency selection state
    private String selectedCurrency = "c";
    private boolean currencyDropdownOpen = false;
    private boolean categoryDropdownOpen = false;

    /**
     * Defaults for fields a server-order entry leaves unset: an empty stack, air as item id, SELL,
     * currency "c".
     */
    private static class ServerOrderEntry {
        String id = "", itemId = "minecraft:air", type = "SELL";
        long price = 0; String currency = "c", admin = "";
        class_1799 stack = class_1799.field_8037;
    }
    private static class AdminModEntry {
        String id; class_1799 stack; String title, subtitle; long price; String currency;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        int ahX = field_2776 + warehouseWidth;

        // The category list is handled before overlays and tabs, so it wins over controls drawn
        // beneath it. It is active only on tabs 0 and 1 with no overlay open.
        if (categoryDropdownOpen && activeOverlay == 0 && (currentTab == 0 || currentTab == 1)) {
            int width = getCategoryDropdownWidth();
            int dropdownX = btnCategoryFilter != null ? btnCategoryFilter.method_46426() : (field_2776 + warehouseWidth + 112);
            // Clamp so the modal never extends past the right edge of the GUI
            if (dropdownX + width > field_2776 + field_2792 - 4) {
                // The list is pulled left to stay 4 px inside the GUI's right edge, but never
                // further left than 4 px past the warehouse panel. Example: GUI left 100, width
                // 400, warehouse 180, list 100 wide at 420. It would end at 520, past 496, so it
                // moves to max(284, 396) = 396.
                dropdownX = Math.max(field_2776 + warehouseWidth + 4, field_2776 + field_2792 - 4 - width);
            }
            int dropdownY = field_2800 + 30;
            int itemHeight = 12;
            // Rows are 12 px with 2 px of padding at top and bottom; seven categories give 7 * 12
            // + 4 = 88 px.
            int height = categories.size() * itemHeight + 4;

            if (mouseX >= dropdownX && mouseX <= dropdownX + width &&
                    mouseY >= dropdownY && mouseY <= dropdownY + height) {
                for (int i = 0; i < categories.size(); i++) {
                    int itemY = dropdownY + 2 + (i * itemHeight);
                    if (mouseY >= itemY && mouseY <= itemY + itemHeight) {
                        activeCategoryIndex = i;
                        String catName = categories.get(i);
                        class_2561 displayName;
                        // Built-in category names are shown through a translation key built from
                        // the lower-cased name, e.g. "welrolin.category.weapons". Any other
                        // name is shown as typed.
                        if (catName.equals("All") || catName.equals("Weapons") || catName.equals("Armor") || 
                            catName.equals("Tools") || catName.equals("Resources") || catName.equals("Blocks") || 
                            catName.equals("Uncategorized")) {
                            displayName = class_2561.method_43471("welrolin.category." + catName.toLowerCase());
                        } else {
                            displayName = class_2561.method_43470(catName);
                        }
                        btnCategoryFilter.method_25355(class_2561.method_43469("welrolin.gui.category_filter", displayName));
                        // The new label can change the button's width, so layouts are recomputed
                        // before new data is requested for the filter.
                        updateDynamicButtonLayouts();
                        requestDataSync();
                        categoryDropdownOpen = false;
                        return true;
                    }
                }
                // A click inside the list but between rows is still consumed and leaves the list
                // open.
                return true;
            } else {
                int btnX = btnCategoryFilter != null ? btnCategoryFilter.method_46426() : dropdownX;
                int btnW = btnCategoryFilter != null ? btnCategoryFilter.method_25368() : 60;
                boolean clickedButton = mouseX >= btnX && mouseX <= btnX + btnW &&
                        mouseY >= field_2800 + 18 && mouseY <= field_2800 + 18 + 12;
                // A click on the filter button itself leaves the list open. Any other outside
                // click closes it. Both kinds of click continue to the handlers below.
                if (!clickedButton) {
                    categoryDropdownOpen = false;
                }
            }
        }

        // Besides the ids listed on activeOverlay, these handlers use 8 for auction setup, 9 to
        // confirm it, 10 to place a bid, 11 for moderation, 12 to create a server order, 13 to
        // create a category and 14 to assign one. The default box is 200x100, centred on the GUI.
        // Overlays 4, 11 and 12 compute their own larger boxes. Every hit box here must match
        // where the overlay is drawn.
        if (activeOverlay != 0) {
            int x = field_2776 + field_2792 / 2 - 100;
            int y = field_2800 + field_2779 / 2 - 50;

            // While the currency list is open it takes the click before any overlay control. A hit
            // on a row selects that currency; any other click just closes the list and is
            // consumed. The anchor differs per overlay and must sit under that overlay's currency
            // button.
            if (currencyDropdownOpen && (activeOverlay == 1 || activeOverlay == 4 || activeOverlay == 8 || activeOverlay == 12)) {
                int dropdownX = x + 135;
                int dropdownY = y + 60;
                if (activeOverlay == 8) {
                    dropdownY = y + 55;
                } else if (activeOverlay == 4) {
                    int w_buy = 230; int h_buy = 100;
                    int x_buy = field_2776 + field_2792 / 2 - w_buy / 2;
                    int y_buy = field_2800 + field_2779 / 2 - h_buy / 2;
                    dropdownX = x_buy + 157; dropdownY = y_buy + 55;
                } else if (activeOverlay == 12) {
                    int w_srv = 230; int h_srv = 110;
                    int x_srv = field_2776 + field_2792 / 2 - w_srv / 2;
                    int y_srv = field_2800 + field_2779 / 2 - h_srv / 2;
                    dropdownX = x_srv + 155; dropdownY = y_srv + 56;
                }
                List<String> currencies = getCurrencyTypes();
                int width = 60; int itemHeight = 12;
                // Only the horizontal range is tested up front. The row is then picked by y: rows
                // are 12 px tall, starting 2 px below the anchor.
                if (mouseX >= dropdownX && mouseX <= dropdownX + width) {
                    for (int i = 0; i < currencies.size(); i++) {
                        int itemY = dropdownY + 2 + (i * itemHeight);
                        if (mouseY >= itemY && mouseY <= itemY + itemHeight) {
                            selectedCurrency = currencies.get(i);
                            currencyDropdownOpen = false;
                            return true;
                        }
                    }
                }
                currencyDropdownOpen = false;
                return true;
            }

            if (activeOverlay == 1) {
                // A click on a text field focuses it. Any other click in the overlay unfocuses it,
                // so typed keys stop going there.
                if (priceInput.method_25402(mouseX, mouseY, button)) { priceInput.method_25365(true); return true; }
                priceInput.method_25365(false);
                if (mouseX >= x + 135 && mouseX <= x + 185 && mouseY >= y + 48 && mouseY <= y + 60) { currencyDropdownOpen = true; return true; }
                if (mouseX >= x + 15 && mouseX <= x + 95 && mouseY >= y + 82 && mouseY <= y + 96) {
                    cycleListingDuration();
                    return true;
                }
                if (mouseX >= x + 100 && mouseX <= x + 180 && mouseY >= y + 82 && mouseY <= y + 96) { listAnonymously = !listAnonymously; return true; }
                if (mouseX >= x + 15 && mouseX <= x + 180 && mouseY >= y + 98 && mouseY <= y + 112) { autoRefill = !autoRefill; return true; }
                if (mouseX >= x + 15 && mouseX <= x + 95 && mouseY >= y + 116 && mouseY <= y + 128) { openConfirmListingOverlay(); return true; }
                if (mouseX >= x + 100 && mouseX <= x + 180 && mouseY >= y + 116 && mouseY <= y + 128) { cancelOverlay(); return true; }
            }
            else if (activeOverlay == 2) {
                if (mouseX >= x + 15 && mouseX <= x + 95 && mouseY >= y + 78 && mouseY <= y + 92) { confirmListing(); return true; }
                if (mouseX >= x + 105 && mouseX <= x + 185 && mouseY >= y + 78 && mouseY <= y + 92) { cancelOverlay(); return true; }
            }
            else if (activeOverlay == 3 || activeOverlay == 7) {
                if (purchaseQtyField.method_25402(mouseX, mouseY, button)) { purchaseQtyField.method_25365(true); return true; }
                purchaseQtyField.method_25365(false);
                if (mouseX >= x + 15 && mouseX <= x + 95 && mouseY >= y + 78 && mouseY <= y + 92) {
                    if (activeOverlay == 7) confirmFulfillBuyOrder(); else confirmPurchase();
                    return true;
                }
                if (mouseX >= x + 105 && mouseX <= x + 185 && mouseY >= y + 78 && mouseY <= y + 92) { cancelOverlay(); return true; }
            }
            else if (activeOverlay == 4) {
                int w_buy = 230; int h_buy = 100;
                int x_buy = field_2776 + field_2792 / 2 - w_buy / 2;
                int y_buy = field_2800 + field_2779 / 2 - h_buy / 2;
                if (buyOrderQtyField.method_25402(mouseX, mouseY, button)) { buyOrderQtyField.method_25365(true); return true; }
                buyOrderQtyField.method_25365(false);
                if (buyOrderPriceField.method_25402(mouseX, mouseY, button)) { buyOrderPriceField.method_25365(true); return true; }
                buyOrderPriceField.method_25365(false);
                if (mouseX >= x_buy + 182 && mouseX <= x_buy + 217 && mouseY >= y_buy + 43 && mouseY <= y_buy + 55) { currencyDropdownOpen = true; return true; }
                if (mouseX >= x_buy + 15 && mouseX <= x_buy + 110 && mouseY >= y_buy + 75 && mouseY <= y_buy + 89) { openConfirmBuyOrderOverlay(); return true; }
                if (mouseX >= x_buy + 120 && mouseX <= x_buy + 215 && mouseY >= y_buy + 75 && mouseY <= y_buy + 89) { cancelOverlay(); return true; }
            }
            else if (activeOverlay == 5) {
                if (mouseX >= x + 15 && mouseX <= x + 95 && mouseY >= y + 78 && mouseY <= y + 92) { confirmBuyOrder(); return true; }
                if (mouseX >= x + 105 && mouseX <= x + 185 && mouseY >= y + 78 && mouseY <= y + 92) { cancelOverlay(); return true; }
            }
            else if (activeOverlay == 6) {
                if (mouseX >= x + 10 && mouseX <= x + 95 && mouseY >= y + 68 && mouseY <= y + 82) { openListingSetupOverlay(selectedListingSlot); return true; }
                if (mouseX >= x + 105 && mouseX <= x + 190 && mouseY >= y + 68 && mouseY <= y + 82) { openBuyOrderSetupOverlay(selectedListingSlot); return true; }
                if (mouseX >= x + 10 && mouseX <= x + 95 && mouseY >= y + 86 && mouseY <= y + 100) { openAuctionSetupOverlay(selectedListingSlot); return true; }
                if (mouseX >= x + 105 && mouseX <= x + 190 && mouseY >= y + 86 && mouseY <= y + 100) { cancelOverlay(); return true; }
            }
            else if (activeOverlay == 8) {
                // Focusing the start price drops focus from the buyout field, so only one field
                // receives keys.
                if (priceInput.method_25402(mouseX, mouseY, button)) { priceInput.method_25365(true); if (buyoutInput != null) buyoutInput.method_25365(false); return true; }
                priceInput.method_25365(false);
                // The buyout field can be clicked only when the config allows buyouts; otherwise
                // it always stays unfocused.
                if (ModConfig.get().allowAuctionBuyout && buyoutInput != null && buyoutInput.method_25402(mouseX, mouseY, button)) { buyoutInput.method_25365(true); return true; }
                if (buyoutInput != null) buyoutInput.method_25365(false);
                if (mouseX >= x + 135 && mouseX <= x + 185 && mouseY >= y + 43 && mouseY <= y + 55) { currencyDropdownOpen = true; return true; }
                if (mouseX >= x + 15 && mouseX <= x + 95 && mouseY >= y + 92 && mouseY <= y + 106) { cycleListingDuration(); return true; }
                if (mouseX >= x + 100 && mouseX <= x + 180 && mouseY >= y + 92 && mouseY <= y + 106) { listAnonymously = !listAnonymously; return true; }
                if (mouseX >= x + 15 && mouseX <= x + 95 && mouseY >= y + 114 && mouseY <= y + 126) { openConfirmAuctionOverlay(); return true; }
                if (mouseX >= x + 100 && mouseX <= x + 180 && mouseY >= y + 114 && mouseY <= y + 126) { cancelOverlay(); return true; }
            }
            else if (activeOverlay == 9) {
                if (mouseX >= x + 15 && mouseX <= x + 95 && mouseY >= y + 86 && mouseY <= y + 100) { confirmAuction(); return true; }
                if (mouseX >= x + 105 && mouseX <= x + 185 && mouseY >= y + 86 && mouseY <= y + 100) { cancelOverlay(); return true; }
            }
            else if (activeOverlay == 10) {
                if (priceInput.method_25402(mouseX, mouseY, button)) { priceInput.method_25365(true); return true; }
                priceInput.method_25365(false);
                if (mouseX >= x + 15 && mouseX <= x + 95 && mouseY >= y + 80 && mouseY <= y + 94) { confirmPlaceBid(); return true; }
                if (mouseX >= x + 105 && mouseX <= x + 185 && mouseY >= y + 80 && mouseY <= y + 94) { cancelOverlay(); return true; }
            }
            else if (activeOverlay == 11) {
                int w_mod = 210; int h_mod = 112;
                int x_mod = field_2776 + field_2792 / 2 - w_mod / 2;
                int y_mod = field_2800 + field_2779 / 2 - h_mod / 2;
                if (priceInput.method_25402(mouseX, mouseY, button)) { priceInput.method_25365(true); return true; }
                priceInput.method_25365(false);
                if (mouseX >= x_mod + 142 && mouseX <= x_mod + 198 && mouseY >= y_mod + 39 && mouseY <= y_mod + 53) {
                    // MOD_PRICE is sent, and the overlay closed, only for a whole number above
                    // zero. Blank, non-numeric or non-positive input leaves the overlay open. The
                    // click is consumed either way.
                    try { long newPrice = Long.parseLong(priceInput.method_1882().trim()); if (newPrice > 0) { sendAdminAction("MOD_PRICE", adminModOrderId, "", newPrice); cancelOverlay(); } } catch (NumberFormatException ignored) {}
                    return true;
                }
                if (mouseX >= x_mod + 12 && mouseX <= x_mod + 102 && mouseY >= y_mod + 62 && mouseY <= y_mod + 76) { sendAdminAction("MOD_COMPLETE", adminModOrderId, "", 0L); cancelOverlay(); return true; }
                if (mouseX >= x_mod + 108 && mouseX <= x_mod + 198 && mouseY >= y_mod + 62 && mouseY <= y_mod + 76) { sendAdminAction("MOD_CANCEL", adminModOrderId, "", 0L); cancelOverlay(); return true; }
                if (mouseX >= x_mod + 65 && mouseX <= x_mod + 145 && mouseY >= y_mod + 86 && mouseY <= y_mod + 100) { cancelOverlay(); return true; }
            }
            else if (activeOverlay == 12) {
                int w_srv = 230; int h_srv = 110;
                int x_srv = field_2776 + field_2792 / 2 - w_srv / 2;
                int y_srv = field_2800 + field_2779 / 2 - h_srv / 2;
                if (buyOrderItemField.method_25402(mouseX, mouseY, button)) { buyOrderItemField.method_25365(true); priceInput.method_25365(false); return true; }
                buyOrderItemField.method_25365(false);
                if (priceInput.method_25402(mouseX, mouseY, button)) { priceInput.method_25365(true); return true; }
                priceInput.method_25365(false);
                if (mouseX >= x_srv + 155 && mouseX <= x_srv + 215 && mouseY >= y_srv + 44 && mouseY <= y_srv + 56) { currencyDropdownOpen = true; return true; }
                if (mouseX >= x_srv + 10 && mouseX <= x_srv + 215 && mouseY >= y_srv + 64 && mouseY <= y_srv + 78) { adminServerOrderBuyType = !adminServerOrderBuyType; playClickSound(); return true; }
                if (mouseX >= x_srv + 15 && mouseX <= x_srv + 110 && mouseY >= y_srv + 86 && mouseY <= y_srv + 100) { confirmAdminCreateServerOrder(); return true; }
                if (mouseX >= x_srv + 120 && mouseX <= x_srv + 215 && mouseY >= y_srv + 86 && mouseY <= y_srv + 100) { cancelOverlay(); return true; }
            }
            else if (activeOverlay == 13) {
                if (buyOrderItemField.method_25402(mouseX, mouseY, button)) { buyOrderItemField.method_25365(true); return true; }
                buyOrderItemField.method_25365(false);
                if (mouseX >= x + 15 && mouseX <= x + 95 && mouseY >= y + 66 && mouseY <= y + 80) { confirmAdminCreateCategory(); return true; }
                if (mouseX >= x + 105 && mouseX <= x + 185 && mouseY >= y + 66 && mouseY <= y + 80) { cancelOverlay(); return true; }
            }
            else if (activeOverlay == 14) {
                if (buyOrderItemField.method_25402(mouseX, mouseY, button)) { buyOrderItemField.method_25365(true); return true; }
                buyOrderItemField.method_25365(false);
                if (mouseX >= x + 15 && mouseX <= x + 95 && mouseY >= y + 68 && mouseY <= y + 82) { confirmAdminAssignCategory(); return true; }
                if (mouseX >= x + 105 && mouseX <= x + 185 && mouseY >= y + 68 && mouseY <= y + 82) { cancelOverlay(); return true; }
            }
            // An open overlay is modal. Every click is consumed here, even one that hits no
            // control, so nothing beneath it reacts until the overlay closes.
            return true;
        }

        int tabY = field_2800 - 14;
        int rowW = ahWidth - 20; int rowRight = ahX + 6 + rowW;
        int cols = getEffectiveAhCols();
        int cardGap = 4;
        // Card width splits the panel, less 20 px of margin and the gaps between cards. With
        // ahWidth 240 and 3 columns: (240 - 20 - 8) / 3 = 70.
        int cardW = (ahWidth - 20 - (cols - 1) * cardGap) / cols;

        // Warehouse resize mode controls
        if (warehouseResizeMode == 2) {
            // Hidden mode: clicking anywhere on the warehouse cycles the resize mode
            if (mouseX >= field_2776 && mouseX < field_2776 + warehouseWidth && mouseY >= field_2800 && mouseY <= field_2800 + field_2779) {
                cycleWarehouseResizeMode();
                return true;
            }
        } else {
            // Warehouse overlay buttons
            int resizeBtnX = field_2776 + warehouseWidth - 18;
            int resizeBtnY = field_2800 + 4;
            if (mouseY >= resizeBtnY && mouseY <= resizeBtnY + 11) {
                if (mouseX >= resizeBtnX && mouseX <= resizeBtnX + 12) {
                    // ► resize mode button
                    cycleWarehouseResizeMode();
                    return true;
                }
                int visibleCols = getVisibleWarehouseCols();
                int totalCols = field_2797.columns;
                // Scroll arrows exist only while some columns are hidden. The offset stays between
                // 0 and totalCols - visibleCols. A click on an arrow already at its limit is still
                // consumed.
                if (visibleCols > 0 && visibleCols < totalCols) {
                    // ◄ scroll left
                    if (mouseX >= resizeBtnX - 24 && mouseX <= resizeBtnX - 13) {
                        if (warehouseColOffset > 0) { warehouseColOffset--; applyWarehouseLayout(); playClickSound(); }
                        return true;
                    }
                    // ► scroll right
                    if (mouseX >= resizeBtnX - 12 && mouseX <= resizeBtnX - 1) {
                        if (warehouseColOffset + visibleCols < totalCols) { warehouseColOffset++; applyWarehouseLayout(); playClickSound(); }
                        return true;
                    }
                }
            }
        }

        // Auction house column count button
        int colBtnX = ahX + ahWidth - 34; int colBtnY = field_2800 + 4;
        if (mouseX >= colBtnX && mouseX <= colBtnX + 26 && mouseY >= colBtnY && mouseY <= colBtnY + 11) { cyclePreferredAhCols(); return true; }

        // Warehouse tab navigation (skipped in hidden mode)
        if (warehouseResizeMode != 2 && maxVisibleTabs > 0 && mouseY >= tabY && mouseY <= tabY + 14) {
            if (mouseX >= field_2776 + 6 && mouseX <= field_2776 + 18) { if (tabScrollOffset > 0) { tabScrollOffset--; playClickSound(); } return true; }
            int rightArrowX = field_2776 + warehouseWidth - 18;
            // The right arrow stops once the last unlocked tab is visible.
            if (mouseX >= rightArrowX && mouseX <= rightArrowX + 12) { if (tabScrollOffset + maxVisibleTabs < field_2797.unlockedTabs) { tabScrollOffset++; playClickSound(); } return true; }
            int tabStartX = field_2776 + 20;
            // Tab buttons are 34 px wide on a 36 px pitch. Fewer than maxVisibleTabs are shown
            // once the offset nears unlockedTabs.
            int visibleCount = Math.min(field_2797.unlockedTabs - tabScrollOffset, maxVisibleTabs);
            for (int i = 0; i < visibleCount; i++) {
                int tx = tabStartX + (i * 36);
                if (mouseX >= tx && mouseX <= tx + 34) { int clickedTab = tabScrollOffset + i;
                    // The tab change is only sent to the server; no local tab state is changed
                    // here.
                    ModPackets.sendChangeTab(clickedTab);
                    playClickSound(); return true; }
            }
        }

        // Admin tab above the main tabs
        class_2561 adminLabel = class_2561.method_43471("welrolin.gui.tab_admin");
        // The admin tab is the label width plus 12, at least 52 and at most ahWidth - 16, matching
        // the drawn tab.
        int adminTabW = Math.min(ahWidth - 16, Math.max(52, field_22793.method_27525(adminLabel) + 12));
        int adminTabX = tabX0 + 4; int adminTabY = field_2800 - 27;
        // This hit test has no admin check. For non-admins, the admin content handling below pins
        // the sub-tab to 0.
        if (mouseX >= adminTabX && mouseX <= adminTabX + adminTabW && mouseY >= adminTabY && mouseY <= adminTabY + 13) { changeTab(4); return true; }

        // Main Tab Clicks
        if (mouseY >= tabY && mouseY <= tabY + 14) {
            if (mouseX >= tabX0 && mouseX <= tabX0 + tabWidth0) { changeTab(0); return true; }
            if (mouseX >= tabX1 && mouseX <= tabX1 + tabWidth1) { changeTab(1); return true; }
            if (mouseX >= tabX2 && mouseX <= tabX2 + tabWidth2) { changeTab(2); return true; }
            if (mouseX >= tabX3 && mouseX <= tabX3 + tabWidth3) { changeTab(3); return true; }
        }

        // Right-Click Context Menu or Admin Assignment Dialog
        if (button == 1 && field_2787 != null && field_2787.field_7874 < field_2797.totalWarehouseSlots + 36) {
            if (field_2787.method_7677().method_7960()) return true;
            // On the admin tab, an admin's right-click fills the item's registry id into
            // server-order creation (sub-tab 0) or category assignment (sub-tab 2). Other sub-tabs
            // fall through to the context menu.
            if (currentTab == 4 && isAdmin()) {
                String itemId = class_7923.field_41178.method_10221(field_2787.method_7677().method_7909()).toString();
                if (adminSubTab == 0) {
                    openAdminCreateServerOrderOverlay(itemId);
                    return true;
                } else if (adminSubTab == 2) {
                    openAdminAssignCategoryOverlay(itemId);
                    return true;
                }
            }
            // Block locked slots from opening the context menu
            if (field_2787.field_7874 < field_2797.totalWarehouseSlots) {
                String key = field_2797.activeTab + ":" + field_2787.field_7874;
                if (field_2797.clientLockedSlots.containsKey(key)) {
                    // Slot is locked — ignore right-click
                    return true;
                }
            }
            selectedListingSlot = field_2787;
            // The slot is kept so the context menu's options can open their setup overlays for it.
            activeOverlay = 6; return true;
        }

        // List Clicks
        int startY = field_2800 + 36;

        // The browse grid shows 4 rows of cols cards, and browseScrollIndex counts rows. With 3
        // columns, scroll 2 and k 4, the card is item 10 at row 1, column 1. Cards are 36 px tall
        // on a 38 px pitch, so the 2 px gaps hit nothing.
        if (currentTab == 0 && !browseListings.isEmpty()) {
            int visibleRows = 4;
            int totalVisible = visibleRows * cols;
            int totalItems = browseListings.size();
            for (int k = 0; k < totalVisible; k++) {
                int itemIdx = browseScrollIndex * cols + k;
                if (itemIdx >= totalItems) break;
                int row = k / cols;
                int col = k % cols;
                int cardX = ahX + 6 + col * (cardW + cardGap);
                int cardY = startY + row * 38;
                if (mouseX >= cardX && mouseX <= cardX + cardW && mouseY >= cardY && mouseY <= cardY + 36) {
                    AHDatabaseManager.Listing l = browseListings.get(itemIdx);
                    selectedListing = l;
                    playClickSound();
                    // Any click selects the listing; a right-click by an admin also opens
                    // moderation for it.
                    if (button == 1 && isAdmin()) {
                        class_1799 st = l.getItemStack();
                        String itemName = st.method_7960() ? l.id : st.method_7964().getString();
                        openAdminModerateOverlay(l.id, itemName + " (" + l.sellerName + ")", l.priceEach);
                    }
                    return true;
                }
            }
        }
        // Auctions share browseScrollIndex and the same grid geometry as the browse tab.
        if (currentTab == 1 && !activeAuctionsList.isEmpty()) {
            int visibleRows = 4;
            int totalVisible = visibleRows * cols;
            int totalItems = activeAuctionsList.size();
            for (int k = 0; k < totalVisible; k++) {
                int itemIdx = browseScrollIndex * cols + k;
                if (itemIdx >= totalItems) break;
                int row = k / cols;
                int col = k % cols;
                int cardX = ahX + 6 + col * (cardW + cardGap);
                int cardY = startY + row * 38;
                if (mouseX >= cardX && mouseX <= cardX + cardW && mouseY >= cardY && mouseY <= cardY + 36) {
                    AHDatabaseManager.AuctionListing a = activeAuctionsList.get(itemIdx);
                    selectedAuction = a;
                    // Bidding needs time remaining and an auction not sold by the local player.
                    // Buyout also needs the config switch and a buyout price above zero.
                    boolean canAct = selectedAuction != null && selectedAuction.getSecondsRemaining() > 0 &&
                            !selectedAuction.sellerUuid.equals(class_310.method_1551().field_1724.method_5667());
                    btnPlaceBid.field_22763 = canAct;
                    if (btnBuyoutAuction != null) {
                        btnBuyoutAuction.field_22763 = ModConfig.get().allowAuctionBuyout
                                && canAct && selectedAuction.buyoutPrice > 0;
                    }
                    playClickSound();
                    if (button == 1 && isAdmin()) {
                        class_1799 st = a.getItemStack();
                        String itemName = st.method_7960() ? a.id : st.method_7964().getString();
                        // Moderation shows the current bid once one exists, otherwise the start
                        // price.
                        long price = a.currentBid > 0 ? a.currentBid : a.startPrice;
                        openAdminModerateOverlay(a.id, itemName + " (" + a.sellerName + ")", price);
                    }
                    return true;
                }
            }
        }

        // Rows come from one scrolled sequence: own listings, then buy orders, then auctions, then
        // bids. It shows 5 rows of 30 px from myListingsScrollIndex. Only the cancel strip from
        // rowRight - 34 to rowRight - 4 reacts, and bid rows have no cancel action.
        if (currentTab == 2 && mouseX >= rowRight - 34 && mouseX <= rowRight - 4) {
            int idx = 0, visibleIdx = 0;
            for (AHDatabaseManager.Listing l : myListings) {
                if (idx >= myListingsScrollIndex && visibleIdx < 5) {
                    int rowY = startY + (visibleIdx * 30);
                    if (mouseY >= rowY + 6 && mouseY <= rowY + 22) { cancelListing(l.id); return true; }
                    visibleIdx++;
                }
                idx++;
            }
            for (AHDatabaseManager.BuyOrder o : myBuyOrders) {
                if (idx >= myListingsScrollIndex && visibleIdx < 5) {
                    int rowY = startY + (visibleIdx * 30);
                    if (mouseY >= rowY + 6 && mouseY <= rowY + 22) { cancelBuyOrder(o.id); return true; }
                    visibleIdx++;
                }
                idx++;
            }
            for (AHDatabaseManager.AuctionListing a : myAuctions) {
                if (idx >= myListingsScrollIndex && visibleIdx < 5) {
                    int rowY = startY + (visibleIdx * 30);
                    if (mouseY >= rowY + 6 && mouseY <= rowY + 22) {
                        // Cancel only if no bids yet and still active
                        if (a.currentBid == 0 && a.getSecondsRemaining() > 0) {
                            cancelAuction(a.id);
                        }
                        // A click on the button of an auction that cannot be cancelled is still
                        // consumed.
                        return true;
                    }
                    visibleIdx++;
                }
                idx++;
            }
            for (AHDatabaseManager.AuctionListing a : myBids) {
                if (idx >= myListingsScrollIndex && visibleIdx < 5) { visibleIdx++; }
                idx++;
            }
        }

        if (currentTab == 3 && !inboxMessages.isEmpty()) {
            if (mouseX >= ahX + 6 && mouseX <= rowRight) {
                int maxRows = 5;
                for (int rowIdx = 0; rowIdx < maxRows; rowIdx++) {
                    int i = inboxScrollIndex + rowIdx;
                    if (i >= inboxMessages.size()) break;
                    int rowY = startY + (rowIdx * 30);
                    if (mouseY >= rowY && mouseY <= rowY + 28) {
                        AHDatabaseManager.InboxMessage m = inboxMessages.get(i);
                        if (!m.isClaimed) {
                            selectedInboxMessage = m;
                            btnClaimInbox.field_22763 = true;
                            if (btnRelistInbox != null) {
                                btnRelistInbox.field_22763 = m.relistPrice > 0 && m.itemSnbt != null && !m.itemSnbt.isEmpty();
                            }
                            playClickSound();
                            return true;
                        }
                    }
                }
            }
        }

        // Admin Panel Clicks
        if (currentTab == 4) {
            int subY = field_2800 + 18;
            // Admin sub-tab selection
            if (isAdmin()) {
                int[][] subBounds = getAdminSubTabBounds(ahX);
                if (mouseY >= subY && mouseY <= subY + 13) {
                    for (int s = 0; s < 4; s++) {
                        int sx = subBounds[s][0]; int subW = subBounds[s][1];
                        if (mouseX >= sx && mouseX <= sx + subW) {
                            adminSubTab = s; adminScrollIndex = 0; playClickSound();
                            requestDataSync(); return true;
                        }
                    }
                }
            } else adminSubTab = 0;

            int contentY = field_2800 + 34;
            if (adminSubTab == 0) {
                int maxRows = 5;
                for (int rowIdx = 0; rowIdx < maxRows; rowIdx++) {
                    int idx = adminScrollIndex + rowIdx;
                    if (idx >= serverOrders.size()) break;
                    ServerOrderEntry so = parseServerOrder(serverOrders.get(idx));
                    int rowY = contentY + rowIdx * 28;

                    if (isAdmin()) {
                        // Check moderation buttons within each rendered row (5px to 21px offset)
                        if (mouseY >= rowY + 5 && mouseY <= rowY + 21) {
                            // Edit button click
                            if (mouseX >= rowRight - 42 && mouseX <= rowRight - 24) {
                                String itemName = so.stack.method_7960() ? so.itemId : so.stack.method_7964().getString();
                                openAdminModerateOverlay(so.id, itemName + " (" + so.type + ")", so.price); return true;
                            }
                            // Remove button click
                            if (mouseX >= rowRight - 21 && mouseX <= rowRight - 3) { AHPacketsClient.requestAdminRemoveServerOrder(so.id); playClickSound(); return true; }
                        }

                        // Open purchase/fulfill if not on buttons
                        if (mouseY >= rowY && mouseY <= rowY + 26 && mouseX >= ahX + 6 && mouseX < rowRight - 44) {
                            openServerOrderPurchaseOrFulfill(so); return true;
                        }
                    } else {
                        if (mouseY >= rowY && mouseY <= rowY + 26 && mouseX >= ahX + 6 && mouseX <= rowRight) {
                            openServerOrderPurchaseOrFulfill(so); return true;
                        }
                    }
                }

                // Bottom bar buttons
                int btnY = field_2800 + field_2779 - 25;
                if (mouseY >= btnY && mouseY <= btnY + 16) {
                    class_2561 refreshLabel = class_2561.method_43471("welrolin.gui.admin_refresh");
                    if (isAdmin()) {
                        class_2561 addOrderLabel = class_2561.method_43471("welrolin.gui.admin_new_server_order");
                        int availBottomW = rowRight - (ahX + 8) - 6;
                        int addW = Math.max(100, field_22793.method_27525(addOrderLabel) + 12);
                        int refW = Math.max(70, field_22793.method_27525(refreshLabel) + 12);
                        // When both buttons do not fit, they shrink in proportion, with minimums
                        // of 70 and 50. Example: 200 px available, 130 and 90 wanted; add gets 200
                        // * 130 / 220 = 118, refresh 82. These widths must match the drawn layout.
                        if (addW + refW > availBottomW) {
                            int sumB = addW + refW;
                            addW = Math.max(70, (availBottomW * addW) / sumB);
                            refW = Math.max(50, availBottomW - addW);
                        }
                        if (mouseX >= ahX + 8 && mouseX <= ahX + 8 + addW) { openAdminCreateServerOrderOverlay(null); return true; }
                        if (mouseX >= rowRight - refW && mouseX <= rowRight) { requestDataSync(); playClickSound(); return true; }
                    } else {
                        // Non-admins get a single centred refresh button: label width plus 16, at
                        // least 90, at most the panel width less 20.
                        int refW = Math.min(ahWidth - 20, Math.max(90, field_22793.method_27525(refreshLabel) + 16));
                        int refX = ahX + (ahWidth - refW) / 2;
                        if (mouseX >= refX && mouseX <= refX + refW) { requestDataSync(); playClickSound(); return true; }
                    }
                }
            } else if (isAdmin() && adminSubTab == 1) {
                List<AdminModEntry> modEntries = getAdminModEntries();
                int maxRows = 5;
                for (int rowIdx = 0; rowIdx < maxRows; rowIdx++) {
                    int idx = adminScrollIndex + rowIdx;
                    if (idx >= modEntries.size()) break;
                    AdminModEntry me = modEntries.get(idx);
                    int rowY = contentY + rowIdx * 28;
                    if (mouseY >= rowY + 5 && mouseY <= rowY + 21) {
                        if (mouseX >= rowRight - 60 && mouseX <= rowRight - 42) { openAdminModerateOverlay(me.id, me.title, me.price); return true; }
                        if (mouseX >= rowRight - 40 && mouseX <= rowRight - 22) { sendAdminAction("MOD_COMPLETE", me.id, "", 0L); return true; }
                        if (mouseX >= rowRight - 20 && mouseX <= rowRight - 2) { sendAdminAction("MOD_CANCEL", me.id, "", 0L); return true; }
                    }
                }
                // Global refresh button
                int btnY = field_2800 + field_2779 - 25;
                class_2561 refreshLabel = class_2561.method_43471("welrolin.gui.admin_refresh");
                int refW = Math.min(110, Math.max(66, field_22793.method_27525(refreshLabel) + 12));
                if (mouseX >= rowRight - refW && mouseX <= rowRight && mouseY >= btnY && mouseY <= btnY + 16) { requestDataSync(); playClickSound(); return true; }
            } else if (isAdmin() && adminSubTab == 2) {
                List<String> catList = getAdminCategoriesList();
                int maxRows = 6;
                for (int rowIdx = 0; rowIdx < maxRows; rowIdx++) {
                    int idx = adminScrollIndex + rowIdx;
                    if (idx >= catList.size()) break;
                    String cat = catList.get(idx);
                    int rowY = contentY + rowIdx * 23;
                    if (mouseY >= rowY && mouseY <= rowY + 21) {
                        if (mouseX >= ahX + 6 && mouseX <= rowRight) {
                            // Built-in categories have no delete hotspot. Deleting the selected
                            // category falls back to "Weapons". A click elsewhere on the row
                            // selects the category.
                            if (!isDefaultCategory(cat) && mouseX >= rowRight - 24 && mouseX <= rowRight - 4 && mouseY >= rowY + 3 && mouseY <= rowY + 17) {
                                sendAdminAction("CATEGORY_DELETE", cat, "", 0L);
                                if (cat.equals(adminSelectedCategory)) adminSelectedCategory = "Weapons";
                                return true;
                            }
                            adminSelectedCategory = cat; playClickSound(); return true;
                        }
                    }
                }
                // Bottom button clicks
                int btnY = field_2800 + field_2779 - 25;
                if (mouseY >= btnY && mouseY <= btnY + 16) {
                    class_2561 addCatLabel = class_2561.method_43471("welrolin.gui.admin_new_category");
                    class_2561 assignLabel = class_2561.method_43471("welrolin.gui.admin_assign_item");
                    int availCatW = rowRight - (ahX + 8) - 6;
                    int addCatW = Math.max(96, field_22793.method_27525(addCatLabel) + 12);
                    int assignW = Math.max(96, field_22793.method_27525(assignLabel) + 12);
                    // The same proportional shrink as the server-order bar, with a 60 px minimum
                    // for each button.
                    if (addCatW + assignW > availCatW) {
                        int sumC = addCatW + assignW;
                        addCatW = Math.max(60, (availCatW * addCatW) / sumC);
                        assignW = Math.max(60, availCatW - addCatW);
                    }
                    if (mouseX >= ahX + 8 && mouseX <= ahX + 8 + addCatW) { openAdminCreateCategoryOverlay(); return true; }
                    if (mouseX >= rowRight - assignW && mouseX <= rowRight) { openAdminAssignCategoryOverlay(null); return true; }
                }
            } else if (isAdmin() && adminSubTab == 3) {
                int btnY = field_2800 + field_2779 - 25;
                if (mouseY >= btnY && mouseY <= btnY + 16) {
                    class_2561 b1Label = class_2561.method_43471("welrolin.gui.admin_util_backup");
                    class_2561 b2Label = class_2561.method_43471("welrolin.gui.admin_util_expire");
                    class_2561 b3Label = class_2561.method_43471("welrolin.gui.admin_util_maint");
                    int uGap = 4;
                    // Three utility buttons share the panel width, less 12 px of margin and two 4
                    // px gaps: 220 px at ahWidth 240. Spare room is split in thirds, with the
                    // remainder going to the last. For wanted widths 60, 70 and 54, 36 px are
                    // spare, giving 72, 82 and 66. If they do not fit, they shrink in proportion
                    // with a 36 px minimum. If the minimums still overflow, all three get equal
                    // thirds.
                    int uAvail = ahWidth - 12 - uGap * 2;
                    int un1 = Math.max(54, field_22793.method_27525(b1Label) + 10);
                    int un2 = Math.max(54, field_22793.method_27525(b2Label) + 10);
                    int un3 = Math.max(54, field_22793.method_27525(b3Label) + 10);
                    int uSum = un1 + un2 + un3;
                    int uw1, uw2, uw3;
                    if (uSum <= uAvail) {
                        int uExtra = uAvail - uSum;
                        uw1 = un1 + uExtra / 3; uw2 = un2 + uExtra / 3; uw3 = uAvail - uw1 - uw2;
                    } else {
                        uw1 = Math.max(36, (uAvail * un1) / uSum);
                        uw2 = Math.max(36, (uAvail * un2) / uSum);
                        uw3 = Math.max(36, uAvail - uw1 - uw2);
                        if (uw1 + uw2 + uw3 > uAvail) {
                            uw1 = uAvail / 3; uw2 = uAvail / 3; uw3 = uAvail - uw1 - uw2;
                        }
                    }
                    int ux1 = ahX + 6; int ux2 = ux1 + uw1 + uGap; int ux3 = ux2 + uw2 + uGap;
                    if (mouseX >= ux1 && mouseX <= ux1 + uw1) { sendAdminAction("UTIL_BACKUP", "", "", 0L); return true; }
                    if (mouseX >= ux2 && mouseX <= ux2 + uw2) { sendAdminAction("UTIL_FORCE_EXPIRE", "", "", 0L); return true; }
                    if (mouseX >= ux3 && mouseX <= ux3 + uw3) { sendAdminAction("UTIL_MAINTENANCE", "", "", 5L); return true; }
                }
            }
        }

        // The search field takes clicks only on tabs 0 and 1. On every path that reaches here, it
        // otherwise loses focus before default handling.
        if (currentTab == 0 || currentTab == 1) {
            if (searchField.method_25402(mouseX, mouseY, button)) { searchField.method_25365(true); return true; }
        }
        searchField.method_25365(false);
        return super.method_25402(mouseX, mouseY, button);
    }
}
