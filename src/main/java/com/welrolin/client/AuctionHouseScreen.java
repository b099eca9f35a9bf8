package com.welrolin.client;

import com.welrolin.db.AHDatabaseManager;
import com.welrolin.inventory.AuctionHouseMenu;
import com.rpgwarehouse.storage.config.ModConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import net.minecraft.class_1661;
import net.minecraft.class_1735;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_465;

/**
 * Client screen for the Auction House GUI.
 * Implements side-by-side layout combining warehouse slot interface on the left,
 * and full Auction House interface on the right.
 */
public class AuctionHouseScreen extends class_465<AuctionHouseMenu> {

    private final class_1661 playerInventory;
    private final List<class_1735> tempSlots = new ArrayList<>();

    private int currentTab = 0;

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
    
    // Inbox management Quick Action Buttons
    private class_4185 btnClaimInbox;
    private class_4185 btnClaimAllInbox;
    private class_4185 btnClearClaimedInbox;
    private class_4185 btnRelistInbox;
    
    // Active overlay tracking (0 = None)
    private int activeOverlay = 0;
    
    // Active inputs
    private AHDatabaseManager.Listing selectedListing;
    private AHDatabaseManager.InboxMessage selectedInboxMessage;
    private class_1735 selectedListingSlot;
    private class_342 priceInput;
    private class_342 buyoutInput;
    private class_4185 btnDurationCycle;
    private class_4185 btnAnonymousToggle;

    private int listingDurationHours = 24;
    private boolean listAnonymously = false;
    private class_342 buyOrderItemField;
    private class_342 buyOrderQtyField;
    private class_342 buyOrderPriceField;
    private class_342 purchaseQtyField;

    // Trade logs and active lists
    private List<AHDatabaseManager.Listing> browseListings = new ArrayList<>();
    private List<AHDatabaseManager.Listing> myListings = new ArrayList<>();
    private List<AHDatabaseManager.BuyOrder> myBuyOrders = new ArrayList<>();
    private List<AHDatabaseManager.InboxMessage> inboxMessages = new ArrayList<>();
    private List<String> serverOrders = new ArrayList<>();
    private List<String> adminAuditLogs = new ArrayList<>();
    private List<AHDatabaseManager.AuctionListing> activeAuctionsList = new ArrayList<>();
    private List<AHDatabaseManager.AuctionListing> myAuctions = new ArrayList<>();
    private List<AHDatabaseManager.AuctionListing> myBids = new ArrayList<>();
    private AHDatabaseManager.AuctionListing selectedAuction;

    private boolean autoRefill = false;

    private int adminSubTab = 0;
    private int adminScrollIndex = 0;
    private String adminSelectedCategory = "Weapons";
    private String adminModOrderId = "";
    private String adminModOrderLabel = "";
    private boolean adminServerOrderBuyType = false;

    // Virtual Tabs Scroll state
    private int tabScrollOffset = 0;
    private int maxVisibleTabs;
    private int warehouseWidth;
    private int ahWidth = 240;
    /**
     * 0 = full warehouse, 1 = at most five columns, 2 = hidden.
     */
    private int warehouseResizeMode = 0;

    /**
     * The first visible warehouse column; applyWarehouseLayout keeps it within 0..totalCols -
     * visibleCols.
     */
    private int warehouseColOffset = 0;
    
    // Custom per-player width cycling state
    private int preferredAhCols = 0; /* 0 = Adaptive, otherwise 2-4 columns */

    private int tabWidth0;
    private int tabWidth1;
    private int tabWidth2;
    private int tabWidth3;
    
    private int tabX0;
    private int tabX1;
    private int tabX2;
    private int tabX3;

    private int browseScrollIndex = 0;
    private int myListingsScrollIndex = 0;
    private int inboxScrollIndex = 0;

    private String selectedCurrency = "c";
    private boolean currencyDropdownOpen = false;
    private boolean categoryDropdownOpen = false;

    public AuctionHouseScreen(AuctionHouseMenu menu, class_1661 playerInventory, class_2561 title) {
        super(menu, playerInventory, title);
        this.playerInventory = playerInventory;

        // Sizes here assume the full warehouse. loadLayoutPrefs only restores the mode and column
        // choice and does not recompute these widths. For example, 9 columns gives 16 + 162 = 178,
        // so the total width is 418.
        int fullWarehouseW = 16 + menu.columns * 18;
        this.warehouseWidth = fullWarehouseW;
        this.ahWidth = 240;

        // At least 3 tabs; for example, 9 columns gives 162/38 = 4.
        this.maxVisibleTabs = Math.max(3, (menu.columns * 18) / 38);

        this.field_2792 = fullWarehouseW + 240;
        // For example, 6 rows gives 116 + 108 = 224 px of height.
        this.field_2779 = 116 + menu.rows * 18;

        // Populate categories
        this.categories.add("All");
        this.categories.add("Weapons");
        this.categories.add("Armor");
        this.categories.add("Tools");
        this.categories.add("Resources");
        this.categories.add("Blocks");
        this.categories.add("Uncategorized");

        loadLayoutPrefs();
    }

    /**
     * The key is the player's UUID string, or "default" when there is no player or UUID. Everyone
     * in that case shares one set of preferences.
     */
    private String getPlayerPrefKey() {
        return class_310.method_1551().field_1724 != null && class_310.method_1551().field_1724.method_5667() != null
                ? class_310.method_1551().field_1724.method_5667().toString() : "default";
    }

    private void loadLayoutPrefs() {
        try {
            File configFile = new File(class_310.method_1551().field_1697, "config/welrolin_layout.properties");
            if (configFile.exists()) {
                Properties props = new Properties();
                try (FileInputStream fis = new FileInputStream(configFile)) {
                    props.load(fis);
                }
                String key = getPlayerPrefKey();
                // The mode is clamped to 0..2. A non-numeric value throws into the catch below,
                // which skips the rest of the loading, but any field already assigned keeps its
                // value.
                this.warehouseResizeMode = Math.max(0, Math.min(2, Integer.parseInt(props.getProperty(key + ".mode", "0"))));
                this.preferredAhCols = Integer.parseInt(props.getProperty(key + ".cols", "0"));
                // Only 0 (adaptive) and 2..4 are accepted; anything else falls back to adaptive.
                if (this.preferredAhCols != 0 && (this.preferredAhCols < 2 || this.preferredAhCols > 4)) {
                    this.preferredAhCols = 0;
                }
            }
        } catch (Exception e) {
            // Fall back to defaults
        }
    }

    /**
     * This reads the file, changes this player's keys and writes it back, so other players'
     * entries survive. If the existing file cannot be read, props stays empty and the store
     * replaces the file with only this player's entries.
     */
    private void saveLayoutPrefs() {
        try {
            File dir = new File(class_310.method_1551().field_1697, "config");
            if (!dir.exists()) dir.mkdirs();
            File configFile = new File(dir, "welrolin_layout.properties");
            Properties props = new Properties();
            if (configFile.exists()) {
                try (FileInputStream fis = new FileInputStream(configFile)) {
                    props.load(fis);
                } catch (Exception ignored) {
                }
            }
            String key = getPlayerPrefKey();
            props.setProperty(key + ".mode", String.valueOf(this.warehouseResizeMode));
            props.setProperty(key + ".cols", String.valueOf(this.preferredAhCols));
            try (FileOutputStream fos = new FileOutputStream(configFile)) {
                props.store(fos, "RPG Auction House Per-Player UI Layout Preferences");
            }
        } catch (Exception e) {
            // Ignore
        }
    }

    /**
     * Mode 0 shows every column, mode 1 at most five, and mode 2 none.
     */
    private int getVisibleWarehouseCols() {
        int totalCols = this.field_2797.columns;
        if (this.warehouseResizeMode == 2) return 0; 
        if (this.warehouseResizeMode == 1) return Math.min(5, totalCols); 
        return totalCols;
    }

    /**
     * 2..4 is an explicit player choice. Adaptive uses 2 columns with the full warehouse and 3
     * otherwise.
     */
    private int getEffectiveAhCols() {
        int cols;
        if (this.preferredAhCols >= 2 && this.preferredAhCols <= 4) {
            cols = this.preferredAhCols;
        } else {
            cols = (this.warehouseResizeMode == 0) ? 2 : 3; // Adaptive defaults to 2-wide with the full warehouse shown
        }
        // Four columns are never used when the panel is under 260 px wide.
        if (this.ahWidth < 260 && cols > 3) cols = 3;
        return cols;
    }

    private void cycleWarehouseResizeMode() {
        int totalCols = this.field_2797.columns;
        // With five or fewer columns, mode 1 would show the same columns as mode 0, so it only
        // toggles between full (0) and hidden (2).
        if (totalCols <= 5) {
            this.warehouseResizeMode = (this.warehouseResizeMode == 2) ? 0 : 2;
        } else {
            this.warehouseResizeMode = (this.warehouseResizeMode + 1) % 3;
        }
        // The browse scroll is reset because the number of browse columns depends on the resize
        // mode.
        this.browseScrollIndex = 0;
        applyWarehouseLayout();
        saveLayoutPrefs();
        playClickSound();
    }

    private void cyclePreferredAhCols() {
        if (this.preferredAhCols == 0) this.preferredAhCols = 2;
        else if (this.preferredAhCols == 2) this.preferredAhCols = 3;
        else if (this.preferredAhCols == 3) this.preferredAhCols = 4;
        else this.preferredAhCols = 0;
        this.browseScrollIndex = 0;
        saveLayoutPrefs();
        playClickSound();
    }

    /**
     * Order matters here: the column offset is clamped first, then warehouseWidth and ahWidth are
     * set, and only then are the tab and button layouts rebuilt, because both of those read the
     * new widths.
     */
    private void applyWarehouseLayout() {
        int visibleCols = getVisibleWarehouseCols();
        int totalCols = this.field_2797.columns;
        int maxColOffset = Math.max(0, totalCols - visibleCols);
        if (warehouseColOffset > maxColOffset) warehouseColOffset = maxColOffset;
        if (warehouseColOffset < 0) warehouseColOffset = 0;
        // A hidden warehouse still keeps an 18 px strip. For example, with 5 visible columns the
        // width is 16 + 5*18 = 106, so a 418 px screen leaves ahWidth = 312.
        this.warehouseWidth = (visibleCols == 0) ? 18 : (16 + visibleCols * 18);
        this.ahWidth = this.field_2792 - this.warehouseWidth;

        // Number of warehouse tabs that fit the visible warehouse width
        this.maxVisibleTabs = (visibleCols == 0) ? 0 : Math.max(1, (this.warehouseWidth - 36) / 36);
        // A hidden warehouse is clamped as if one tab were visible.
        int maxTabOffset = Math.max(0, this.field_2797.unlockedTabs - Math.max(1, this.maxVisibleTabs));
        if (this.tabScrollOffset > maxTabOffset) this.tabScrollOffset = maxTabOffset;

        this.field_2797.applyColumnLayout(visibleCols, warehouseColOffset);

        // Recompute tab sizes based on the new dynamic warehouse width
        updateTabSizes();
        updateDynamicButtonLayouts();
    }

    private void updateDynamicButtonLayouts() {
        int ahX = this.field_2776 + warehouseWidth;
        int wTotal = this.ahWidth - 16;

        // Recompute combined row boundaries to prevent overlapping buttons
        int catW = this.btnCategoryFilter != null ? Math.max(54, this.field_22793.method_27525(this.btnCategoryFilter.method_25369()) + 10) : 60;
        int sortW = this.btnSortCycle != null ? Math.max(52, this.field_22793.method_27525(this.btnSortCycle.method_25369()) + 10) : 56;
        int minSearchW = 68;
        
        // The buttons shrink in proportion to their text widths. The floors (96 for both buttons
        // together, 46 each, 68 for the search field) win over wTotal, so on narrow panels the row
        // is wider than wTotal. For example, with wTotal 144, catW 60 and sortW 56 become 49 and
        // 47, and search stays at 68.
        if (catW + sortW + 8 + minSearchW > wTotal) {
            int targetBtnsW = Math.max(96, wTotal - minSearchW - 8);
            int originalBtnsSum = catW + sortW;
            catW = Math.max(46, (targetBtnsW * catW) / originalBtnsSum);
            sortW = Math.max(46, targetBtnsW - catW);
        }
        // The search field gets whatever is left after the buttons and two 4 px gaps, at least 68.
        int searchW = Math.max(minSearchW, wTotal - catW - sortW - 8);

        if (this.searchField != null) {
            this.searchField.method_46421(ahX + 8);
            this.searchField.method_46419(this.field_2800 + 18);
            this.searchField.method_25358(searchW);
        }
        if (this.btnCategoryFilter != null) {
            this.btnCategoryFilter.method_46421(ahX + 8 + searchW + 4);
            this.btnCategoryFilter.method_46419(this.field_2800 + 18);
            this.btnCategoryFilter.method_25358(catW);
        }
        if (this.btnSortCycle != null) {
            this.btnSortCycle.method_46421(ahX + 8 + searchW + 4 + catW + 4);
            this.btnSortCycle.method_46419(this.field_2800 + 18);
            this.btnSortCycle.method_25358(sortW);
        }

        if (this.btnBuyNow != null) {
            // The button is at least 120 px and never wider than ahWidth - 16, since the cap is
            // applied last. It is centred.
            int buyBtnW = Math.min(this.ahWidth - 16, Math.max(120, this.field_22793.method_27525(this.btnBuyNow.method_25369()) + 16));
            this.btnBuyNow.method_25358(buyBtnW);
            this.btnBuyNow.method_46421(ahX + (this.ahWidth - buyBtnW) / 2);
            this.btnBuyNow.method_46419(this.field_2800 + this.field_2779 - 22);
        }

        if (this.btnPlaceBid != null && this.btnBuyoutAuction != null) {
            int bidW = Math.max(80, this.field_22793.method_27525(this.btnPlaceBid.method_25369()) + 14);
            int buyW = Math.max(80, this.field_22793.method_27525(this.btnBuyoutAuction.method_25369()) + 14);
            // When buyout is disabled, only the bid button is laid out, centred on its own.
            if (ModConfig.get().allowAuctionBuyout) {
                int gap = 8;
                int maxTotal = this.ahWidth - 12;
                // The buttons shrink in proportion to their widths; buyW takes the remainder so
                // the pair plus the gap is exactly maxTotal.
                if (bidW + buyW + gap > maxTotal) {
                    int targetSum = maxTotal - gap;
                    bidW = (targetSum * bidW) / (bidW + buyW);
                    buyW = targetSum - bidW;
                }
                int startX = ahX + (this.ahWidth - (bidW + buyW + gap)) / 2;
                this.btnPlaceBid.method_25358(bidW);
                this.btnPlaceBid.method_46421(startX);
                this.btnPlaceBid.method_46419(this.field_2800 + this.field_2779 - 22);
                this.btnBuyoutAuction.method_25358(buyW);
                this.btnBuyoutAuction.method_46421(startX + bidW + gap);
                this.btnBuyoutAuction.method_46419(this.field_2800 + this.field_2779 - 22);
            } else {
                bidW = Math.min(this.ahWidth - 16, bidW);
                this.btnPlaceBid.method_25358(bidW);
                this.btnPlaceBid.method_46421(ahX + (this.ahWidth - bidW) / 2);
                this.btnPlaceBid.method_46419(this.field_2800 + this.field_2779 - 22);
            }
        }

        // The inbox row is laid out only once all four buttons exist.
        if (this.btnClaimInbox != null && this.btnClaimAllInbox != null && this.btnRelistInbox != null && this.btnClearClaimedInbox != null) {
            int inboxGap = 3;
            int inboxTotalW = this.ahWidth - 12;
            // Three 3 px gaps separate the four buttons.
            int availableBtnsW = inboxTotalW - (inboxGap * 3);
            
            int w1 = Math.max(38, this.field_22793.method_27525(this.btnClaimInbox.method_25369()) + 10);
            int w2 = Math.max(38, this.field_22793.method_27525(this.btnClaimAllInbox.method_25369()) + 10);
            int w3 = Math.max(38, this.field_22793.method_27525(this.btnRelistInbox.method_25369()) + 10);
            int w4 = Math.max(38, this.field_22793.method_27525(this.btnClearClaimedInbox.method_25369()) + 10);
            
            int totalReq = w1 + w2 + w3 + w4;
            if (totalReq <= availableBtnsW) {
                // Not cramped, spread the spare space evenly to fill the row
                int extra = availableBtnsW - totalReq;
                w1 += extra / 4;
                w2 += extra / 4;
                w3 += extra / 4;
                // w4 takes the remainder of the integer division, so the four widths plus gaps
                // exactly fill inboxTotalW. For example, with ahWidth 240 the buttons share 228 -
                // 9 = 219 px.
                w4 = availableBtnsW - w1 - w2 - w3;
            } else {
                // Cramped! Shrink them proportionally while guaranteeing each stays visible
                w1 = Math.max(30, (availableBtnsW * w1) / totalReq);
                w2 = Math.max(30, (availableBtnsW * w2) / totalReq);
                w3 = Math.max(30, (availableBtnsW * w3) / totalReq);
                w4 = Math.max(24, availableBtnsW - w1 - w2 - w3);
                
                // If the minimums still overflow, the buttons fall back to equal quarters with no
                // minimum.
                if (w1 + w2 + w3 + w4 > availableBtnsW) {
                    w1 = availableBtnsW / 4;
                    w2 = availableBtnsW / 4;
                    w3 = availableBtnsW / 4;
                    w4 = availableBtnsW - w1 - w2 - w3;
                }
            }
            
            int curX = ahX + 6;
            this.btnClaimInbox.method_46421(curX);
            this.btnClaimInbox.method_46419(this.field_2800 + this.field_2779 - 22);
            this.btnClaimInbox.method_25358(w1);
            curX += w1 + inboxGap;
            
            this.btnClaimAllInbox.method_46421(curX);
            this.btnClaimAllInbox.method_46419(this.field_2800 + this.field_2779 - 22);
            this.btnClaimAllInbox.method_25358(w2);
            curX += w2 + inboxGap;
            
            this.btnRelistInbox.method_46421(curX);
            this.btnRelistInbox.method_46419(this.field_2800 + this.field_2779 - 22);
            this.btnRelistInbox.method_25358(w3);
            curX += w3 + inboxGap;
            
            this.btnClearClaimedInbox.method_46421(curX);
            this.btnClearClaimedInbox.method_46419(this.field_2800 + this.field_2779 - 22);
            this.btnClearClaimedInbox.method_25358(w4);
        }
    }

    /**
     * The dropdown is at least 80 px and as wide as the button and the widest option. The ahWidth
     * - 16 cap is applied last and wins.
     */
    private int getCategoryDropdownWidth() {
        int maxW = this.btnCategoryFilter != null ? this.btnCategoryFilter.method_25368() : 80;
        maxW = Math.max(maxW, 80);
        for (String cat : this.categories) {
            // Known categories use translation keys; any other name is shown as written.
            class_2561 optTitle = cat.equals("All") || cat.equals("Weapons") || cat.equals("Armor") ||
                    cat.equals("Tools") || cat.equals("Resources") || cat.equals("Blocks") || cat.equals("Uncategorized")
                    ? class_2561.method_43471("welrolin.category." + cat.toLowerCase())
                    : class_2561.method_43470(cat);
            maxW = Math.max(maxW, this.field_22793.method_27525(optTitle) + 14);
        }
        return Math.min(maxW, this.ahWidth - 16);
    }

    private int[][] getAdminSubTabBounds(int ahX) {
        String[] subKeys = {
                "welrolin.gui.admin_sub_shop",
                "welrolin.gui.admin_sub_moderate",
                "welrolin.gui.admin_sub_categories",
                "welrolin.gui.admin_sub_logs"
        };
        int subGap = 2;
        int padding = 10;
        // Three 2 px gaps separate the four sub-tabs.
        int availableWidth = this.ahWidth - 12 - (subGap * 3);
        
        int[] needed = new int[4];
        int totalNeeded = 0;
        for (int i = 0; i < 4; i++) {
            needed[i] = Math.max(36, this.field_22793.method_27525(class_2561.method_43471(subKeys[i])) + padding);
            totalNeeded += needed[i];
        }
        
        int[][] bounds = new int[4][2];
        int offset = 0;
        int curX = ahX + 6;
        for (int i = 0; i < 4; i++) {
            int boxW;
            // The last sub-tab takes whatever width is left, at least 24. In the cramped branch
            // each of the first three is capped at a third of availableWidth.
            if (i == 3) {
                boxW = Math.max(24, availableWidth - offset);
            } else {
                if (totalNeeded <= availableWidth) {
                    int extra = availableWidth - totalNeeded;
                    // Each of the first three gets a quarter of the spare width; the last absorbs
                    // the rest, including rounding.
                    boxW = needed[i] + (extra / 4);
                } else {
                    boxW = Math.min(availableWidth / 3, Math.max(28, (availableWidth * needed[i]) / totalNeeded));
                }
            }
            bounds[i][0] = curX;
            bounds[i][1] = boxW;
            curX = curX + boxW + subGap;
            offset += boxW;
        }
        return bounds;
    }

    private void updateTabSizes() {
        int ahX = this.field_2776 + warehouseWidth;
        
        class_2561 nameBrowse = class_2561.method_43471("welrolin.gui.tab_browse");
        class_2561 nameAuctions = class_2561.method_43471("welrolin.gui.tab_auctions");
        class_2561 nameMyListings = class_2561.method_43471("welrolin.gui.tab_my_listings");
        class_2561 nameInbox = class_2561.method_43471("welrolin.gui.tab_inbox");
        
        int w0_needed = this.field_22793.method_27525(nameBrowse);
        int w1_needed = this.field_22793.method_27525(nameAuctions);
        int w2_needed = this.field_22793.method_27525(nameMyListings);
        int w3_needed = this.field_22793.method_27525(nameInbox);
        
        int padding = 10;
        int availableWidth = this.ahWidth - 12 - 6; // 3 gaps of 2 between 4 tabs
        int totalTextWidth = w0_needed + w1_needed + w2_needed + w3_needed;

        // Tabs get their natural width plus 10 px when all four fit. For example, ahWidth 240
        // leaves 222 px.
        if (totalTextWidth + (padding * 4) <= availableWidth) {
            this.tabWidth0 = w0_needed + padding;
            this.tabWidth1 = w1_needed + padding;
            this.tabWidth2 = w2_needed + padding;
            this.tabWidth3 = w3_needed + padding;
        } else {
            // The 16 is 4 px of padding per tab. A scale of 1.0 or more means the tabs fit with 4
            // px padding but not with 10.
            double scale = (double) availableWidth / (totalTextWidth + 16);
            if (scale < 1.0) {
                // Shrink proportionally to the text length, keeping a minimum width
                this.tabWidth0 = Math.max(20, (int) (w0_needed * scale) + 4);
                this.tabWidth1 = Math.max(20, (int) (w1_needed * scale) + 4);
                this.tabWidth2 = Math.max(20, (int) (w2_needed * scale) + 4);
                this.tabWidth3 = Math.max(20, (int) (w3_needed * scale) + 4);
            } else {
                // Distribute extra surplus fairly
                this.tabWidth0 = w0_needed + 4;
                this.tabWidth1 = w1_needed + 4;
                this.tabWidth2 = w2_needed + 4;
                this.tabWidth3 = w3_needed + 4;
                int extra = availableWidth - (tabWidth0 + tabWidth1 + tabWidth2 + tabWidth3);
                this.tabWidth0 += extra / 4;
                this.tabWidth1 += extra / 4;
                this.tabWidth2 += extra / 4;
                // The last tab takes the division remainder, so the tabs fill availableWidth
                // exactly.
                this.tabWidth3 += extra - (extra / 4) * 3;
            }
        }
        
        int gap = 2;
        // Tabs start 6 px into the auction panel, with 2 px gaps between them.
        this.tabX0 = ahX + 6;
        this.tabX1 = this.tabX0 + this.tabWidth0 + gap;
        this.tabX2 = this.tabX1 + this.tabWidth1 + gap;
        this.tabX3 = this.tabX2 + this.tabWidth2 + gap;
    }
}
