/*
 * Drives a two-panel market screen. The left panel shows the warehouse and inventory slots, with
 * tab and column scrolling. The right panel has browse cards, auctions, the player's own listings,
 * orders and bids, an inbox, and admin sub-tabs. requestDataSync asks AHPacketsClient for every
 * list at once, and the public receive methods store the answers, filtering by the search text and
 * re-matching any selection by id. One integer, activeOverlay, chooses which modal form is drawn
 * and which click, key and character branches run; the same geometry is recomputed in rendering,
 * tooltips and click handling, so those places must change together. Each player's layout choices
 * persist in a properties file keyed by their UUID.
 */
package com.welrolin.client;

import com.welrolin.db.AHDatabaseManager;
import com.welrolin.inventory.AuctionHouseMenu;
import com.rpgwarehouse.storage.config.ModConfig;
import com.rpgwarehouse.storage.utils.SearchUtils;
import com.rpgwarehouse.storage.client.ClientAveragePriceCache;
import com.rpgwarehouse.storage.client.ClientCurrencyCache;
import com.rpgwarehouse.storage.client.WarehouseTheme;
import com.rpgwarehouse.storage.network.ModPackets;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import net.minecraft.class_1109;
import net.minecraft.class_156;
import net.minecraft.class_1661;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_465;
import net.minecraft.class_7923;

import org.jetbrains.annotations.NotNull;

/**
 * Client screen for the Auction House GUI.
 * Implements side-by-side layout combining warehouse slot interface on the left,
 * and full Auction House interface on the right.
 */
public class AuctionHouseScreen extends class_465<AuctionHouseMenu> {

    private final class_1661 playerInventory;
    /**
     * Holding list used by method_25394 while an overlay is open: every slot of
     * field_2797.field_7761 is moved here before the superclass render and moved back right after,
     * then this list is cleared so the next frame does not add the same slots twice.
     */
    private final List<class_1735> tempSlots = new ArrayList<>();

    /**
     * Right-panel tab: 0 browse cards, 1 auctions, 2 the player's own listings, buy orders,
     * auctions and bids, 3 inbox, 4 admin. Only changeTab writes it, and that call also closes
     * overlays and drops every selection.
     */
    private int currentTab = 0;

    private class_342 searchField;
    /**
     * Toggles the category dropdown. Its label is rewritten whenever the category changes, and its
     * text width feeds the row split in updateDynamicButtonLayouts.
     */
    private class_4185 btnCategoryFilter;
    /**
     * Steps through three sort modes via cycleSort. The label width changes with the mode, so the
     * search row is laid out again after each step.
     */
    private class_4185 btnSortCycle;
    /**
     * Shared action for the selected browse card. While tab 0 is shown, the render pass relabels
     * it as fulfil for buy orders and as buy otherwise, and openConfirmPurchaseOverlay routes it
     * to overlay 7 or 3 accordingly.
     */
    private class_4185 btnBuyNow;
    /**
     * Enabled by the render pass only for a selected auction that still has time left and whose
     * seller UUID differs from the current player's.
     */
    private class_4185 btnPlaceBid;
    /**
     * Shown only when ModConfig allowAuctionBuyout is on, and it sends the buyout request straight
     * away without a confirmation overlay.
     */
    private class_4185 btnBuyoutAuction;
    /**
     * Category names in display order. "All" is always index 0 because both the constructor and
     * updateCategories add it first; requestDataSync sends the name at activeCategoryIndex.
     */
    private final List<String> categories = new ArrayList<>();
    /**
     * Index into categories, not a name. updateCategories restores it by name after rebuilding the
     * list, falling back to 0 when the old name is gone.
     */
    private int activeCategoryIndex = 0;
    /**
     * Sort mode 0, 1 or 2. requestDataSync maps it to the keys "start_time", "price" and "time",
     * and cycleSort sets the matching label and direction.
     */
    private int activeSortIndex = 0;
    /**
     * Sort direction sent with both browse and auction requests: false for mode 0 (newest first),
     * true for the price and expiry modes.
     */
    private boolean sortAscending = false;
    
    // Inbox management Quick Action Buttons
    private class_4185 btnClaimInbox;
    /**
     * The four inbox buttons share one bottom row and are sized together in
     * updateDynamicButtonLayouts, in the on-screen order claim, claim all, relist, clear claimed.
     */
    private class_4185 btnClaimAllInbox;
    private class_4185 btnClearClaimedInbox;
    private class_4185 btnRelistInbox;
    
    // Active overlay tracking (0 = None)
    private int activeOverlay = 0;
    
    // Active inputs
    private AHDatabaseManager.Listing selectedListing;
    /**
     * Only unclaimed messages become selected through a click. receiveInboxMessages swaps in the
     * fresh copy with the same id and clears the selection once that copy is claimed or missing.
     */
    private AHDatabaseManager.InboxMessage selectedInboxMessage;
    /**
     * Slot that the listing, buy-order, auction or fulfil form acts on. Its container index
     * (method_34266) and whether its index reaches past totalWarehouseSlots are sent with the
     * create and fulfil requests.
     */
    private class_1735 selectedListingSlot;
    /**
     * One price field shared by overlays 1, 8, 10, 11 and 12. Each opener rewrites its text so no
     * value carries over between forms. It is registered with method_25429, unlike the search
     * field, and is positioned and drawn by hand inside renderOverlays.
     */
    private class_342 priceInput;
    /**
     * Optional auction buyout price. It is read only when ModConfig allowAuctionBuyout is on, and
     * an empty field means a buyout of 0.
     */
    private class_342 buyoutInput;
    private class_4185 btnDurationCycle;
    private class_4185 btnAnonymousToggle;

    /**
     * Cycles 1, 4, 6, 12, 24, 72, 168 via cycleListingDuration. Each setup opener resets it to 24,
     * and the confirm overlays multiply it by listingFeePerHour to show the fee.
     */
    private int listingDurationHours = 24;
    /**
     * Reset to false by both setup openers, so an anonymous choice applies only to the form where
     * it was toggled.
     */
    private boolean listAnonymously = false;
    /**
     * Free-text field reused for an item id (server order, category assignment) and for a new
     * category name. In method_25400 it is the only overlay field that accepts characters other
     * than digits.
     */
    private class_342 buyOrderItemField;
    /**
     * Limited to 4 characters, so the quantity cannot exceed 9999; method_25400 lets only digits
     * through.
     */
    private class_342 buyOrderQtyField;
    /**
     * Limited to 9 characters of digits, so at most 999999999, which Long.parseLong in the confirm
     * path can always hold.
     */
    private class_342 buyOrderPriceField;
    /**
     * Quantity field shared by overlay 3 (how many to buy) and overlay 7 (how many to sell into a
     * buy order). The overlay draw rewrites an entry larger than the maximum.
     */
    private class_342 purchaseQtyField;

    // Trade logs and active lists
    private List<AHDatabaseManager.Listing> browseListings = new ArrayList<>();
    /**
     * The four own-data lists are stored exactly as receiveMyListings gets them, with no search
     * filtering, and tab 2 shows them back to back as one scrolled list.
     */
    private List<AHDatabaseManager.Listing> myListings = new ArrayList<>();
    private List<AHDatabaseManager.BuyOrder> myBuyOrders = new ArrayList<>();
    private List<AHDatabaseManager.InboxMessage> inboxMessages = new ArrayList<>();
    /**
     * Raw server order strings, kept unparsed. parseServerOrder rebuilds an entry from the string
     * on every draw, hover and click.
     */
    private List<String> serverOrders = new ArrayList<>();
    /**
     * Audit lines that arrived with a "LOG|" prefix, stored with the prefix removed and shown in
     * admin sub-tab 3.
     */
    private List<String> adminAuditLogs = new ArrayList<>();
    /**
     * Auctions after the local search filter. The indices of tab 1's cards, highlight, tooltip and
     * click all refer to this list.
     */
    private List<AHDatabaseManager.AuctionListing> activeAuctionsList = new ArrayList<>();
    private List<AHDatabaseManager.AuctionListing> myAuctions = new ArrayList<>();
    private List<AHDatabaseManager.AuctionListing> myBids = new ArrayList<>();
    /**
     * Re-matched by id on every receiveAuctions, so it holds the freshest copy or null once the
     * auction drops out of the filtered list.
     */
    private AHDatabaseManager.AuctionListing selectedAuction;

    /**
     * Toggled in overlay 1 and sent with requestCreateListing. Unlike anonymity,
     * openListingSetupOverlay does not reset it, so it keeps its last value for later listings
     * while the screen stays open.
     */
    private boolean autoRefill = false;

    /**
     * Admin sub-tab: 0 server orders, 1 moderation, 2 categories, 3 logs. Rendering and click
     * handling force it back to 0 whenever isAdmin() is false.
     */
    private int adminSubTab = 0;
    /**
     * One scroll position shared by all admin sub-tabs. It is reset to 0 when the sub-tab changes
     * and clamped at draw time against the current list.
     */
    private int adminScrollIndex = 0;
    /**
     * Category used by the assign overlay and highlighted in sub-tab 2. It falls back to "Weapons"
     * when the selected custom category is deleted.
     */
    private String adminSelectedCategory = "Weapons";
    /**
     * Target id and display label for overlay 11, both set by openAdminModerateOverlay. The
     * overlay's buttons send them with MOD_PRICE, MOD_COMPLETE or MOD_CANCEL.
     */
    private String adminModOrderId = "";
    private String adminModOrderLabel = "";
    /**
     * Order type for overlay 12: false creates a sell order, true a buy order. The opener does not
     * reset it, so the last choice sticks.
     */
    private boolean adminServerOrderBuyType = false;

    // Virtual Tabs Scroll state
    private int tabScrollOffset = 0;
    /**
     * Number of warehouse tab headers drawn at once. The constructor gives a first estimate,
     * applyWarehouseLayout replaces it, and 0 means the header row is hidden.
     */
    private int maxVisibleTabs;
    /**
     * Pixel width of the left panel: 16 plus 18 per visible column, or 18 when the warehouse is
     * hidden. ahWidth is whatever remains of the fixed field_2792.
     */
    private int warehouseWidth;
    /**
     * Right panel width. It starts at 240 but applyWarehouseLayout recomputes it as field_2792
     * minus warehouseWidth, so hiding columns widens the market side.
     */
    private int ahWidth = 240;
    /**
     * Left-panel mode saved per player: 0 shows all columns, 1 at most 5 columns with horizontal
     * scrolling, 2 collapses the panel to an 18-pixel strip.
     */
    private int warehouseResizeMode = 0;

    /**
     * First warehouse column on screen when fewer columns are visible than exist.
     * applyWarehouseLayout clamps it to the range 0 to columns minus visible columns.
     */
    private int warehouseColOffset = 0;
    
    // Custom per-player width cycling state
    private int preferredAhCols = 0; /* 0 = Adaptive, otherwise 2-4 columns */

    /**
     * Widths of the four main tab headers, from updateTabSizes. The render pass and the click
     * hit-test both read these fields, so the two always agree.
     */
    private int tabWidth0;
    private int tabWidth1;
    private int tabWidth2;
    private int tabWidth3;
    
    /**
     * Left edges of the four main tab headers, each 2 pixels past the previous tab's right edge,
     * starting at the market panel's x plus 6.
     */
    private int tabX0;
    private int tabX1;
    private int tabX2;
    private int tabX3;

    /**
     * Scroll position in rows of cards, not items, shared by tabs 0 and 1. With 3 columns and an
     * index of 2, the first card drawn is item 6. Layout changes reset it because the column count
     * may change.
     */
    private int browseScrollIndex = 0;
    private int myListingsScrollIndex = 0;
    /**
     * Scroll position in inbox rows; one message per row and 5 rows visible.
     */
    private int inboxScrollIndex = 0;

    /**
     * Currency key sent with new listings, buy orders, auctions and server orders. Every form
     * opener resets it to the first entry of getCurrencyTypes.
     */
    private String selectedCurrency = "c";
    private boolean currencyDropdownOpen = false;
    /**
     * While true and no overlay is open on tab 0 or 1, renderOverlays draws the category list and
     * method_25402 handles clicks on it first.
     */
    private boolean categoryDropdownOpen = false;

    /**
     * Holder for one parsed server order string. Fields keep their defaults when a key is missing
     * or parsing stops early, and the stack stays the empty default unless the item id resolves.
     */
    private static class ServerOrderEntry {
        String id = "";
        String itemId = "minecraft:air";
        String type = "SELL";
        long price = 0L;
        String currency = "c";
        String admin = "";
        /**
         * Callers test so.stack.method_7960() before drawing an icon or opening a purchase, so an
         * unknown item falls back to showing the raw item id.
         */
        class_1799 stack = class_1799.field_8037;
    }

    /**
     * One row of the admin moderation list, built from either a player listing or an auction.
     * Title and subtitle already carry § colour codes for direct drawing.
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
     * Builds the fixed screen size from the full warehouse width, fills the built-in categories,
     * and loads the saved layout before any widget exists.
     */
    public AuctionHouseScreen(AuctionHouseMenu menu, class_1661 playerInventory, class_2561 title) {
        super(menu, playerInventory, title);
        this.playerInventory = playerInventory;

        // Full warehouse width is a 16-pixel margin plus 18 per column. With 9 columns that is
        // 178, so field_2792 becomes 178 + 240 = 418; later layout passes split this fixed total
        // differently.
        int fullWarehouseW = 16 + menu.columns * 18;
        this.warehouseWidth = fullWarehouseW;
        this.ahWidth = 240;

        // First guess of visible tab headers, at least 3. With 9 columns it is 162 / 38 = 4;
        // applyWarehouseLayout soon replaces it using the width actually shown.
        this.maxVisibleTabs = Math.max(3, (menu.columns * 18) / 38);

        this.field_2792 = fullWarehouseW + this.ahWidth;
        // Height is 116 plus 18 per warehouse row, e.g. 224 for 6 rows. Every bottom button is
        // placed relative to this value.
        this.field_2779 = 116 + menu.rows * 18;

        // Populate categories
        this.categories.add("All");
        this.categories.add("Weapons");
        this.categories.add("Armor");
        this.categories.add("Tools");
        this.categories.add("Resources");
        this.categories.add("Blocks");
        this.categories.add("Uncategorized");

        // Loaded here so warehouseResizeMode and preferredAhCols are set before method_25426 runs
        // the first layout pass.
        loadLayoutPrefs();
    }

    /**
     * Returns the current player's UUID string, or "default" when there is no player or no UUID.
     * The result prefixes both property keys, so several accounts can share one file.
     */
    private String getPlayerPrefKey() {
        return class_310.method_1551().field_1724 != null && class_310.method_1551().field_1724.method_5667() != null
                ? class_310.method_1551().field_1724.method_5667().toString() : "default";
    }

    /**
     * Reads this player's mode and column preference. A missing file, unreadable file or
     * non-numeric value leaves the defaults. If the mode parses but the column value does not, the
     * mode stays loaded and the columns stay 0.
     */
    private void loadLayoutPrefs() {
        try {
            // Resolved against class_310.method_1551().field_1697, with the same relative path
            // that saveLayoutPrefs writes.
            File configFile = new File(class_310.method_1551().field_1697, "config/welrolin_layout.properties");
            if (configFile.exists()) {
                Properties props = new Properties();
                try (FileInputStream fis = new FileInputStream(configFile)) {
                    props.load(fis);
                }
                String key = getPlayerPrefKey();
                // Clamped into 0..2, so a stored 7 becomes 2 and a stored -1 becomes 0.
                this.warehouseResizeMode = Math.max(0, Math.min(2, Integer.parseInt(props.getProperty(key + ".mode", "0"))));
                this.preferredAhCols = Integer.parseInt(props.getProperty(key + ".cols", "0"));
                // Only 0 (adaptive) or 2 to 4 are kept. A stored 5 or 1 becomes adaptive rather
                // than being clamped.
                if (this.preferredAhCols != 0 && (this.preferredAhCols < 2 || this.preferredAhCols > 4)) {
                    this.preferredAhCols = 0;
                }
            }
        } catch (Exception e) {
            // Fall back to defaults
        }
    }

    /**
     * Loads the existing file first so other players' entries survive, sets this player's two
     * keys, and rewrites the whole file. A failed read is ignored, and in that case the file is
     * written with only this player's keys.
     */
    private void saveLayoutPrefs() {
        try {
            File dir = new File(class_310.method_1551().field_1697, "config");
            // The config directory is created on first save so the FileOutputStream below can open
            // its file.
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
            // The store happens in a try-with-resources block, so the stream is closed even when
            // writing fails; failures are swallowed by the outer catch.
            try (FileOutputStream fos = new FileOutputStream(configFile)) {
                props.store(fos, "RPG Auction House Per-Player UI Layout Preferences");
            }
        } catch (Exception e) {
            // Ignore
        }
    }

    /**
     * Columns currently on screen. For a 9-column warehouse, mode 0 gives 9, mode 1 gives 5 and
     * mode 2 gives 0.
     */
    private int getVisibleWarehouseCols() {
        int totalCols = this.field_2797.columns;
        if (this.warehouseResizeMode == 2) return 0; 
        if (this.warehouseResizeMode == 1) return Math.min(5, totalCols); 
        return totalCols;
    }

    /**
     * Market card columns. A preference of 2 to 4 wins; otherwise 2 with the full warehouse or 3
     * when it is narrowed. A width under 260 caps the result at 3, so a 4-column preference shows
     * only 3 at the default 240.
     */
    private int getEffectiveAhCols() {
        int cols;
        if (this.preferredAhCols >= 2 && this.preferredAhCols <= 4) {
            cols = this.preferredAhCols;
        } else {
            cols = (this.warehouseResizeMode == 0) ? 2 : 3; // Adaptive defaults to 2-wide with the full warehouse shown
        }
        // Example: a 9-column warehouse in mode 1 leaves ahWidth = 418 - (16 + 90) = 312, so 4
        // columns are allowed; in mode 0, ahWidth is 240 and 4 drops to 3.
        if (this.ahWidth < 260 && cols > 3) cols = 3;
        return cols;
    }

    /**
     * Steps the warehouse resize mode, resets the card scroll, lays out again, saves the choice
     * and clicks.
     */
    private void cycleWarehouseResizeMode() {
        int totalCols = this.field_2797.columns;
        // With 5 or fewer columns, mode 1 would look the same as mode 0, so only full and hidden
        // alternate; a stored 1 moves to 2.
        if (totalCols <= 5) {
            this.warehouseResizeMode = (this.warehouseResizeMode == 2) ? 0 : 2;
        } else {
            // With more than 5 columns the cycle runs 0 → 1 → 2 → 0.
            this.warehouseResizeMode = (this.warehouseResizeMode + 1) % 3;
        }
        // Reset because the market width, and with it the card column count, can change with the
        // mode; an old row offset would point elsewhere.
        this.browseScrollIndex = 0;
        applyWarehouseLayout();
        saveLayoutPrefs();
        playClickSound();
    }

    /**
     * Cycles the card column preference 0 → 2 → 3 → 4 → 0; any other value returns to adaptive. No
     * layout pass is needed because getEffectiveAhCols is read on every draw and click.
     */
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
     * Recomputes both panel widths from the resize mode, clamps the column and tab scroll offsets,
     * tells field_2797 which columns to place, and then resizes the tabs and buttons that depend
     * on ahWidth.
     */
    private void applyWarehouseLayout() {
        int visibleCols = getVisibleWarehouseCols();
        int totalCols = this.field_2797.columns;
        // With 9 columns and 5 visible the offset may range 0..4. When all columns are visible the
        // upper bound is 0, which pulls any old offset back to 0.
        int maxColOffset = Math.max(0, totalCols - visibleCols);
        if (warehouseColOffset > maxColOffset) warehouseColOffset = maxColOffset;
        if (warehouseColOffset < 0) warehouseColOffset = 0;
        // The hidden mode keeps an 18-pixel strip so there is still something to click to expand.
        // Otherwise the width is 16 + 18 per column, e.g. 106 for 5 columns.
        this.warehouseWidth = (visibleCols == 0) ? 18 : (16 + visibleCols * 18);
        // The remaining width goes to the market panel, e.g. 418 - 106 = 312.
        this.ahWidth = this.field_2792 - this.warehouseWidth;

        // Number of warehouse tabs that fit the visible warehouse width
        this.maxVisibleTabs = (visibleCols == 0) ? 0 : Math.max(1, (this.warehouseWidth - 36) / 36);
        // Tab headers are 36 pixels apart after a margin, so a 178-pixel warehouse fits (178 - 36)
        // / 36 = 3 headers and a 106-pixel one fits 1. Here the visible count is taken as at least
        // 1, so the offset can never be pushed past the last unlocked tab.
        int maxTabOffset = Math.max(0, this.field_2797.unlockedTabs - Math.max(1, this.maxVisibleTabs));
        if (this.tabScrollOffset > maxTabOffset) this.tabScrollOffset = maxTabOffset;

        // Hands the visible column count and first column to field_2797.applyColumnLayout; the
        // slot positions that the background pass later draws come from field_2797.
        this.field_2797.applyColumnLayout(visibleCols, warehouseColOffset);

        // Recompute tab sizes based on the new dynamic warehouse width
        updateTabSizes();
        // Must follow the width change because every search-row, action-row and inbox-row button
        // is sized from ahWidth. During the first pass in method_25426 the buttons are still null
        // and are skipped.
        updateDynamicButtonLayouts();
    }

    /**
     * Positions and sizes the header row (search, category, sort) and the bottom action rows
     * against the current ahWidth. Each widget is null-checked so the method can run before
     * method_25426 has built them.
     */
    private void updateDynamicButtonLayouts() {
        int ahX = this.field_2776 + warehouseWidth;
        int wTotal = this.ahWidth - 16;

        // Recompute combined row boundaries to prevent overlapping buttons
        int catW = this.btnCategoryFilter != null ? Math.max(54, this.field_22793.method_27525(this.btnCategoryFilter.method_25369()) + 10) : 60;
        int sortW = this.btnSortCycle != null ? Math.max(52, this.field_22793.method_27525(this.btnSortCycle.method_25369()) + 10) : 56;
        int minSearchW = 68;
        
        // When the two buttons, the gaps and a 68-pixel minimum search box do not fit, the buttons
        // shrink proportionally. Example: wTotal 224 with catW 90 and sortW 80 needs 246, so
        // targetBtnsW = 148, catW = 148 * 90 / 170 = 78, sortW = 70, and the search box keeps 68.
        if (catW + sortW + 8 + minSearchW > wTotal) {
            int targetBtnsW = Math.max(96, wTotal - minSearchW - 8);
            int originalBtnsSum = catW + sortW;
            catW = Math.max(46, (targetBtnsW * catW) / originalBtnsSum);
            sortW = Math.max(46, targetBtnsW - catW);
        }
        // The search box takes whatever the buttons leave, at least 68. The category button starts
        // 4 pixels after it and the sort button 4 pixels after that.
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
            // Between 120 and ahWidth - 16 wide, centred in the market panel 22 pixels above the
            // bottom edge.
            int buyBtnW = Math.min(this.ahWidth - 16, Math.max(120, this.field_22793.method_27525(this.btnBuyNow.method_25369()) + 16));
            this.btnBuyNow.method_25358(buyBtnW);
            this.btnBuyNow.method_46421(ahX + (this.ahWidth - buyBtnW) / 2);
            this.btnBuyNow.method_46419(this.field_2800 + this.field_2779 - 22);
        }

        if (this.btnPlaceBid != null && this.btnBuyoutAuction != null) {
            int bidW = Math.max(80, this.field_22793.method_27525(this.btnPlaceBid.method_25369()) + 14);
            int buyW = Math.max(80, this.field_22793.method_27525(this.btnBuyoutAuction.method_25369()) + 14);
            // With buyout enabled the bid and buyout buttons sit side by side with an 8-pixel gap;
            // otherwise the bid button is centred alone.
            if (ModConfig.get().allowAuctionBuyout) {
                int gap = 8;
                int maxTotal = this.ahWidth - 12;
                // Proportional shrink when they overflow: bidW 100 and buyW 150 in a 228-wide
                // space give targetSum 220, so bidW = 220 * 100 / 250 = 88 and buyW = 132.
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

        // The four inbox buttons share ahWidth - 12 minus three 3-pixel gaps; at width 240 that
        // leaves 219 pixels.
        if (this.btnClaimInbox != null && this.btnClaimAllInbox != null && this.btnRelistInbox != null && this.btnClearClaimedInbox != null) {
            int inboxGap = 3;
            int inboxTotalW = this.ahWidth - 12;
            int availableBtnsW = inboxTotalW - (inboxGap * 3);
            
            int w1 = Math.max(38, this.field_22793.method_27525(this.btnClaimInbox.method_25369()) + 10);
            int w2 = Math.max(38, this.field_22793.method_27525(this.btnClaimAllInbox.method_25369()) + 10);
            int w3 = Math.max(38, this.field_22793.method_27525(this.btnRelistInbox.method_25369()) + 10);
            int w4 = Math.max(38, this.field_22793.method_27525(this.btnClearClaimedInbox.method_25369()) + 10);
            
            int totalReq = w1 + w2 + w3 + w4;
            // When they fit, each of the first three gets a quarter of the spare pixels and the
            // last takes the remainder, so the row always ends exactly at the available width.
            if (totalReq <= availableBtnsW) {
                // Not cramped, spread the spare space evenly to fill the row
                int extra = availableBtnsW - totalReq;
                w1 += extra / 4;
                w2 += extra / 4;
                w3 += extra / 4;
                w4 = availableBtnsW - w1 - w2 - w3;
            } else {
                // Cramped! Shrink them proportionally while guaranteeing each stays visible
                w1 = Math.max(30, (availableBtnsW * w1) / totalReq);
                // Cramped case: needs of 60, 50, 45 and 70 (225 in total) in 219 pixels give 58,
                // 48 and 43, leaving 70 for the last button.
                w2 = Math.max(30, (availableBtnsW * w2) / totalReq);
                w3 = Math.max(30, (availableBtnsW * w3) / totalReq);
                w4 = Math.max(24, availableBtnsW - w1 - w2 - w3);
                
                // If the 30- and 24-pixel minimums still overflow, the row falls back to four
                // equal quarters with the remainder on the last button.
                if (w1 + w2 + w3 + w4 > availableBtnsW) {
                    w1 = availableBtnsW / 4;
                    w2 = availableBtnsW / 4;
                    w3 = availableBtnsW / 4;
                    w4 = availableBtnsW - w1 - w2 - w3;
                }
            }
            
            // Placed left to right as claim, claim all, relist, clear claimed. The widths w3 and
            // w4 belong to relist and clear claimed, in that on-screen order.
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
     * Wide enough for the longest category label plus 14 pixels of padding, at least 80 and at
     * least the button's own width, but never more than ahWidth - 16.
     */
    private int getCategoryDropdownWidth() {
        int maxW = this.btnCategoryFilter != null ? this.btnCategoryFilter.method_25368() : 80;
        maxW = Math.max(maxW, 80);
        for (String cat : this.categories) {
            // The seven built-in names are shown through a translation key built from the
            // lower-cased name; any other category is measured as written.
            class_2561 optTitle = cat.equals("All") || cat.equals("Weapons") || cat.equals("Armor") ||
                    cat.equals("Tools") || cat.equals("Resources") || cat.equals("Blocks") || cat.equals("Uncategorized")
                    ? class_2561.method_43471("welrolin.category." + cat.toLowerCase())
                    : class_2561.method_43470(cat);
            maxW = Math.max(maxW, this.field_22793.method_27525(optTitle) + 14);
        }
        return Math.min(maxW, this.ahWidth - 16);
    }

    /**
     * Returns {x, width} for the four admin sub-tab headers. renderTabContent and method_25402
     * both call it, so drawn headers and click areas match.
     */
    private int[][] getAdminSubTabBounds(int ahX) {
        String[] subKeys = {
                "welrolin.gui.admin_sub_shop",
                "welrolin.gui.admin_sub_moderate",
                "welrolin.gui.admin_sub_categories",
                "welrolin.gui.admin_sub_logs"
        };
        int subGap = 2;
        int padding = 10;
        // At ahWidth 240, the four headers share 240 - 12 - 6 = 222 pixels, with 2-pixel gaps.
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
            // The last header takes whatever the first three leave, at least 24, so the row ends
            // at the panel edge.
            if (i == 3) {
                boxW = Math.max(24, availableWidth - offset);
            } else {
                // When the labels fit, each of the first three gets its need plus a quarter of the
                // spare pixels.
                if (totalNeeded <= availableWidth) {
                    int extra = availableWidth - totalNeeded;
                    boxW = needed[i] + (extra / 4);
                } else {
                    // Otherwise widths are proportional but capped at a third of the row. Needs
                    // 50, 70, 80 and 40 in 222 give 46, 64 and 74, leaving 38 for the last.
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

    /**
     * Sizes and positions the four main tab headers so they fill ahWidth - 12, from text widths
     * measured in the current font.
     */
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

        // Enough room: each tab is its text plus 10 pixels, and any surplus is left at the right.
        if (totalTextWidth + (padding * 4) <= availableWidth) {
            this.tabWidth0 = w0_needed + padding;
            this.tabWidth1 = w1_needed + padding;
            this.tabWidth2 = w2_needed + padding;
            this.tabWidth3 = w3_needed + padding;
        } else {
            // Between the two cases the text plus 16 pixels is compared with the width. For texts
            // totalling 200 in 222 pixels the scale is 222 / 216 ≈ 1.03, so the surplus branch
            // runs.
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
                // Example: texts 40, 50, 70 and 40 give widths 44, 54, 74 and 44 (216); the 6
                // spare pixels add 1 to each of the first three and 3 to the last, for exactly
                // 222.
                int extra = availableWidth - (tabWidth0 + tabWidth1 + tabWidth2 + tabWidth3);
                this.tabWidth0 += extra / 4;
                this.tabWidth1 += extra / 4;
                this.tabWidth2 += extra / 4;
                this.tabWidth3 += extra - (extra / 4) * 3;
            }
        }
        
        // With a 2-pixel gap, four tabs totalling 222 plus three gaps span 228, which is ahWidth -
        // 12 at width 240.
        int gap = 2;
        this.tabX0 = ahX + 6;
        this.tabX1 = this.tabX0 + this.tabWidth0 + gap;
        this.tabX2 = this.tabX1 + this.tabWidth1 + gap;
        this.tabX3 = this.tabX2 + this.tabWidth2 + gap;
    }

    /**
     * Calls the superclass method, lays out once, creates and registers every widget, lays out
     * again now that the widgets exist, then requests all market data.
     */
    @Override
    protected void method_25426() {
        super.method_25426();
        // This first pass runs before any widget exists, so warehouseWidth (and therefore ahX
        // below) already reflects the saved resize mode; the null checks in
        // updateDynamicButtonLayouts skip the missing buttons.
        applyWarehouseLayout();

        int ahX = this.field_2776 + warehouseWidth;

        // ── Search field ──
        searchField = new class_342(this.field_22793, ahX + 8, this.field_2800 + 18, 100, 12,
                class_2561.method_43471("welrolin.gui.search_placeholder"));
        // Search text is capped at 32 characters. Each accepted key or character triggers
        // requestDataSync.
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
        // The action buttons start disabled. While a button is visible, method_25394 recomputes
        // this flag every frame from the current selection, apart from the single-claim button.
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
        // The single-claim button is enabled only when an unclaimed inbox row is clicked, and is
        // disabled again when receiveInboxMessages drops the selection.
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
        // Capped at 9 digits and hidden with method_1862(false) until an overlay opener calls
        // method_1862(true); cancelOverlay and changeTab hide it again.
        priceInput.method_1880(9);
        priceInput.method_1858(true);
        priceInput.method_1852("");
        priceInput.method_1862(false);
        // Registered with method_25429 rather than method_37063, and drawn only where
        // renderOverlays calls its method_25394 after placing it.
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
        // Pre-filled with "1" and capped at 4 digits, so an order quantity tops out at 9999.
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
     * False when there is no player; otherwise the result of method_5687(2) on the player. It is
     * evaluated on every call, so admin-only drawing and clicks follow the current answer each
     * frame.
     */
    private boolean isAdmin() {
        return class_310.method_1551().field_1724 != null
                && class_310.method_1551().field_1724.method_5687(2);
    }

    /**
     * Sends one admin command as a pipe-joined string through the same AHPacketsClient call that
     * removes a server order by bare id.
     */
    private void sendAdminAction(String actionId, String targetId, String val1, long val2) {
        // Example: ("MOD_PRICE", "L12", "", 250) becomes "ACTION|MOD_PRICE|L12||250"; an empty
        // value leaves two pipes side by side.
        String encoded = "ACTION|" + actionId + "|" + targetId + "|" + val1 + "|" + val2;
        AHPacketsClient.requestAdminRemoveServerOrder(encoded);
        playClickSound();
    }

    /**
     * Splits a server order string on '|' and reads "ID:", "Item:", "Type:", "Price:" and "Admin:"
     * parts in any order, ignoring unknown parts. It is not cached and runs on every draw, hover
     * and click.
     */
    private ServerOrderEntry parseServerOrder(String raw) {
        ServerOrderEntry entry = new ServerOrderEntry();
        try {
            String[] parts = raw.split("\\|");
            for (String p : parts) {
                p = p.trim();
                // Only the prefix is cut, so "Item:minecraft:diamond" keeps its inner colon and
                // yields "minecraft:diamond".
                if (p.startsWith("ID:"))
                    entry.id = p.substring(3).trim();
                else if (p.startsWith("Item:"))
                    entry.itemId = p.substring(5).trim();
                else if (p.startsWith("Type:"))
                    entry.type = p.substring(5).trim();
                else if (p.startsWith("Price:")) {
                    String priceAndCurr = p.substring(6).trim();
                    // "Price:100 c" gives price 100 and currency "c"; without a space the currency
                    // stays the default "c".
                    String[] pp = priceAndCurr.split(" ", 2);
                    // A non-numeric price throws, and the catch below returns the entry as parsed
                    // so far. Later parts and the item lookup are then skipped, so the stack stays
                    // empty.
                    entry.price = Long.parseLong(pp[0].trim());
                    if (pp.length > 1)
                        entry.currency = pp[1].trim();
                } else if (p.startsWith("Admin:"))
                    entry.admin = p.substring(6).trim();
            }
            // Only an id that parses and maps to a registry item other than class_1802.field_8162
            // replaces the empty default stack.
            class_2960 rl = class_2960.method_12829(entry.itemId);
            if (rl != null) {
                class_1792 item = class_7923.field_41178.method_10223(rl);
                if (item != null && item != class_1802.field_8162) {
                    entry.stack = new class_1799(item);
                }
            }
        } catch (Exception ignored) {
        }
        return entry;
    }

    /**
     * Flattens the filtered browse listings (skipping server orders) followed by the active
     * auctions into moderation rows. It is rebuilt on every draw, click and scroll, so row indices
     * line up only while both lists stay unchanged.
     */
    private List<AdminModEntry> getAdminModEntries() {
        List<AdminModEntry> entries = new ArrayList<>();

        // Listings come from the search-filtered browseListings, so the moderation list follows
        // the current search text as well.
        for (AHDatabaseManager.Listing l : browseListings) {
            if (l.isServerOrder)
                continue; // skip server orders
            AdminModEntry ent = new AdminModEntry();
            ent.id = l.id;
            ent.stack = l.getItemStack();
            // The § codes colour the tag, e.g. "§b[BUY] §f" followed by the item name.
            String tag = l.isBuyOrder ? "§b[BUY] §f" : "§6[SELL] §f";
            ent.title = tag + ent.stack.method_7964().getString();
            String seller = l.sellerName != null ? l.sellerName : "?";
            if (l.anonymous)
                seller += " §d(Anon)§7";
            // Subtitle format: id • seller • price currency, with "(Anon)" appended for anonymous
            // sellers since admins see the real name here.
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
            // An auction is shown, and pre-filled for moderation, at its current bid once one
            // exists, otherwise at its start price.
            long p = a.currentBid > 0 ? a.currentBid : a.startPrice;
            ent.subtitle = "§7" + a.id + " • " + seller + " • " + p + " " + a.currencyGroup;
            ent.price = p;
            ent.currency = a.currencyGroup;
            entries.add(ent);
        }

        return entries;
    }

    /**
     * Categories offered to admins for assignment: everything except "All" and "Uncategorized", in
     * the order of the categories list.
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

    /**
     * The seven fixed names. Default categories get no delete button in sub-tab 2, and
     * method_25402 skips the delete branch for them.
     */
    private boolean isDefaultCategory(String cat) {
        return "All".equals(cat) || "Weapons".equals(cat) || "Armor".equals(cat) ||
                "Tools".equals(cat) || "Resources".equals(cat) || "Blocks".equals(cat) ||
                "Uncategorized".equals(cat);
    }

    /**
     * Opens overlay 11 for one listing, auction or server order, pre-filling and focusing the
     * price field with its current price.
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
     * Opens overlay 12, taking the item id from the argument, else from the selected slot's
     * registry id, else a fixed "minecraft:diamond". Price starts at "100" and the currency at the
     * first available one.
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
        // getCurrencyTypes never returns an empty list, so get(0) always has an element.
        this.selectedCurrency = allCurrencyTypes.get(0);
        this.currencyDropdownOpen = false;
        playClickSound();
    }

    /**
     * Validates and sends a new server order. An empty id, a non-numeric or non-positive price, or
     * an unknown item returns early and leaves the overlay open; only the unknown item produces a
     * chat message.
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

        // The price is checked before the item so a bad price fails silently, whereas a bad item
        // id reports itself in chat.
        if (id.isEmpty() || price <= 0)
            return;

        // Validate Item Registry
        class_2960 rl = class_2960.method_12829(id);
        // The id must parse, be present in the registry (method_10250) and not map to
        // class_1802.field_8162.
        if (rl == null || !class_7923.field_41178.method_10250(rl)
                || class_7923.field_41178.method_10223(rl) == class_1802.field_8162) {
            if (class_310.method_1551().field_1724 != null) {
                class_310.method_1551().field_1724
                        .method_43496(class_2561.method_43469("welrolin.msg.admin_invalid_item", new Object[] { id }));
            }
            return;
        }

        // The amount is fixed at 1 on this path; the type comes from the toggle in overlay 12.
        AHPacketsClient.requestAdminCreateServerOrder(id, amount, price, this.selectedCurrency, this.adminServerOrderBuyType);

        this.cancelOverlay();
    }

    /**
     * Opens overlay 13, reusing buyOrderItemField as the category name input, cleared and focused.
     */
    private void openAdminCreateCategoryOverlay() {
        this.activeOverlay = 13;
        this.buyOrderItemField.method_1852("");
        this.buyOrderItemField.method_1862(true);
        this.buyOrderItemField.method_25365(true);
        playClickSound();
    }

    private void confirmAdminCreateCategory() {
        String name = this.buyOrderItemField.method_1882().trim();
        // An empty name leaves the overlay open; nothing is sent.
        if (name.isEmpty()) {
            return;
        }
        sendAdminAction("CATEGORY_CREATE", name, "", 0L);
        // Selected locally before the server answers. The categories list itself changes only when
        // updateCategories is called.
        this.adminSelectedCategory = name;
        this.cancelOverlay();
    }

    /**
     * Opens overlay 14 with the item id from the argument, else the selected slot, else blank, for
     * assignment to adminSelectedCategory.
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
        // Both an item id and a selected category are needed; otherwise the overlay stays open.
        if (id.isEmpty() || this.adminSelectedCategory.isEmpty()) {
            return;
        }
        // Sends the item id as the target and the category name as the first value.
        sendAdminAction("CATEGORY_ASSIGN", id, this.adminSelectedCategory, 0L);
        this.cancelOverlay();
    }

    // ── Data Syncing & Packet Callbacks ──

    private void requestDataSync() {
        // Requests every list at once whatever tab is showing, so switching tabs shows data from
        // the last sync until the answers arrive.
        String query = searchField != null ? searchField.method_1882() : "";
        String category = categories.get(activeCategoryIndex);
        // Sort index 0 sends "start_time", 1 "price" and 2 "time".
        String sort = "start_time";
        if (activeSortIndex == 1)
            sort = "price";
        if (activeSortIndex == 2)
            sort = "time";

        // Browse listings and auctions get the same query, category and sort. The receive methods
        // filter once more by the local search text.
        AHPacketsClient.requestBrowse(query, category, sort, sortAscending);
        AHPacketsClient.requestAuctions(query, category, sort, sortAscending);
        AHPacketsClient.requestMyListings();
        AHPacketsClient.requestInbox();
        // This request runs for every player; admin-only sub-tabs decide separately whether to
        // show the answer.
        AHPacketsClient.requestAdminRequestServerOrders();
    }

    /**
     * Replaces the browse list with the listings whose item is not empty and that match the local
     * search, then re-matches the selected listing by id.
     */
    public void receiveBrowseListings(List<AHDatabaseManager.Listing> listings) {
        this.browseListings = new ArrayList<>();
        // Lower-cased once, so both matches below are case-insensitive against a lower-cased
        // seller name.
        String q = searchField != null ? searchField.method_1882().trim().toLowerCase() : "";

        for (AHDatabaseManager.Listing listing : listings) {
            class_1799 stack = listing.getItemStack();
            if (stack == null || stack.method_7960())
                continue;

            boolean matchesItem = SearchUtils.matchesSearch(stack, q);
            // Seller names are searchable only for non-anonymous listings (or for admins) and
            // never for server orders. For query "iron", a non-anonymous listing whose seller name
            // contains "iron" matches even if the item does not.
            boolean matchesSeller = (!listing.anonymous || isAdmin()) && !listing.isServerOrder &&
                    listing.sellerName != null && listing.sellerName.toLowerCase().contains(q);

            // An empty query keeps every non-empty listing.
            if (q.isEmpty() || matchesItem || matchesSeller) {
                this.browseListings.add(listing);
            }
        }

        // A server-order selection made outside tab 0 is synthetic (built by
        // openServerOrderPurchaseOrFulfill) and never appears in this list, so it is left alone
        // rather than cleared.
        if (selectedListing != null && !(selectedListing.isServerOrder && currentTab != 0)) {
            boolean stillActive = false;
            // Swapping in the fresh object keeps quantities current; the highlight in method_25394
            // uses indexOf, which relies on this instance.
            for (AHDatabaseManager.Listing listing : browseListings) {
                if (listing.id.equals(selectedListing.id)) {
                    selectedListing = listing;
                    stillActive = true;
                    break;
                }
            }
            // A selection that no longer passes the filter is dropped and the buy button disabled
            // until another card is clicked.
            if (!stillActive) {
                selectedListing = null;
                btnBuyNow.field_22763 = false;
            }
        }
    }

    /**
     * Stores the four own-data lists as the same references it receives; the current search does
     * not filter them.
     */
    public void receiveMyListings(List<AHDatabaseManager.Listing> listings,
            List<AHDatabaseManager.BuyOrder> buyOrders,
            List<AHDatabaseManager.AuctionListing> auctions,
            List<AHDatabaseManager.AuctionListing> bids) {
        this.myListings = listings;
        this.myBuyOrders = buyOrders;
        this.myAuctions = auctions;
        this.myBids = bids;
    }

    /**
     * Replaces the auction list using the browse filter rules minus the server-order check, then
     * re-matches or clears the selected auction by id.
     */
    public void receiveAuctions(List<AHDatabaseManager.AuctionListing> auctions) {
        this.activeAuctionsList = new ArrayList<>();
        String q = searchField != null ? searchField.method_1882().trim().toLowerCase() : "";

        for (AHDatabaseManager.AuctionListing auction : auctions) {
            class_1799 stack = auction.getItemStack();
            if (stack == null || stack.method_7960())
                continue;

            boolean matchesItem = SearchUtils.matchesSearch(stack, q);
            // Anonymous sellers are searchable by name only when isAdmin() is true.
            boolean matchesSeller = (!auction.anonymous || isAdmin()) && auction.sellerName != null &&
                    auction.sellerName.toLowerCase().contains(q);

            if (q.isEmpty() || matchesItem || matchesSeller) {
                this.activeAuctionsList.add(auction);
            }
        }

        // Button enablement is not updated here; the render pass recomputes the bid and buyout
        // buttons from the new selection each frame.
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

    /**
     * Stores the inbox unfiltered, then refreshes or clears the selected message.
     */
    public void receiveInboxMessages(List<AHDatabaseManager.InboxMessage> messages) {
        this.inboxMessages = messages;
        if (this.selectedInboxMessage != null) {
            boolean exists = false;
            for (AHDatabaseManager.InboxMessage m : messages) {
                // Matching is by id against the fresh list, so the selection follows a message
                // across refreshes.
                if (m.id == this.selectedInboxMessage.id) {
                    this.selectedInboxMessage = m;
                    exists = true;
                    break;
                }
            }
            // A message that disappeared or is now claimed is deselected, and the claim and relist
            // buttons are disabled together.
            if (!exists || this.selectedInboxMessage.isClaimed) {
                this.selectedInboxMessage = null;
                btnClaimInbox.field_22763 = false;
                if (btnRelistInbox != null) {
                    btnRelistInbox.field_22763 = false;
                }
            }
        }
    }

    /**
     * Splits one combined answer into server orders and audit log lines, keeping the received
     * order inside each list.
     */
    public void receiveServerOrders(List<String> orders) {
        this.serverOrders = new ArrayList<>();
        this.adminAuditLogs = new ArrayList<>();
        for (String entry : orders) {
            // "LOG|abc" is stored as "abc"; anything without that exact prefix counts as a server
            // order.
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

    /**
     * Rebuilds categories as the six built-ins, then the received names not already present, then
     * "Uncategorized" if still missing. The selection is restored by name and the filter button
     * relabelled.
     */
    public void updateCategories(List<String> dbCategories) {
        // The name is captured before clearing so the selection survives reordering; an
        // out-of-range index falls back to "All".
        String currentSelection = (activeCategoryIndex >= 0 && activeCategoryIndex < categories.size()) ? categories.get(activeCategoryIndex) : "All";
        categories.clear();
        categories.add("All");
        categories.add("Weapons");
        categories.add("Armor");
        categories.add("Tools");
        categories.add("Resources");
        categories.add("Blocks");
        
        // Duplicates and names equal to a built-in are skipped, so each name appears once. A
        // received "Uncategorized" keeps its received position instead of going last.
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
        // Example: "Gems" selected at index 7 but absent from the new list, so the filter falls
        // back to index 0 ("All"). No new data request is sent here.
        if (newIndex != -1) {
            activeCategoryIndex = newIndex;
        } else {
            activeCategoryIndex = 0;
        }
        
        // Update button text
        String catName = categories.get(activeCategoryIndex);
        class_2561 displayName;
        if (catName.equals("All") || catName.equals("Weapons") || catName.equals("Armor") || catName.equals("Tools") || catName.equals("Resources") || catName.equals("Blocks") || catName.equals("Uncategorized")) {
            displayName = class_2561.method_43471("welrolin.category." + catName.toLowerCase());
        } else {
            displayName = class_2561.method_43470(catName);
        }
        // Built-in names go through their translation keys; others are wrapped as literal text
        // inside the "welrolin.gui.category_filter" format.
        btnCategoryFilter.method_25355(class_2561.method_43469("welrolin.gui.category_filter", new Object[]{displayName}));
        // The label width changed, so the search row is split again.
        updateDynamicButtonLayouts();
    }

    /**
     * Advances the sort mode, sets its label and direction, re-lays the header row for the new
     * label width, and requests freshly sorted data. Scroll positions are left as they are.
     */
    private void cycleSort() {
        // Cycles 0 → 1 → 2 → 0.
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
     * Switches the right-panel tab and resets transient state: closes overlays and the category
     * list, hides every overlay field, drops all three selections, and re-syncs. Scroll indices
     * are kept and clamped at draw time.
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
        // Clearing the selections keeps a highlight or action from one tab from carrying over to
        // another.
        selectedListing = null;
        selectedInboxMessage = null;
        selectedAuction = null;
        playClickSound();
        requestDataSync();
    }

    /**
     * Opens overlay 1 for a non-empty slot, clearing the price and resetting anonymity, duration
     * and currency. autoRefill keeps its previous value.
     */
    private void openListingSetupOverlay(class_1735 slot) {
        if (slot.method_7677().method_7960()) return;
        this.selectedListingSlot = slot;
        this.activeOverlay = 1;
        priceInput.method_1852("");
        priceInput.method_1862(true);
        listAnonymously = false;
        listingDurationHours = 24;
        
        List<String> list = getCurrencyTypes();
        selectedCurrency = list.get(0);
        currencyDropdownOpen = false;
    }

    /**
     * Validates the typed price and moves to overlay 2. Non-numeric text or a non-positive value
     * leaves the form open silently. Overlay 2 and confirmListing parse the same text again
     * without a guard, so this check must come first.
     */
    private void openConfirmListingOverlay() {
        long price;
        // The text is parsed without trimming; method_25400 only lets digits in, so there is no
        // whitespace to trim.
        try { price = Long.parseLong(priceInput.method_1882()); } catch (NumberFormatException e) { return; }
        if (price <= 0) return;
        
        // Validate price against Average Going Price limits
        class_1799 stack = selectedListingSlot.method_7677();
        // The average is looked up by the item's registry id and the selected currency, so
        // switching currency can change the allowed range.
        String itemId = class_7923.field_41178.method_10221(stack.method_7909()).toString();
        double avgPrice = ClientAveragePriceCache.getAveragePrice(itemId, selectedCurrency);
        if (avgPrice > 0) {
            // Bounds are half and one and a half times the average. An average of 40 gives 20 to
            // 60, and an average of 1 gives max(1, 0) = 1 to 2. The message shows both bounds and
            // the average to one decimal.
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
        // The price field is hidden first because overlay 2 only shows a summary.
        activeOverlay = 2;
    }

    /**
     * Routes the browse action: buy orders go to the fulfil flow, sell listings to overlay 3 with
     * the quantity pre-filled.
     */
    private void openConfirmPurchaseOverlay() {
        if (selectedListing == null) return;
        if (selectedListing.isBuyOrder) {
            openConfirmFulfillOverlay();
        } else {
            activeOverlay = 3;
            // Server sell orders start at 1; player listings start at everything still available,
            // e.g. 10 of 16 with 6 sold.
            int maxQty = selectedListing.isServerOrder ? 1 : (selectedListing.quantity - selectedListing.soldQuantity);
            purchaseQtyField.method_1852(String.valueOf(maxQty));
            purchaseQtyField.method_1862(true);
        }
    }

    /**
     * Wraps a parsed server order in a synthetic Listing so the normal purchase and fulfil
     * overlays can handle it. An empty stack (unknown item) returns early.
     */
    private void openServerOrderPurchaseOrFulfill(ServerOrderEntry so) {
        if (so == null || so.stack.method_7960()) return;
        boolean isBuyOrder = "BUY".equalsIgnoreCase(so.type);
        
        // The listing carries an item SNBT built from the id alone by
        // AHDatabaseManager.makeSimpleItemSnbt.
        String snbt = AHDatabaseManager.makeSimpleItemSnbt(so.itemId);
        // The remaining quantity is Integer.MAX_VALUE for buy orders and 999999 for sells, so the
        // quantity clamps in confirmPurchase and overlay 7 do not limit a server order in
        // practice. Expiry is 86400 × 1000 × 365 × 10 = 315,360,000,000 ms ahead.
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
        // These flags are set after construction; every later branch that treats server orders
        // differently reads isServerOrder.
        l.isBuyOrder = isBuyOrder;
        l.isServerOrder = true;
        l.sellerName = "Server";
        selectedListing = l;
        
        // While tab 4 is showing, receiveBrowseListings leaves this synthetic selection in place.
        openConfirmPurchaseOverlay();
        playClickSound();
    }

    /**
     * Opens overlay 4 for a non-empty slot with quantity "1", an empty price and the first
     * currency.
     */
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

    /**
     * Both fields must parse and be positive before overlay 5 opens. Overlay 5 and confirmBuyOrder
     * parse them again without a guard and rely on this check.
     */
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

    /**
     * Opens overlay 7 only when a stack matching the wanted item is found; otherwise the player is
     * told there is nothing to sell.
     */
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
        // Server orders allow the whole stack; player orders allow the smaller of the stack size
        // and the remaining amount, e.g. min(64, 10) = 10.
        int maxAvailable = selectedListing.isServerOrder ? matchSlot.method_7677().method_7947() : Math.min(matchSlot.method_7677().method_7947(), selectedListing.quantity - selectedListing.soldQuantity);
        purchaseQtyField.method_1852(String.valueOf(maxAvailable));
        purchaseQtyField.method_1862(true);
    }

    /**
     * Finds a stack the player can deliver. Unlocked warehouse slots come first, then the 36
     * player inventory slots, and the first stack equal under class_1799.method_31577 wins. It
     * also runs every frame while a buy order is selected, to enable the button.
     */
    private class_1735 findMatchingItemSlot(class_1799 target) {
        // First pass: prefer warehouse slots that are not locked
        for (class_1735 slot : this.field_2797.field_7761) {
            // Warehouse slots are those whose index is below totalWarehouseSlots.
            if (slot.field_7874 < this.field_2797.totalWarehouseSlots) {
                class_1799 stack = slot.method_7677();
                if (!stack.method_7960() && class_1799.method_31577(stack, target)) {
                    // Lock keys have the form "activeTab:slotIndex", the same format as the lock
                    // mask and the slot tooltip use.
                    String key = this.field_2797.activeTab + ":" + slot.field_7874;
                    if (!this.field_2797.clientLockedSlots.containsKey(key)) {
                        return slot;
                    }
                }
            }
        }
        // Second pass: player inventory slots
        for (class_1735 slot : this.field_2797.field_7761) {
            // Inventory slots come right after the warehouse, at indices totalWarehouseSlots to
            // totalWarehouseSlots + 35. Locks are not checked here.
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
     * Currency keys in order of preference: the player's known balances, else the configured
     * currency groups, else the single key "c". The list is never empty.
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

    /**
     * Opens overlay 8 for a non-empty slot, clearing both prices. The buyout field is shown only
     * when ModConfig allows buyouts.
     */
    private void openAuctionSetupOverlay(class_1735 slot) {
        if (slot.method_7677().method_7960()) return;
        this.selectedListingSlot = slot;
        this.activeOverlay = 8;
        
        priceInput.method_1852("");
        priceInput.method_1862(true);
        
        buyoutInput.method_1852("");
        buyoutInput.method_1862(ModConfig.get().allowAuctionBuyout);
        
        listAnonymously = false;
        listingDurationHours = 24;
        
        List<String> list = getCurrencyTypes();
        selectedCurrency = list.get(0);
        currencyDropdownOpen = false;
    }

    /**
     * Validates the start price, the optional buyout and the average range, then moves to overlay
     * 9. Every failure leaves overlay 8 open.
     */
    private void openConfirmAuctionOverlay() {
        long price;
        try { price = Long.parseLong(priceInput.method_1882()); } catch (NumberFormatException e) { return; }
        if (price <= 0) return;
        
        long buyout = 0;
        // An empty buyout means none. A non-numeric one stays on the form without a message.
        if (ModConfig.get().allowAuctionBuyout && !buyoutInput.method_1882().trim().isEmpty()) {
            try {
                buyout = Long.parseLong(buyoutInput.method_1882().trim());
            } catch (NumberFormatException e) {
                return;
            }
            // A positive buyout below the start price is refused with a chat message, e.g. start
            // 100 with buyout 80. "0" passes and means no buyout.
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
        // The average range check applies to the start price only; the buyout is not compared
        // against it.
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

    /**
     * Opens overlay 10 with the lowest acceptable bid already typed in.
     */
    private void openPlaceBidOverlay() {
        if (selectedAuction == null) return;
        activeOverlay = 10;
        
        // With a current bid of 150 and a minBidIncrement of 10 the field starts at 160; with no
        // bid yet it starts at the start price. No later client step checks that the entered bid
        // reaches this.
        long minBid = selectedAuction.currentBid > 0 ? selectedAuction.currentBid + ModConfig.get().minBidIncrement : selectedAuction.startPrice;
        priceInput.method_1852(String.valueOf(minBid));
        priceInput.method_1862(true);
    }

    /**
     * Closes any overlay and hides every overlay field. Typed text and the current selections stay
     * as they are.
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

    /**
     * Sends a market listing for the selected slot and closes the overlay.
     */
    private void confirmListing() {
        if (selectedListingSlot == null) return;
        // Parsed without a guard; this relies on openConfirmListingOverlay having accepted the
        // same text before overlay 2 could be reached.
        long price = Long.parseLong(priceInput.method_1882());
        // The final boolean pair says whether the slot index lies past the warehouse slots, and
        // carries the auto-refill choice.
        AHPacketsClient.requestCreateListing(
            this.field_2797.activeTab, selectedListingSlot.method_34266(), price, selectedCurrency, listingDurationHours, listAnonymously, selectedListingSlot.field_7874 >= this.field_2797.totalWarehouseSlots, autoRefill
        );

        cancelOverlay();
    }

    /**
     * Sends an auction for the selected slot; a buyout that fails to parse here is sent as 0.
     */
    private void confirmAuction() {
        if (selectedListingSlot == null) return;
        long price = Long.parseLong(priceInput.method_1882());
        long buyout = 0;
        // The buyout is read only when the config allows it, matching openConfirmAuctionOverlay.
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
        // A non-numeric bid leaves the overlay open without sending anything.
        try { bidAmount = Long.parseLong(priceInput.method_1882()); } catch (NumberFormatException e) { return; }
        AHPacketsClient.requestPlaceBid(selectedAuction.id, bidAmount);
        cancelOverlay();
    }

    /**
     * Sends a buyout immediately from the button; the request needs a selected auction with a
     * positive buyout price.
     */
    private void buyoutAuction() {
        if (selectedAuction == null || selectedAuction.buyoutPrice <= 0) return;
        AHPacketsClient.requestBuyoutAuction(selectedAuction.id);
    }

    private void claimAllInbox() {
        AHPacketsClient.requestClaimAllInbox();
    }

    private void clearClaimedInbox() {
        AHPacketsClient.requestClearClaimedInbox();
    }

    /**
     * Only an unclaimed message with a positive relist price can be relisted; the render pass also
     * requires a non-empty item SNBT before enabling the button.
     */
    private void relistInboxMessage() {
        if (selectedInboxMessage == null || selectedInboxMessage.isClaimed || selectedInboxMessage.relistPrice <= 0) return;
        AHPacketsClient.requestRelistInbox(selectedInboxMessage.id);
    }

    private void cancelAuction(String auctionId) {
        AHPacketsClient.requestCancelAuction(auctionId);
    }

    /**
     * Buys from a sell listing by sending a buy order for the listing's item at the listing's own
     * price and currency.
     */
    private void confirmPurchase() {
        if (selectedListing == null) return;
        int qtyToBuy = 1;
        // Unreadable text falls back to 1.
        try { qtyToBuy = Integer.parseInt(purchaseQtyField.method_1882()); } catch (NumberFormatException e) { qtyToBuy = 1; }
        // The quantity is clamped into 1 to the remaining amount, e.g. 20 typed with 12 left sends
        // 12. A server sell order has 999999 remaining, so in practice only the minimum applies.
        int maxAvailable = selectedListing.quantity - selectedListing.soldQuantity;
        if (qtyToBuy > maxAvailable) qtyToBuy = maxAvailable;
        if (qtyToBuy < 1) qtyToBuy = 1;
        
        // The item is sent by registry id alone, taken from the listing's stack.
        String registryId = class_7923.field_41178.method_10221(selectedListing.getItemStack().method_7909()).toString();
        AHPacketsClient.requestCreateBuyOrder(
            registryId, qtyToBuy, selectedListing.priceEach, selectedListing.currencyGroup
        );
        cancelOverlay();
    }

    private void confirmBuyOrder() {
        if (selectedListingSlot == null) return;
        String itemId = class_7923.field_41178.method_10221(selectedListingSlot.method_7677().method_7909()).toString();
        // Parsed without guards; this relies on openConfirmBuyOrderOverlay having checked both
        // fields before overlay 5.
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
        // Unreadable text falls back to 1. No maximum is applied here because overlay 7's draw
        // already rewrites a too-large entry down to the maximum.
        try { qtyToFulfill = Integer.parseInt(purchaseQtyField.method_1882()); } catch (NumberFormatException e) { qtyToFulfill = 1; }
        // Sends the order id, whether it is a server order, and the source slot (tab, container
        // index, and whether it lies past the warehouse slots).
        AHPacketsClient.requestFulfillBuyOrder(
            selectedListing.id, selectedListing.isServerOrder, this.field_2797.activeTab, selectedListingSlot.method_34266(), selectedListingSlot.field_7874 >= this.field_2797.totalWarehouseSlots, qtyToFulfill
        );
        cancelOverlay();
    }

    private void cancelListing(String listingId) {
        AHPacketsClient.requestCancelListing(listingId);
    }

    private void cancelBuyOrder(String orderId) {
        AHPacketsClient.requestCancelBuyOrder(orderId);
    }

    private void claimInboxMessage() {
        if (selectedInboxMessage == null) return;
        AHPacketsClient.requestClaimInbox(selectedInboxMessage.id);
    }

    /**
     * Draws the screen. Slots are removed while an overlay is open, the background and the
     * superclass render run, and the slots are restored. Then come selection highlights, tooltips,
     * per-frame widget visibility and enablement, and finally the overlays on top.
     */
    @Override
    public void method_25394(@NotNull class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Emptying the slot list for the superclass render keeps slot items from being drawn while
        // a modal covers the screen; the slots return immediately after.
        if (activeOverlay != 0) {
            tempSlots.addAll(this.field_2797.field_7761);
            this.field_2797.field_7761.clear();
        }

        this.method_25420(guiGraphics, mouseX, mouseY, partialTick);

        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);

        if (activeOverlay != 0) {
            this.field_2797.field_7761.addAll(tempSlots);
            tempSlots.clear();
        }

        // Draw selection highlights BEFORE buttons and overlays, but AFTER slots
        int ahX = this.field_2776 + warehouseWidth;
        // Card geometry must match renderTabContent, method_2380 and method_25402 exactly. At
        // ahWidth 240, 2 columns give cards of (240 - 20 - 4) / 2 = 108 pixels and 3 columns give
        // 70.
        int cols = getEffectiveAhCols();
        int cardGap = 4;
        int cardW = (ahWidth - 20 - (cols - 1) * cardGap) / cols;
        int k;

        // indexOf finds the selection only as long as the receive methods swap the fresh instance
        // into selectedListing.
        if (currentTab == 0 && selectedListing != null) {
            int idx = browseListings.indexOf(selectedListing);
            if (idx >= 0) {
                // Four rows are visible. With 2 columns and a scroll of 1, items 2 to 9 are
                // visible, and item 5 sits at k = 3, row 1, column 1.
                int visibleStart = browseScrollIndex * cols;
                int visibleEnd = visibleStart + 4 * cols;
                if (idx >= visibleStart && idx < visibleEnd) {
                    k = idx - visibleStart;
                    int row = k / cols;
                    int col = k % cols;
                    int cardX = ahX + 6 + col * (cardW + cardGap);
                    int cardY = this.field_2800 + 36 + row * 38;
                    guiGraphics.method_25294(cardX, cardY, cardX + cardW, cardY + 36, 0x30FFFFFF);
                }
            }
        }

        if (currentTab == 1 && selectedAuction != null) {
            int idx = activeAuctionsList.indexOf(selectedAuction);
            if (idx >= 0) {
                int visibleStart = browseScrollIndex * cols;
                int visibleEnd = visibleStart + 4 * cols;
                if (idx >= visibleStart && idx < visibleEnd) {
                    k = idx - visibleStart;
                    int row = k / cols;
                    int col = k % cols;
                    int cardX = ahX + 6 + col * (cardW + cardGap);
                    int cardY = this.field_2800 + 36 + row * 38;
                    guiGraphics.method_25294(cardX, cardY, cardX + cardW, cardY + 36, 0x30FFFFFF);
                }
            }
        }

        // An unselected message gives indexOf -1, so the row offset is negative and nothing is
        // drawn.
        if (currentTab == 3 && selectedInboxMessage != null) {
            int idx = inboxMessages.indexOf(selectedInboxMessage);
            int relIdx = idx - inboxScrollIndex;
            if (relIdx >= 0 && relIdx < 5) {
                int rowY = this.field_2800 + 36 + relIdx * 30;
                guiGraphics.method_25294(ahX + 6, rowY, ahX + ahWidth - 12, rowY + 28, 0x30FFFFFF);
            }
        }

        // Tooltips are drawn before the visibility update and before the overlays; method_2380
        // returns at once while an overlay is open.
        this.method_2380(guiGraphics, mouseX, mouseY);

        // Set visibility of components
        searchField.method_1862((currentTab == 0 || currentTab == 1) && activeOverlay == 0);
        // Visibility is recomputed from currentTab and activeOverlay every frame, so other code
        // only has to change those two fields.
        btnCategoryFilter.field_22764 = (currentTab == 0 || currentTab == 1) && activeOverlay == 0;
        btnSortCycle.field_22764 = (currentTab == 0 || currentTab == 1) && activeOverlay == 0;
        
        btnBuyNow.field_22764 = (currentTab == 0) && activeOverlay == 0;
        btnPlaceBid.field_22764 = (currentTab == 1) && activeOverlay == 0;
        btnBuyoutAuction.field_22764 = (currentTab == 1) && activeOverlay == 0 && ModConfig.get().allowAuctionBuyout;
        // The label switches between fulfil and buy, so its width is recomputed every frame while
        // the button is shown.
        if (btnBuyNow.field_22764) {
            if (selectedListing != null) {
                if (selectedListing.isBuyOrder) {
                    btnBuyNow.method_25355(class_2561.method_43471("welrolin.gui.fulfill_order"));
                    // A buy order can be fulfilled only if findMatchingItemSlot finds a stack to
                    // deliver.
                    btnBuyNow.field_22763 = findMatchingItemSlot(selectedListing.getItemStack()) != null;
                } else {
                    btnBuyNow.method_25355(class_2561.method_43471("welrolin.gui.buy_now"));
                    btnBuyNow.field_22763 = true;
                }
            } else {
                btnBuyNow.method_25355(class_2561.method_43471("welrolin.gui.buy_now"));
                btnBuyNow.field_22763 = false;
            }
            updateDynamicButtonLayouts(); // Recalculate button sizing
        }

        // Bidding is allowed only on a running auction whose seller is not the current player.
        if (btnPlaceBid.field_22764) {
            btnPlaceBid.field_22763 = selectedAuction != null
                && selectedAuction.getSecondsRemaining() > 0
                && !selectedAuction.sellerUuid.equals(class_310.method_1551().field_1724.method_5667());
        }

        if (btnBuyoutAuction.field_22764) {
            btnBuyoutAuction.field_22763 = selectedAuction != null
                && selectedAuction.buyoutPrice > 0
                && selectedAuction.getSecondsRemaining() > 0
                && !selectedAuction.sellerUuid.equals(class_310.method_1551().field_1724.method_5667());
        }

        btnClaimInbox.field_22764 = (currentTab == 3) && activeOverlay == 0;
        btnClaimAllInbox.field_22764 = (currentTab == 3) && activeOverlay == 0;
        btnRelistInbox.field_22764 = (currentTab == 3) && activeOverlay == 0;
        btnClearClaimedInbox.field_22764 = (currentTab == 3) && activeOverlay == 0;
        
        // Claim-all and clear-claimed are enabled by scanning the inbox each frame for unclaimed
        // and claimed messages.
        if (btnClaimAllInbox.field_22764) {
            boolean hasUnclaimed = false;
            boolean hasClaimed = false;
            for (AHDatabaseManager.InboxMessage m : inboxMessages) {
                if (!m.isClaimed) hasUnclaimed = true;
                else hasClaimed = true;
            }
            btnClaimAllInbox.field_22763 = hasUnclaimed;
            btnClearClaimedInbox.field_22763 = hasClaimed;
            // Relist also needs a non-empty item SNBT, which the click handler's enable rule
            // checks as well.
            btnRelistInbox.field_22763 = (selectedInboxMessage != null && !selectedInboxMessage.isClaimed && selectedInboxMessage.relistPrice > 0 && selectedInboxMessage.itemSnbt != null && !selectedInboxMessage.itemSnbt.isEmpty());
        }

        // Overlays and the category dropdown are drawn last so they cover everything else.
        if (activeOverlay != 0 || categoryDropdownOpen) {
            renderOverlays(guiGraphics, mouseX, mouseY, partialTick);
        }
    }

    /**
     * Draws both panels, slot frames, warehouse and market tab headers, the resize and column
     * controls, lock masks, the active tab's content and the currency side tab.
     */
    @Override
    protected void method_2389(@NotNull class_332 guiGraphics, float partialTick, int mouseX, int mouseY) {
        // Coordinates here are absolute, starting at field_2776 and field_2800.
        int x = this.field_2776;
        int y = this.field_2800;

        // 1. Draw Warehouse Area
        drawMinecraftPanel(guiGraphics, x, y, warehouseWidth, this.field_2779);

        // Draw warehouse menu slots
        for (class_1735 slot : this.field_2797.field_7761) {
            // Frames are drawn only for slots where method_7682 is true and whose index falls in
            // the warehouse range or the next 36 inventory slots.
            if (slot.method_7682() && slot.field_7874 < this.field_2797.totalWarehouseSlots + 36) {
                // The frame is 18 pixels for a 16-pixel item, hence the offset of 1.
                int sx = x + slot.field_7873 - 1;
                int sy = y + slot.field_7872 - 1;
                drawMinecraftSlot(guiGraphics, sx, sy);
            }
        }

        // 2. Draw AH Browse Panel
        drawMinecraftPanel(guiGraphics, x + warehouseWidth, y, ahWidth, this.field_2779);
        
        // Render right-side transaction tabs (Browse, Auctions, My Listings, Inbox, Admin)
        renderRightTabs(guiGraphics);

        // 3. Draw Warehouse tabs on left panel
        renderLeftWarehouseTabs(guiGraphics);

        // Draw collapse toggle button
        if (warehouseResizeMode == 2) {
            // In hidden mode the strip shows expand markers; method_25402 expands on a click
            // anywhere in the strip.
            drawMinecraftButton(guiGraphics, x + 3, y + 4, 12, 14, true);
            guiGraphics.method_25300(this.field_22793, "»", x + 9, y + 7, 0xFFFFD700);
            guiGraphics.method_25300(this.field_22793, "»", x + 9, y + (this.field_2779 / 2) - 4, 0xBBBBBB);
        } else {
            // The collapse button sits 18 pixels in from the warehouse's right edge, which the
            // click test and the hover tooltip repeat.
            int resizeBtnX = x + warehouseWidth - 18;
            int resizeBtnY = y + 4;
            drawMinecraftButton(guiGraphics, resizeBtnX, resizeBtnY, 12, 11, true);
            guiGraphics.method_25300(this.field_22793, "«", resizeBtnX + 6, resizeBtnY + 1, 0xFFFFD700);

            // Warehouse column viewport scroll buttons: <  >
            int visibleCols = getVisibleWarehouseCols();
            int totalCols = this.field_2797.columns;
            // Column scroll arrows appear only when some columns are off screen, 24 and 12 pixels
            // left of the collapse button.
            if (visibleCols > 0 && visibleCols < totalCols) {
                int colLeftX = resizeBtnX - 24;
                int colRightX = resizeBtnX - 12;
                boolean canColLeft  = warehouseColOffset > 0;
                boolean canColRight = warehouseColOffset + visibleCols < totalCols;
                drawMinecraftButton(guiGraphics, colLeftX, resizeBtnY, 11, 11, canColLeft);
                guiGraphics.method_25300(this.field_22793, "<", colLeftX + 5, resizeBtnY + 1, canColLeft ? 0xFFFFFF : 0x7A7A7A);
                drawMinecraftButton(guiGraphics, colRightX, resizeBtnY, 11, 11, canColRight);
                guiGraphics.method_25300(this.field_22793, ">", colRightX + 5, resizeBtnY + 1, canColRight ? 0xFFFFFF : 0x7A7A7A);
            }
        }

        // AH column count indicator
        int colBtnX = x + warehouseWidth + ahWidth - 34;
        int colBtnY = y + 4;
        drawMinecraftButton(guiGraphics, colBtnX, colBtnY, 26, 11, true);
        // Shows "A:2c" in adaptive mode or "3c" for a fixed choice, using getEffectiveAhCols so a
        // capped 4 displays as 3.
        String colLabel = (preferredAhCols == 0 ? "A:" : "") + getEffectiveAhCols() + "c";
        guiGraphics.method_25300(this.field_22793, colLabel, colBtnX + 13, colBtnY + 1, preferredAhCols == 0 ? 0xDDDDDD : 0xFFFFD700);

        // 4. Draw Locked Slots on warehouse
        for (class_1735 slot : this.field_2797.field_7761) {
            // Only warehouse slots can be locked; inventory slots are never masked.
            if (slot.method_7682() && slot.field_7874 < this.field_2797.totalWarehouseSlots) {
                String key = this.field_2797.activeTab + ":" + slot.field_7874;
                if (this.field_2797.clientLockedSlots.containsKey(key)) {
                    int sx = x + slot.field_7873;
                    int sy = y + slot.field_7872;
                    guiGraphics.method_25294(sx, sy, sx + 16, sy + 16, 0x90000000); // Dark mask
                    guiGraphics.method_51433(this.field_22793, "🔒", sx + 4, sy + 4, 0xFFFFFFFF, true);
                }
            }
        }

        // Draw active tab headers content
        renderTabContent(guiGraphics, mouseX, mouseY);
        // Drawn last in this pass; it sits left of field_2776, outside both panels.
        renderSideCurrencyTab(guiGraphics, mouseX, mouseY);
    }

    /**
     * Draws the admin header above the row for every player, then the four main tabs using the
     * positions from updateTabSizes.
     */
    private void renderRightTabs(class_332 guiGraphics) {
        int tabY = this.field_2800 - 14;

        class_2561 browseName = class_2561.method_43471("welrolin.gui.tab_browse");
        class_2561 auctionsName = class_2561.method_43471("welrolin.gui.tab_auctions");
        class_2561 myListingsName = class_2561.method_43471("welrolin.gui.tab_my_listings");
        class_2561 inboxName = class_2561.method_43471("welrolin.gui.tab_inbox");

        // Admin tab: small button above the main tab row, starting just right of the first tab's edge.
        class_2561 adminLabel = class_2561.method_43471("welrolin.gui.tab_admin");
        int adminTabW = Math.min(ahWidth - 16, Math.max(52, this.field_22793.method_27525(adminLabel) + 12));
        // Placed 4 pixels right of the first tab and 13 above it; method_25402 repeats this
        // arithmetic for the hit-test.
        int adminTabX = tabX0 + 4;
        int adminTabY = this.field_2800 - 27;
        boolean adminActive = (currentTab == 4);
        drawMinecraftButton(guiGraphics, adminTabX, adminTabY, adminTabW, 13, adminActive);
        if (adminActive) {
            // Orange accent line along the top of the active admin tab
            guiGraphics.method_25294(adminTabX + 1, adminTabY + 1, adminTabX + adminTabW - 1, adminTabY + 2, 0xFFFFAA00);
        }
        drawScrollingButtonString(guiGraphics, adminLabel, adminTabX, adminTabY, adminTabW, adminTabY + 2, adminActive ? 0xFFFFAA00 : 0xDDDDDD);

        // Inactive tabs are drawn 2 pixels lower by drawMinecraftTab, so their text is offset 5
        // instead of 3.
        drawMinecraftTab(guiGraphics, tabX0, tabY, tabWidth0, 14, currentTab == 0);
        drawScrollingButtonString(guiGraphics, browseName, tabX0, tabY, tabWidth0, tabY + (currentTab == 0 ? 3 : 5), currentTab == 0 ? 0xFFFFFF : 0x555555);
        drawMinecraftTab(guiGraphics, tabX1, tabY, tabWidth1, 14, currentTab == 1);
        drawScrollingButtonString(guiGraphics, auctionsName, tabX1, tabY, tabWidth1, tabY + (currentTab == 1 ? 3 : 5), currentTab == 1 ? 0xFFFFFF : 0x555555);
        drawMinecraftTab(guiGraphics, tabX2, tabY, tabWidth2, 14, currentTab == 2);
        drawScrollingButtonString(guiGraphics, myListingsName, tabX2, tabY, tabWidth2, tabY + (currentTab == 2 ? 3 : 5), currentTab == 2 ? 0xFFFFFF : 0x555555);
        drawMinecraftTab(guiGraphics, tabX3, tabY, tabWidth3, 14, currentTab == 3);
        drawScrollingButtonString(guiGraphics, inboxName, tabX3, tabY, tabWidth3, tabY + (currentTab == 3 ? 3 : 5), currentTab == 3 ? 0xFFFFFF : 0x555555);
    }

    /**
     * Draws the warehouse tab headers with scroll arrows. Nothing is drawn when the warehouse is
     * hidden or no header fits.
     */
    private void renderLeftWarehouseTabs(class_332 guiGraphics) {
        if (warehouseResizeMode == 2 || maxVisibleTabs <= 0) return;

        // Headers start 20 pixels in, leaving room for the left arrow at +6.
        int tabStartX = this.field_2776 + 20; // Shifted right to prevent "<" overlap
        int tabY = this.field_2800 - 14;

        // Render left scroll arrow
        boolean canScrollLeft = tabScrollOffset > 0;
        drawMinecraftButton(guiGraphics, this.field_2776 + 6, tabY, 12, 12, canScrollLeft);
        guiGraphics.method_25300(this.field_22793, "<", this.field_2776 + 12, tabY + 2, canScrollLeft ? 0xFFFFFF : 0x7A7A7A);

        // Example: 4 unlocked tabs, offset 2 and room for 3 give min(2, 3) = 2 headers, tabs 2 and
        // 3.
        int visibleCount = Math.min(this.field_2797.unlockedTabs - tabScrollOffset, maxVisibleTabs);
        for (int i = 0; i < visibleCount; i++) {
            int tIndex = tabScrollOffset + i;
            int tx = tabStartX + i * 36;
            boolean active = (tIndex == this.field_2797.activeTab);
            drawMinecraftTab(guiGraphics, tx, tabY, 34, 14, active);

            // Unnamed tabs show a translated default with a 1-based number, so tab index 0 reads
            // as tab 1.
            String name = this.field_2797.tabNames[tIndex];
            if (name == null) {
                name = class_2561.method_43469("rpgwarehouse.gui.tab_default", tIndex + 1).getString();
            }
            drawScrollingButtonString(guiGraphics, name, tx, tabY, 34, tabY + (active ? 3 : 5), active ? 0xFFFFFF : 0x555555);
        }

        // Render right scroll arrow
        int rightArrowX = this.field_2776 + warehouseWidth - 18;
        // The right arrow is active while tabs remain beyond the visible window.
        boolean canScrollRight = tabScrollOffset + maxVisibleTabs < this.field_2797.unlockedTabs;
        drawMinecraftButton(guiGraphics, rightArrowX, tabY, 12, 12, canScrollRight);
        guiGraphics.method_25300(this.field_22793, ">", rightArrowX + 6, tabY + 2, canScrollRight ? 0xFFFFFF : 0x7A7A7A);
    }

    /**
     * Draws the body of the active right-panel tab. Each tab's rows, scroll clamp and scrollbar
     * follow its own row height and visible count, which method_2380, method_25402 and
     * method_25401 repeat.
     */
    private void renderTabContent(class_332 guiGraphics, int mouseX, int mouseY) {
        int ahX = field_2776 + warehouseWidth;
        int startY = field_2800 + 36;

        // Rows span ahWidth - 20 pixels from ahX + 6, leaving a strip on the right for the 4-pixel
        // scrollbar at ahX + ahWidth - 10.
        int rowW = ahWidth - 20; 
        int rowRight = ahX + 6 + rowW;
        int scrollbarX = ahX + ahWidth - 10;
        int centerX = ahX + ahWidth / 2;

        int cols = getEffectiveAhCols();
        int cardGap = 4;
        int cardW = (ahWidth - 20 - (cols - 1) * cardGap) / cols;
        // Text starts 26 pixels into a card, so it gets the card width minus 36 and at least 36.
        int cardTextW = Math.max(36, cardW - 36); 

        if (currentTab == 0) {
            if (browseListings.isEmpty()) {
                guiGraphics.method_27534(field_22793, class_2561.method_43471("welrolin.gui.no_listings"), centerX, field_2800 + 100, 0x888888);
                return;
            }
            int visibleRows = 4;
            int totalVisible = visibleRows * cols;
            int totalItems = browseListings.size();
            // Rows are rounded up: 15 items in 3 columns make 5 rows, so with 4 visible the
            // maximum scroll is 1; 11 items make 4 rows and cannot scroll.
            int totalRows = (totalItems + cols - 1) / cols;
            int maxScroll = Math.max(0, totalRows - visibleRows);
            
            // Clamped here because the list can shrink after a refresh while the index still
            // points past its end.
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
                // The count decoration is skipped for server sell orders, whose availability reads
                // as infinite on the line below.
                if (!l.isServerOrder || l.isBuyOrder) {
                    guiGraphics.method_51431(field_22793, stack, cardX + 4, cardY + 10);
                }
                
                String name = stack.method_7964().getString();
                String truncName = field_22793.method_27523(name, cardTextW);
                // Truncated names get a single trailing dot to keep the narrow card text short.
                if (truncName.length() < name.length()) truncName += ".";
                guiGraphics.method_51433(field_22793, truncName, cardX + 26, cardY + 4, 0xFFFFFF, false);
                
                String qtyText;
                if (l.isServerOrder && !l.isBuyOrder) {
                    qtyText = class_2561.method_43471("welrolin.gui.avail_infinite").getString();
                } else {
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
            int scrollbarHeight = 152;
            guiGraphics.method_25294(scrollbarX, scrollbarY, scrollbarX + 4, scrollbarY + scrollbarHeight, 0xFF373737);
            if (maxScroll > 0) {
                // Thumb height is proportional to the visible share, at least 10. For 5 rows it is
                // 152 × 4 / 5 = 121 and moves over the remaining 31 pixels as the scroll goes from
                // 0 to 1.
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
                // Shows hours and minutes left, e.g. 7500 s as 2 h 5 min; 0 or less shows the
                // ended text.
                String timeStr = secs <= 0 ? class_2561.method_43471("welrolin.gui.ended").getString()
                    : class_2561.method_43469("welrolin.gui.time_left", secs / 3600, (secs % 3600) / 60).getString();
                guiGraphics.method_51433(field_22793, field_22793.method_27523("⏱ " + timeStr, cardTextW), cardX + 26, cardY + 14, 0xDDDDDD, false);
                
                // The card shows the current bid once there is one, otherwise the start price.
                long price = a.currentBid > 0 ? a.currentBid : a.startPrice;
                String priceText = price + " " + a.currencyGroup;
                guiGraphics.method_51433(field_22793, field_22793.method_27523(priceText, cardTextW), cardX + 26, cardY + 24, 0xFFFFA500, false);
                
                if (a.currentBidderUuid != null && a.currentBidderUuid.equals(class_310.method_1551().field_1724.method_5667())) {
                    int highestX = cardX + 30 + field_22793.method_1727(priceText);
                    // The "highest" marker is drawn only when at least 20 pixels remain after the
                    // price text.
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
            // The four own-data lists run as one list: sell listings, buy orders, auctions, then
            // bids. idx counts across all of them, and a row is drawn when idx falls in the 5-row
            // window.
            if (myListings.isEmpty() && myBuyOrders.isEmpty() && myAuctions.isEmpty() && myBids.isEmpty()) {
                guiGraphics.method_27534(field_22793, class_2561.method_43471("welrolin.gui.no_active_listings"), centerX, field_2800 + 100, 0x888888);
                return;
            }
            int totalRows = myListings.size() + myBuyOrders.size() + myAuctions.size() + myBids.size();
            int visibleRows = 5;
            int maxScroll = Math.max(0, totalRows - visibleRows);
            
            // One row per entry, so 8 entries with 5 visible allow a scroll of up to 3.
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
                    // Name width is at least 100 pixels; the suffix added after the name says
                    // whether the row is a sell listing.
                    String truncName = field_22793.method_27523(name, Math.max(100, rowW - 120));
                    if (truncName.length() < name.length()) truncName += "...";
                    guiGraphics.method_51433(field_22793, truncName + class_2561.method_43471("welrolin.gui.sell_suffix").getString(), ahX + 32, rowY + 4, 0xFFFFFF, false);
                    
                    int barWidth = Math.max(80, rowW - 140);
                    int barX = ahX + 32;
                    int barY = rowY + 14;
                    guiGraphics.method_25294(barX, barY, barX + barWidth, barY + 6, 0xFF555555); 
                    
                    // Fraction sold, e.g. 6 of 16 fills 37% of the bar in the unfinished colour; a
                    // full bar switches colour.
                    double progress = (double) l.soldQuantity / l.quantity;
                    int fillWidth = (int) (progress * barWidth);
                    int fillColor = progress >= 1.0 ? 0xFF00FF00 : 0xFFFFA500; 
                    if (fillWidth > 0) {
                        guiGraphics.method_25294(barX, barY, barX + fillWidth, barY + 6, fillColor);
                    }
                    
                    guiGraphics.method_51433(field_22793, l.soldQuantity + "/" + l.quantity, barX + barWidth + 6, rowY + 14, 0xBBBBBB, false);
                    
                    // Every sell listing and buy order row gets a cancel X, which method_25402
                    // tests in the x range rowRight - 34 to rowRight - 4.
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
                    
                    // Buy orders carry only an item id, so the icon is created from the registry
                    // for display.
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
                    
                    // An auction can be cancelled only while it has no bid and time remains;
                    // otherwise its X is drawn disabled and the click is ignored.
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
                    // Bid rows are coloured by whether the current player is still the highest
                    // bidder; they have no cancel button.
                    boolean isHighest = a.currentBidderUuid != null && a.currentBidderUuid.equals(class_310.method_1551().field_1724.method_5667());
                    String titleSuffix = isHighest ? class_2561.method_43471("welrolin.gui.bid_highest_suffix").getString() : class_2561.method_43471("welrolin.gui.bid_outbid_suffix").getString();
                    int titleColor = isHighest ? 0xFF55FF55 : 0xFFFF5555;
                    guiGraphics.method_51433(field_22793, truncName + titleSuffix, ahX + 32, rowY + 4, titleColor, false);
                    
                    long secs = a.getSecondsRemaining();
                    String timeStr = secs <= 0 ? class_2561.method_43471("welrolin.gui.ended").getString()
                        : class_2561.method_43469("welrolin.gui.time_left", secs / 3600, (secs % 3600) / 60).getString();
                    String descText = class_2561.method_43469("welrolin.gui.my_listing_bid_desc", a.currentBid, a.currencyGroup, timeStr).getString();
                    guiGraphics.method_51433(field_22793, descText, ahX + 32, rowY + 14, 0xBBBBBB, false);
                }
                idx++;
            }

            int scrollbarY = startY;
            int scrollbarHeight = 148;
            guiGraphics.method_25294(scrollbarX, scrollbarY, scrollbarX + 4, scrollbarY + scrollbarHeight, 0xFF373737);
            if (maxScroll > 0) {
                int thumbHeight = Math.max(10, scrollbarHeight * visibleRows / totalRows);
                int thumbY = scrollbarY + (scrollbarHeight - thumbHeight) * myListingsScrollIndex / maxScroll;
                guiGraphics.method_25294(scrollbarX, thumbY, scrollbarX + 4, thumbY + thumbHeight, 0xFFC6C6C6);
            }
        } else if (currentTab == 3) {
            // Inbox rows are 30 pixels apart with 5 visible; claimed rows get a dimmer outline and
            // text.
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
                drawOutline(guiGraphics, ahX + 6, rowY, rowW, 28, m.isClaimed ? 0xFF555555 : 0xFF606060);
                
                // Item messages show the decoded item and currency-only messages a fixed coin
                // icon; other messages have no icon.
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
                
                // Creation time formatted as month-day hours:minutes in the default time zone.
                String dateStr = new SimpleDateFormat("MM-dd HH:mm").format(new Date(m.createdAt.getTime()));
                // Unclaimed messages with a relist price get a yellow marker, matching when
                // relisting is possible.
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
            // Admins get four sub-tab headers; everyone else gets one header bar and is held on
            // sub-tab 0.
            if (isAdmin()) {
                int[][] subBounds = getAdminSubTabBounds(ahX);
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
                    drawMinecraftButton(guiGraphics, sx, subY, subW, 13, active);
                    class_2561 label = class_2561.method_43471(subKeys[st]);
                    drawScrollingButtonString(guiGraphics, label, sx, subY, subW, subY + 2, active ? 0xFFFFAA00 : 0xCCCCCC);
                }
            } else {
                adminSubTab = 0; 
                drawMinecraftButton(guiGraphics, ahX + 6, subY, ahWidth - 12, 13, false);
                drawScrollingButtonString(guiGraphics, class_2561.method_43471("welrolin.gui.tab_admin"), ahX + 6, subY, ahWidth - 12, subY + 2, 0xFFFFAA00);
            }

            // Admin content starts 2 pixels above the other tabs' start, at field_2800 + 34, with
            // 28-pixel rows in sub-tabs 0 and 1.
            int contentY = field_2800 + 34;

            if (adminSubTab == 0) {
                int totalRows = serverOrders.size();
                int visibleRows = 5;
                int maxScroll = Math.max(0, totalRows - visibleRows);
                if (adminScrollIndex > maxScroll) adminScrollIndex = maxScroll;

                // Each string is parsed again on every frame by parseServerOrder.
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

                        boolean isBuy = "BUY".equalsIgnoreCase(so.type);
                        String typeBadge = isBuy ? "§b[BUY] §f" : "§a[SELL] §f";
                        // Without a resolvable item the raw id stands in for the name.
                        String itemName = so.stack.method_7960() ? so.itemId : so.stack.method_7964().getString();

                        // Admins see edit ($) and remove (X) buttons; players see one buy or
                        // fulfil button sized to its label, between 46 and 72 pixels.
                        if (isAdmin()) {
                            // Admin View: title line + subtitle line
                            String titleLine = field_22793.method_27523(typeBadge + itemName, Math.max(100, rowW - 76));
                            guiGraphics.method_51433(field_22793, titleLine, ahX + 30, rowY + 4, 0xFFFFFF, false);
                            String subLine = "§6" + so.price + " " + so.currency + " §7(ID: " + so.id + ")";
                            guiGraphics.method_51433(field_22793, field_22793.method_27523(subLine, Math.max(100, rowW - 76)), ahX + 30, rowY + 14, 0xCCCCCC, false);
                            drawMinecraftButton(guiGraphics, rowRight - 42, rowY + 5, 18, 16, true);
                            guiGraphics.method_25300(field_22793, "$", rowRight - 33, rowY + 9, 0xFFFFFF55);
                            drawMinecraftButton(guiGraphics, rowRight - 21, rowY + 5, 18, 16, true);
                            guiGraphics.method_25300(field_22793, "X", rowRight - 12, rowY + 9, 0xFFFF5555);
                        } else {
                            // Regular View: action button + availability line
                            class_2561 actionBtnLabel = class_2561.method_43471(isBuy ? "welrolin.gui.fulfill_order" : "welrolin.gui.buy_now");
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

                int scrollbarHeight = 138;
                guiGraphics.method_25294(scrollbarX, contentY, scrollbarX + 4, contentY + scrollbarHeight, 0xFF373737);
                if (maxScroll > 0) {
                    int thumbHeight = Math.max(10, scrollbarHeight * visibleRows / totalRows);
                    int thumbY = contentY + (scrollbarHeight - thumbHeight) * adminScrollIndex / maxScroll;
                    guiGraphics.method_25294(scrollbarX, thumbY, scrollbarX + 4, thumbY + thumbHeight, 0xFFC6C6C6);
                }

                int btnY = field_2800 + field_2779 - 25;
                class_2561 refreshLabel = class_2561.method_43471("welrolin.gui.admin_refresh");

                if (isAdmin()) {
                    class_2561 addOrderLabel = class_2561.method_43471("welrolin.gui.admin_new_server_order");
                    // The two bottom buttons share the row width minus margins. If their needs
                    // overflow they shrink in proportion, with minimums of 70 and 50; method_25402
                    // repeats this arithmetic for the hit-test.
                    int availBottomW = rowRight - (ahX + 8) - 6;
                    int addW = Math.max(100, field_22793.method_27525(addOrderLabel) + 12);
                    int refW = Math.max(70, field_22793.method_27525(refreshLabel) + 12);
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
                    int refX = ahX + (ahWidth - refW) / 2;
                    drawMinecraftButton(guiGraphics, refX, btnY, refW, 16, true);
                    drawScrollingButtonString(guiGraphics, refreshLabel, refX, btnY, refW, btnY + 4, 0xFFFFFF);
                }

            } else if (adminSubTab == 1) {
                // Built fresh each frame; the same call in method_25402 must produce the same
                // order for the row buttons to hit the entry drawn.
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

                        // Three buttons per row at rowRight - 60, -40 and -20: edit price,
                        // complete, force cancel.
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
                // The hint text gets whatever width the refresh button leaves, at least 40.
                int maxHintW = Math.max(40, rowRight - refW - (ahX + 12));
                guiGraphics.method_51433(field_22793, field_22793.method_27523(modHint, maxHintW), ahX + 8, btnY + 4, 0xAAAAAA, false);

                drawMinecraftButton(guiGraphics, rowRight - refW, btnY, refW, 16, true);
                drawScrollingButtonString(guiGraphics, refreshLabel, rowRight - refW, btnY, refW, btnY + 4, 0xFFFFFF);

            } else if (adminSubTab == 2) {
                List<String> cats = getAdminCategoriesList();
                int totalRows = cats.size();
                // Category rows are 23 pixels apart, with 6 visible.
                int visibleRows = 6;
                int maxScroll = Math.max(0, totalRows - visibleRows);
                if (adminScrollIndex > maxScroll) adminScrollIndex = maxScroll;

                for (int i = 0; i < visibleRows; i++) {
                    int idx = adminScrollIndex + i;
                    if (idx >= totalRows) break;

                    String cat = cats.get(idx);
                    int rowY = contentY + i * 23;
                    boolean selected = cat.equals(adminSelectedCategory);

                    guiGraphics.method_25294(ahX + 6, rowY, rowRight, rowY + 21, selected ? 0x90444400 : 0x90000000);
                    drawOutline(guiGraphics, ahX + 6, rowY, rowW, 21, selected ? 0xFFFFAA00 : 0xFF606060);

                    boolean isDefault = isDefaultCategory(cat);
                    String badge = isDefault ? " §7(Default)" : " §e(Custom)";
                    guiGraphics.method_51433(field_22793, cat + badge, ahX + 12, rowY + 6, selected ? 0xFFFFAA00 : 0xFFFFFF, false);

                    // Only custom categories get a delete button; the built-ins stay.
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
                // Add and assign share the row and shrink in proportion when needed, with 60-pixel
                // minimums, mirrored in method_25402.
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
                // Log rows are 20 pixels apart, with 7 visible.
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
                        // Lines that start with "[" and are longer than 21 characters keep the
                        // eight characters at positions 12 to 19 in grey, skip position 20, and
                        // show the rest from 21 in white. The hover tooltip shows the full line.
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
                // Three utility buttons share ahWidth - 12 minus two 4-pixel gaps: 220 pixels at
                // width 240.
                int uAvail = ahWidth - 12 - uGap * 2;
                int un1 = Math.max(54, field_22793.method_27525(b1Label) + 10);
                int un2 = Math.max(54, field_22793.method_27525(b2Label) + 10);
                int un3 = Math.max(54, field_22793.method_27525(b3Label) + 10);
                int uSum = un1 + un2 + un3;
                int uw1, uw2, uw3;
                // Needs of 54, 80 and 70 (204) leave 16 spare, so the widths become 59, 85 and 76.
                if (uSum <= uAvail) {
                    int uExtra = uAvail - uSum;
                    uw1 = un1 + uExtra / 3;
                    uw2 = un2 + uExtra / 3;
                    uw3 = uAvail - uw1 - uw2;  
                } else {
                    uw1 = Math.max(36, uAvail * un1 / uSum);
                    uw2 = Math.max(36, uAvail * un2 / uSum);
                    uw3 = Math.max(36, uAvail - uw1 - uw2);
                    // If the 36-pixel minimums overflow, the row falls back to equal thirds.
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

    /**
     * Draws the open modal (overlay 1 market listing form, 2 listing confirm, 3 purchase, 4 buy
     * order form, 5 buy order confirm, 6 order type chooser, 7 fulfil quantity, 8 auction form, 9
     * auction confirm, 10 bid, 11 to 14 admin forms) plus the category and currency dropdowns.
     * Button rectangles here must match method_25402.
     */
    private void renderOverlays(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The method_22903 call here pairs with method_22909 at the end; everything between is
        // offset (0, 0, 300).
        guiGraphics.method_51448().method_22903();
        guiGraphics.method_51448().method_46416(0, 0, 300);

        // Default box origin: a 200-pixel-wide box centred horizontally, with its top 50 pixels
        // above the centre. Overlays 4, 11 and 12 are wider and compute their own origin.
        int x = this.field_2776 + this.field_2792 / 2 - 100;
        int y = this.field_2800 + this.field_2779 / 2 - 50;

        // The full-screen dim is drawn only for a real overlay, not when only the category
        // dropdown is open.
        if (activeOverlay != 0) {
            guiGraphics.method_25294(0, 0, this.field_22789, this.field_22790, 0xD0000000);
        }

        if (activeOverlay == 1) {
            // Overlay List
            drawMinecraftPanel(guiGraphics, x, y, 200, 135);
            guiGraphics.method_27534(this.field_22793, class_2561.method_43471("welrolin.gui.list_item_market"), x + 100, y + 8, WarehouseTheme.activeTheme.textColor);

            // Overlays 1, 2, 4, 5, 8 and 9 read selectedListingSlot directly; their openers set it
            // first.
            class_1799 stack = selectedListingSlot.method_7677();
            guiGraphics.method_51445(stack, x + 15, y + 25);
            guiGraphics.method_51431(this.field_22793, stack, x + 15, y + 25);
            guiGraphics.method_51433(this.field_22793, stack.method_7964().getString(), x + 38, y + 29, WarehouseTheme.activeTheme.textColor, false);

            guiGraphics.method_51439(this.field_22793, class_2561.method_43471("welrolin.gui.price_each"), x + 15, y + 50, WarehouseTheme.activeTheme.textColor, false);
            priceInput.method_46421(x + 80);
            priceInput.method_46419(y + 48);
            priceInput.method_25358(50);
            priceInput.method_25394(guiGraphics, mouseX, mouseY, partialTick);

            // Draw Dynamic Currency Toggle button in Overlay!
            drawMinecraftButton(guiGraphics, x + 135, y + 48, 50, 12, true);
            guiGraphics.method_25300(this.field_22793, selectedCurrency, x + 160, y + 50, 0xFFFFFF);

            // Draw Average Selling Price info under price input box
            String itemId = class_7923.field_41178.method_10221(stack.method_7909()).toString();
            // The same average and 50% bounds that openConfirmListingOverlay enforces are shown
            // here as a hint before submitting.
            double avgPrice = ClientAveragePriceCache.getAveragePrice(itemId, selectedCurrency);
            if (avgPrice > 0) {
                long minPrice = Math.max(1L, (long) Math.floor(avgPrice * 0.5));
                long maxPrice = (long) Math.ceil(avgPrice * 1.5);
                String avgText = class_2561.method_43469("welrolin.gui.avg_price_range",
                        avgPrice, minPrice, maxPrice).getString();
                guiGraphics.method_51433(this.field_22793, avgText, x + 15, y + 68, 0x664400, false);
            } else {
                guiGraphics.method_51439(this.field_22793, class_2561.method_43471("welrolin.gui.avg_price_none"), x + 15, y + 68, WarehouseTheme.activeTheme.textInactiveColor, false);
            }

            drawMinecraftButton(guiGraphics, x + 15, y + 82, 80, 14, true);
            drawScrollingButtonString(guiGraphics, class_2561.method_43469("welrolin.gui.hours", listingDurationHours), x + 15, y + 82, 80, y + 85, 0xFFFFFF);

            drawMinecraftButton(guiGraphics, x + 100, y + 82, 80, 14, true);
            drawScrollingButtonString(guiGraphics, class_2561.method_43471(listAnonymously ? "welrolin.gui.anonymous" : "welrolin.gui.public"), x + 100, y + 82, 80, y + 85, 0xFFFFFF);

            // The auto-refill toggle spans both columns; the click test in method_25402 uses the
            // same 165-pixel width.
            drawMinecraftButton(guiGraphics, x + 15, y + 98, 165, 14, true);
            drawScrollingButtonString(guiGraphics, class_2561.method_43471(autoRefill ? "welrolin.gui.auto_refill_on" : "welrolin.gui.auto_refill_off"), x + 15, y + 98, 165, y + 101, autoRefill ? -11141291 : -43691);

            drawMinecraftButton(guiGraphics, x + 15, y + 116, 80, 12, true);
            drawScrollingButtonString(guiGraphics, class_2561.method_43471("welrolin.gui.next"), x + 15, y + 116, 80, y + 118, 0xFFFFFF);
            drawMinecraftButton(guiGraphics, x + 100, y + 116, 80, 12, true);
            drawScrollingButtonString(guiGraphics, class_2561.method_43471("welrolin.gui.cancel"), x + 100, y + 116, 80, y + 118, 0xFFFFFF);

        } else if (activeOverlay == 2) {
            // Overlay Confirm Listing
            drawMinecraftPanel(guiGraphics, x, y, 200, 100);
            guiGraphics.method_27534(this.field_22793, class_2561.method_43471("welrolin.gui.confirm_listing_title"), x + 100, y + 8, WarehouseTheme.activeTheme.textColor);

            class_1799 stack = selectedListingSlot.method_7677();
            // Parsed without a guard because overlay 2 is reached only after
            // openConfirmListingOverlay accepted this text.
            long price = Long.parseLong(priceInput.method_1882());
            // Fee = ceil(hours × listingFeePerHour), e.g. 24 h at 0.5 per hour is 12.
            long fee = (long) Math.ceil(listingDurationHours * ModConfig.get().listingFeePerHour);

            List<String> confirmTxt = new ArrayList<>();
            confirmTxt.add(class_2561.method_43469("welrolin.gui.confirm_listing_question", stack.method_7964(), stack.method_7947()).getString());
            confirmTxt.add(class_2561.method_43469("welrolin.gui.confirm_listing_price", price, selectedCurrency).getString());
            confirmTxt.add(class_2561.method_43469("welrolin.gui.confirm_listing_duration", listingDurationHours).getString());
            confirmTxt.add(class_2561.method_43469("welrolin.gui.confirm_listing_fee", fee, selectedCurrency).getString());

            for (int i = 0; i < confirmTxt.size(); i++) {
                guiGraphics.method_25300(this.field_22793, confirmTxt.get(i), x + 100, y + 25 + i * 11, WarehouseTheme.activeTheme.textColor);
            }

            drawMinecraftButton(guiGraphics, x + 15, y + 78, 80, 14, true);
            drawScrollingButtonString(guiGraphics, class_2561.method_43471("welrolin.gui.confirm"), x + 15, y + 78, 80, y + 81, -11141291);
            drawMinecraftButton(guiGraphics, x + 105, y + 78, 80, 14, true);
            drawScrollingButtonString(guiGraphics, class_2561.method_43471("welrolin.gui.cancel"), x + 105, y + 78, 80, y + 81, -43691);

        } else if (activeOverlay == 3) {
            // Overlay Confirm Purchase
            drawMinecraftPanel(guiGraphics, x, y, 200, 100);
            guiGraphics.method_27534(this.field_22793, class_2561.method_43471("welrolin.gui.confirm_purchase_title"), x + 100, y + 8, WarehouseTheme.activeTheme.textColor);

            if (selectedListing != null) {
                class_1799 stack = selectedListing.getItemStack();
                int qtyToBuy = 1;
                try { qtyToBuy = Integer.parseInt(purchaseQtyField.method_1882()); } catch (NumberFormatException e) {}
                // Remaining amount used as the upper bound for player listings.
                int maxAvailable = selectedListing.quantity - selectedListing.soldQuantity;
                
                // Server sell orders have unlimited stock; everything else is capped at what is left
                boolean isInfinite = selectedListing.isServerOrder && !selectedListing.isBuyOrder;
                // Server sell orders have no upper bound. Otherwise an entry above the maximum is
                // written back into the field, so the player sees it snap down.
                if (!isInfinite && qtyToBuy > maxAvailable) {
                    qtyToBuy = maxAvailable;
                    purchaseQtyField.method_1852(String.valueOf(maxAvailable));
                } else if (qtyToBuy < 1) {
                    qtyToBuy = 1;
                }
                
                // Total = quantity × price each, e.g. 3 × 250 = 750, kept in a long.
                long total = qtyToBuy * selectedListing.priceEach;

                guiGraphics.method_27534(this.field_22793, class_2561.method_43469("welrolin.gui.confirm_purchase_item", stack.method_7964()), x + 100, y + 22, WarehouseTheme.activeTheme.textColor);
                guiGraphics.method_27534(this.field_22793, class_2561.method_43469("welrolin.gui.confirm_purchase_price", selectedListing.priceEach, selectedListing.currencyGroup), x + 100, y + 33, WarehouseTheme.activeTheme.textColor);

                String qtyBuyLabel = this.field_22793.method_27523(class_2561.method_43471("welrolin.gui.qty_to_buy").getString(), 76);
                if (selectedListing.isServerOrder && !selectedListing.isBuyOrder) {
                    // Server sell order: unlimited quantity, no maximum shown
                    guiGraphics.method_51433(this.field_22793, qtyBuyLabel, x + 15, y + 48, WarehouseTheme.activeTheme.textColor, false);
                    purchaseQtyField.method_46421(x + 95);
                    purchaseQtyField.method_46419(y + 46);
                    purchaseQtyField.method_25358(65);
                    purchaseQtyField.method_25394(guiGraphics, mouseX, mouseY, partialTick);
                } else {
                    // Normal player buying from other players
                    guiGraphics.method_51433(this.field_22793, qtyBuyLabel, x + 15, y + 48, WarehouseTheme.activeTheme.textColor, false);
                    purchaseQtyField.method_46421(x + 95);
                    purchaseQtyField.method_46419(y + 46);
                    purchaseQtyField.method_25358(40);
                    purchaseQtyField.method_25394(guiGraphics, mouseX, mouseY, partialTick);
                    guiGraphics.method_51433(this.field_22793, "/ " + maxAvailable, x + 140, y + 48, 0x606060, false);
                }

                guiGraphics.method_27534(this.field_22793, class_2561.method_43469("welrolin.gui.confirm_purchase_total", total, selectedListing.currencyGroup), x + 100, y + 64, WarehouseTheme.activeTheme.textColor);
            }

            drawMinecraftButton(guiGraphics, x + 15, y + 78, 80, 14, true);
            drawScrollingButtonString(guiGraphics, class_2561.method_43471("welrolin.gui.buy_now"), x + 15, y + 78, 80, y + 81, -11141291);
            drawMinecraftButton(guiGraphics, x + 105, y + 78, 80, 14, true);
            drawScrollingButtonString(guiGraphics, class_2561.method_43471("welrolin.gui.cancel"), x + 105, y + 78, 80, y + 81, -43691);

        } else if (activeOverlay == 4) {
            // Overlay Place Buy Order
            int w_buy = 230;
            // The buy order box is 230 wide, so it computes its own centred origin; the currency
            // dropdown and the click handler repeat these numbers.
            int h_buy = 100;
            int x_buy = this.field_2776 + this.field_2792 / 2 - w_buy / 2;
            int y_buy = this.field_2800 + this.field_2779 / 2 - h_buy / 2;

            drawMinecraftPanel(guiGraphics, x_buy, y_buy, w_buy, h_buy);
            guiGraphics.method_27534(this.field_22793, class_2561.method_43471("welrolin.gui.place_buy_order_title"), x_buy + w_buy / 2, y_buy + 8, WarehouseTheme.activeTheme.textColor);

            class_1799 stack = selectedListingSlot.method_7677();
            guiGraphics.method_51445(stack, x_buy + 15, y_buy + 22);
            guiGraphics.method_51431(this.field_22793, stack, x_buy + 15, y_buy + 22);
            guiGraphics.method_51433(this.field_22793, stack.method_7964().getString(), x_buy + 38, y_buy + 26, WarehouseTheme.activeTheme.textColor, false);

            guiGraphics.method_51439(this.field_22793, class_2561.method_43471("welrolin.gui.qty"), x_buy + 15, y_buy + 45, WarehouseTheme.activeTheme.textColor, false);
            buyOrderQtyField.method_46421(x_buy + 40);
            buyOrderQtyField.method_46419(y_buy + 43);
            buyOrderQtyField.method_25358(30);
            buyOrderQtyField.method_25394(guiGraphics, mouseX, mouseY, partialTick);

            guiGraphics.method_51439(this.field_22793, class_2561.method_43471("welrolin.gui.price_each"), x_buy + 76, y_buy + 45, WarehouseTheme.activeTheme.textColor, false);
            buyOrderPriceField.method_46421(x_buy + 132);
            buyOrderPriceField.method_46419(y_buy + 43);
            buyOrderPriceField.method_25358(45);
            buyOrderPriceField.method_25394(guiGraphics, mouseX, mouseY, partialTick);

            // Selected Currency Toggle Box
            drawMinecraftButton(guiGraphics, x_buy + 182, y_buy + 43, 35, 12, true);
            guiGraphics.method_25300(this.field_22793, selectedCurrency, x_buy + 200, y_buy + 45, 0xFFFFFF);

            drawMinecraftButton(guiGraphics, x_buy + 15, y_buy + 75, 95, 14, true);
            drawScrollingButtonString(guiGraphics, class_2561.method_43471("welrolin.gui.next"), x_buy + 15, y_buy + 75, 95, y_buy + 78, 0xFFFFFF);
            drawMinecraftButton(guiGraphics, x_buy + 120, y_buy + 75, 95, 14, true);
            drawScrollingButtonString(guiGraphics, class_2561.method_43471("welrolin.gui.cancel"), x_buy + 120, y_buy + 75, 95, y_buy + 78, 0xFFFFFF);

        } else if (activeOverlay == 5) {
            // Overlay Confirm Buy Order
            drawMinecraftPanel(guiGraphics, x, y, 200, 100);
            guiGraphics.method_27534(this.field_22793, class_2561.method_43471("welrolin.gui.confirm_buy_order_title"), x + 100, y + 8, WarehouseTheme.activeTheme.textColor);

            class_1799 stack = selectedListingSlot.method_7677();
            int qty = Integer.parseInt(buyOrderQtyField.method_1882());
            long price = Long.parseLong(buyOrderPriceField.method_1882());
            // Total = quantity × price, computed in long arithmetic.
            long total = qty * price;

            List<String> orderTxt = new ArrayList<>();
            orderTxt.add(class_2561.method_43469("welrolin.gui.confirm_buy_order_question", stack.method_7964()).getString());
            orderTxt.add(class_2561.method_43469("welrolin.gui.confirm_buy_order_details", qty, price, selectedCurrency).getString());
            orderTxt.add(class_2561.method_43469("welrolin.gui.confirm_buy_order_total", total, selectedCurrency).getString());

            for (int i = 0; i < orderTxt.size(); i++) {
                guiGraphics.method_25300(this.field_22793, orderTxt.get(i), x + 100, y + 28 + i * 12, WarehouseTheme.activeTheme.textColor);
            }

            drawMinecraftButton(guiGraphics, x + 15, y + 78, 80, 14, true);
            drawScrollingButtonString(guiGraphics, class_2561.method_43471("welrolin.gui.place_order"), x + 15, y + 78, 80, y + 81, -11141291);
            drawMinecraftButton(guiGraphics, x + 105, y + 78, 80, 14, true);
            drawScrollingButtonString(guiGraphics, class_2561.method_43471("welrolin.gui.cancel"), x + 105, y + 78, 80, y + 81, -43691);

        } else if (activeOverlay == 6) {
            // Overlay: New Order Selection (Sell on Market vs Buy Order vs Auction)
            guiGraphics.method_25294(x - 2, y - 2, x + 202, y + 122, -7631989);
            // Chooser shown after a right click on a slot; its four buttons open the market, buy
            // order and auction forms or cancel.
            drawMinecraftPanel(guiGraphics, x, y, 200, 120);
            guiGraphics.method_27534(this.field_22793, class_2561.method_43471("welrolin.gui.new_order_title"), x + 100, y + 8, WarehouseTheme.activeTheme.textColor);

            // Falls back to the empty stack when no slot is set, and only a non-empty stack is
            // drawn.
            class_1799 stack = selectedListingSlot != null ? selectedListingSlot.method_7677() : class_1799.field_8037;
            if (!stack.method_7960()) {
                guiGraphics.method_51445(stack, x + 92, y + 22);
                String itemName = stack.method_7964().getString();
                String truncItemName = this.field_22793.method_27523(itemName, 160);
                if (truncItemName.length() < itemName.length()) truncItemName += "...";
                guiGraphics.method_25300(this.field_22793, truncItemName, x + 100, y + 42, WarehouseTheme.activeTheme.textColor);
            }
            
            guiGraphics.method_27534(this.field_22793, class_2561.method_43471("welrolin.gui.choose_listing_type"), x + 100, y + 55, WarehouseTheme.activeTheme.textInactiveColor);

            drawMinecraftButton(guiGraphics, x + 10, y + 68, 85, 14, true);
            drawScrollingButtonString(guiGraphics, class_2561.method_43471("welrolin.gui.sell_listing_btn"), x + 10, y + 68, 85, y + 71, -26368);
            drawMinecraftButton(guiGraphics, x + 105, y + 68, 85, 14, true);
            drawScrollingButtonString(guiGraphics, class_2561.method_43471("welrolin.gui.buy_order_btn"), x + 105, y + 68, 85, y + 71, -11141291);

            drawMinecraftButton(guiGraphics, x + 10, y + 86, 85, 14, true);
            drawScrollingButtonString(guiGraphics, class_2561.method_43471("welrolin.gui.auction_btn"), x + 10, y + 86, 85, y + 89, -10496);
            drawMinecraftButton(guiGraphics, x + 105, y + 86, 85, 14, true);
            drawScrollingButtonString(guiGraphics, class_2561.method_43471("welrolin.gui.cancel_btn"), x + 105, y + 86, 85, y + 89, -43691);

        } else if (activeOverlay == 7) {
            // Overlay: Fulfill Buy Order (Quantity Selection)
            drawMinecraftPanel(guiGraphics, x, y, 200, 100);
            guiGraphics.method_27534(this.field_22793, class_2561.method_43471("welrolin.gui.fulfill_buy_order_title"), x + 100, y + 8, WarehouseTheme.activeTheme.textColor);

            if (selectedListing != null && selectedListingSlot != null) {
                class_1799 stack = selectedListingSlot.method_7677();
                long price = selectedListing.priceEach;
                String currency = selectedListing.currencyGroup;
                // Same maximum as openConfirmFulfillOverlay, recomputed every frame from the
                // slot's current count.
                int maxAvailable = selectedListing.isServerOrder ? stack.method_7947() : Math.min(stack.method_7947(), selectedListing.quantity - selectedListing.soldQuantity);
                
                int qtyToFulfill = 1;
                try { qtyToFulfill = Integer.parseInt(purchaseQtyField.method_1882()); } catch (NumberFormatException e) {}
                
                // An entry above the maximum is written back into the field; one below 1 is only
                // raised for the earnings text.
                if (qtyToFulfill > maxAvailable) {
                    qtyToFulfill = maxAvailable;
                    purchaseQtyField.method_1852(String.valueOf(maxAvailable));
                } else if (qtyToFulfill < 1) {
                    qtyToFulfill = 1;
                }
                
                // Earnings = quantity × price each, e.g. 10 × 30 = 300.
                long totalEarnings = qtyToFulfill * price;

                String qtySellLabel = this.field_22793.method_27523(class_2561.method_43471("welrolin.gui.qty_to_sell").getString(), 76);
                guiGraphics.method_51433(this.field_22793, qtySellLabel, x + 15, y + 42, WarehouseTheme.activeTheme.textColor, false);
                purchaseQtyField.method_46421(x + 95);
                purchaseQtyField.method_46419(y + 40);
                purchaseQtyField.method_25358(40);
                purchaseQtyField.method_25394(guiGraphics, mouseX, mouseY, partialTick);
                
                guiGraphics.method_51433(this.field_22793, "/ " + maxAvailable, x + 140, y + 42, 0x606060, false);

                guiGraphics.method_27534(this.field_22793, class_2561.method_43469("welrolin.gui.fulfill_buy_order_earnings", totalEarnings, currency), x + 100, y + 60, WarehouseTheme.activeTheme.textColor);
            }

            drawMinecraftButton(guiGraphics, x + 15, y + 78, 80, 14, true);
            drawScrollingButtonString(guiGraphics, class_2561.method_43471("welrolin.gui.fulfill"), x + 15, y + 78, 80, y + 81, -11141291);
            drawMinecraftButton(guiGraphics, x + 105, y + 78, 80, 14, true);
            drawScrollingButtonString(guiGraphics, class_2561.method_43471("welrolin.gui.cancel"), x + 105, y + 78, 80, y + 81, -43691);

        } else if (activeOverlay == 8) {
            // Overlay List Item to Auction House
            drawMinecraftPanel(guiGraphics, x, y, 200, 138);
            guiGraphics.method_27534(this.field_22793, class_2561.method_43471("welrolin.gui.list_item_auction"), x + 100, y + 8, WarehouseTheme.activeTheme.textColor);

            class_1799 stack = selectedListingSlot.method_7677();
            guiGraphics.method_51445(stack, x + 15, y + 23);
            guiGraphics.method_51431(this.field_22793, stack, x + 15, y + 23);
            guiGraphics.method_51433(this.field_22793, stack.method_7964().getString(), x + 38, y + 27, WarehouseTheme.activeTheme.textColor, false);

            // Row 1: Starting Bid Price
            guiGraphics.method_51439(this.field_22793, class_2561.method_43471("welrolin.gui.start_price"), x + 15, y + 45, WarehouseTheme.activeTheme.textColor, false);
            priceInput.method_46421(x + 80);
            priceInput.method_46419(y + 43);
            priceInput.method_25358(50);
            priceInput.method_25394(guiGraphics, mouseX, mouseY, partialTick);
            drawMinecraftButton(guiGraphics, x + 135, y + 43, 50, 12, true);
            guiGraphics.method_25300(this.field_22793, selectedCurrency, x + 160, y + 45, 0xFFFFFF);

            // Row 2: Optional Buy Now Price (Enableable via Config) - aligned with Row 1
            if (ModConfig.get().allowAuctionBuyout && buyoutInput != null) {
                // The buyout row appears only when the config allows it, which matches the checks
                // in the key, character and click handlers.
                guiGraphics.method_51439(this.field_22793, class_2561.method_43471("welrolin.gui.buyout_price"), x + 15, y + 61, WarehouseTheme.activeTheme.textColor, false);
                buyoutInput.method_46421(x + 80);
                buyoutInput.method_46419(y + 59);
                buyoutInput.method_25358(50);
                buyoutInput.method_25394(guiGraphics, mouseX, mouseY, partialTick);
                guiGraphics.method_51433(this.field_22793, "§7(Opt)", x + 135, y + 61, 0x888888, false);
            }

            // Draw Average Selling Price info under price inputs!
            String itemId = class_7923.field_41178.method_10221(stack.method_7909()).toString();
            double avgPrice = ClientAveragePriceCache.getAveragePrice(itemId, selectedCurrency);
            if (avgPrice > 0) {
                long minPrice = Math.max(1L, (long) Math.floor(avgPrice * 0.5));
                long maxPrice = (long) Math.ceil(avgPrice * 1.5);
                String avgText = class_2561.method_43469("welrolin.gui.avg_price_range",
                        avgPrice, minPrice, maxPrice).getString();
                guiGraphics.method_51433(this.field_22793, avgText, x + 15, y + 77, 0x664400, false);
            } else {
                guiGraphics.method_51439(this.field_22793, class_2561.method_43471("welrolin.gui.avg_price_none"), x + 15, y + 77, WarehouseTheme.activeTheme.textInactiveColor, false);
            }

            // Row duration and anonymity toggles at y + 92
            drawMinecraftButton(guiGraphics, x + 15, y + 92, 80, 14, true);
            drawScrollingButtonString(guiGraphics, class_2561.method_43469("welrolin.gui.hours", listingDurationHours), x + 15, y + 92, 80, y + 95, 0xFFFFFF);

            drawMinecraftButton(guiGraphics, x + 100, y + 92, 80, 14, true);
            drawScrollingButtonString(guiGraphics, class_2561.method_43471(listAnonymously ? "welrolin.gui.anonymous" : "welrolin.gui.public"), x + 100, y + 92, 80, y + 95, 0xFFFFFF);

            // Action buttons at y + 114
            drawMinecraftButton(guiGraphics, x + 15, y + 114, 80, 12, true);
            drawScrollingButtonString(guiGraphics, class_2561.method_43471("welrolin.gui.next"), x + 15, y + 114, 80, y + 116, 0xFFFFFF);
            drawMinecraftButton(guiGraphics, x + 100, y + 114, 80, 12, true);
            drawScrollingButtonString(guiGraphics, class_2561.method_43471("welrolin.gui.cancel"), x + 100, y + 114, 80, y + 116, 0xFFFFFF);

        } else if (activeOverlay == 9) {
            // Overlay Confirm Auction Listing
            drawMinecraftPanel(guiGraphics, x, y, 200, 110);
            guiGraphics.method_27534(this.field_22793, class_2561.method_43471("welrolin.gui.confirm_auction_title"), x + 100, y + 8, WarehouseTheme.activeTheme.textColor);

            class_1799 stack = selectedListingSlot.method_7677();
            long price = Long.parseLong(priceInput.method_1882());
            long buyoutPrice = 0;
            // The buyout shown here is the typed value if it parses; 0 hides the line.
            if (ModConfig.get().allowAuctionBuyout && buyoutInput != null && !buyoutInput.method_1882().trim().isEmpty()) {
                try {
                    buyoutPrice = Math.max(0, Long.parseLong(buyoutInput.method_1882().trim()));
                } catch (NumberFormatException ignored) {}
            }
            // The fee uses the same formula as market listings.
            long fee = (long) Math.ceil(listingDurationHours * ModConfig.get().listingFeePerHour);

            List<String> confirmTxt = new ArrayList<>();
            confirmTxt.add(class_2561.method_43469("welrolin.gui.confirm_auction_question", stack.method_7964(), stack.method_7947()).getString());
            confirmTxt.add(class_2561.method_43469("welrolin.gui.confirm_auction_price", price, selectedCurrency).getString());
            if (buyoutPrice > 0) {
                confirmTxt.add(class_2561.method_43469("welrolin.gui.confirm_auction_buyout", buyoutPrice, selectedCurrency).getString());
            }
            confirmTxt.add(class_2561.method_43469("welrolin.gui.confirm_listing_duration", listingDurationHours).getString());
            confirmTxt.add(class_2561.method_43469("welrolin.gui.confirm_listing_fee", fee, selectedCurrency).getString());

            for (int i = 0; i < confirmTxt.size(); i++) {
                guiGraphics.method_25300(this.field_22793, confirmTxt.get(i), x + 100, y + 22 + i * 11, WarehouseTheme.activeTheme.textColor);
            }

            drawMinecraftButton(guiGraphics, x + 15, y + 86, 80, 14, true);
            drawScrollingButtonString(guiGraphics, class_2561.method_43471("welrolin.gui.confirm"), x + 15, y + 86, 80, y + 89, -11141291);
            drawMinecraftButton(guiGraphics, x + 105, y + 86, 80, 14, true);
            drawScrollingButtonString(guiGraphics, class_2561.method_43471("welrolin.gui.cancel"), x + 105, y + 86, 80, y + 89, -43691);

        } else if (activeOverlay == 10) {
            // Overlay Place Bid
            drawMinecraftPanel(guiGraphics, x, y, 200, 100);
            guiGraphics.method_27534(this.field_22793, class_2561.method_43471("welrolin.gui.place_bid_title"), x + 100, y + 8, WarehouseTheme.activeTheme.textColor);

            if (selectedAuction != null) {
                class_1799 stack = selectedAuction.getItemStack();
                guiGraphics.method_51445(stack, x + 15, y + 22);
                guiGraphics.method_51431(this.field_22793, stack, x + 15, y + 22);
                guiGraphics.method_51433(this.field_22793, stack.method_7964().getString(), x + 38, y + 26, WarehouseTheme.activeTheme.textColor, false);

                // Current price is the bid once there is one, else the start; the minimum adds
                // minBidIncrement only after a bid exists.
                long current = selectedAuction.currentBid > 0 ? selectedAuction.currentBid : selectedAuction.startPrice;
                long minBid = selectedAuction.currentBid > 0 ? current + ModConfig.get().minBidIncrement : selectedAuction.startPrice;

                guiGraphics.method_51439(this.field_22793, class_2561.method_43469("welrolin.gui.place_bid_current", current, selectedAuction.currencyGroup), x + 15, y + 42, WarehouseTheme.activeTheme.textColor, false);
                guiGraphics.method_51439(this.field_22793, class_2561.method_43469("welrolin.gui.place_bid_min", minBid, selectedAuction.currencyGroup), x + 15, y + 54, WarehouseTheme.activeTheme.textColor, false);
                guiGraphics.method_51439(this.field_22793, class_2561.method_43471("welrolin.gui.your_bid"), x + 15, y + 68, WarehouseTheme.activeTheme.textColor, false);

                priceInput.method_46421(x + 75);
                priceInput.method_46419(y + 66);
                priceInput.method_25358(60);
                priceInput.method_25394(guiGraphics, mouseX, mouseY, partialTick);

                guiGraphics.method_51433(this.field_22793, selectedAuction.currencyGroup, x + 140, y + 68, WarehouseTheme.activeTheme.textColor, false);
            }

            drawMinecraftButton(guiGraphics, x + 15, y + 80, 80, 14, true);
            drawScrollingButtonString(guiGraphics, class_2561.method_43471("welrolin.gui.bid"), x + 15, y + 80, 80, y + 83, -11141291);
            drawMinecraftButton(guiGraphics, x + 105, y + 80, 80, 14, true);
            drawScrollingButtonString(guiGraphics, class_2561.method_43471("welrolin.gui.cancel"), x + 105, y + 80, 80, y + 83, -43691);

        } else if (activeOverlay == 11) {
            // ── Admin: Set Price + Complete Order ────────────────────────────────────────────
            int w_mod = 210;
            int h_mod = 112;
            // The admin moderation box is 210 by 112 and centred on its own; the click handler
            // uses the same size.
            int x_mod = this.field_2776 + this.field_2792 / 2 - w_mod / 2;
            int y_mod = this.field_2800 + this.field_2779 / 2 - h_mod / 2;

            drawMinecraftPanel(guiGraphics, x_mod, y_mod, w_mod, h_mod);
            guiGraphics.method_27534(this.field_22793,
                    class_2561.method_43471("welrolin.gui.admin_set_price_title"), x_mod + w_mod / 2, y_mod + 8, 0xFFFFFF);

            // Order item name label
            guiGraphics.method_51433(this.field_22793,
                    this.field_22793.method_27523(adminModOrderLabel, w_mod - 24), x_mod + 12, y_mod + 24, WarehouseTheme.activeTheme.textColor, false);

            // Price input row
            guiGraphics.method_51439(this.field_22793,
                    class_2561.method_43471("welrolin.gui.price_each"), x_mod + 12, y_mod + 42, WarehouseTheme.activeTheme.textColor, false);
            priceInput.method_46421(x_mod + 72);
            priceInput.method_46419(y_mod + 40);
            priceInput.method_25358(66);
            priceInput.method_25394(guiGraphics, mouseX, mouseY, partialTick);

            // Set Price button next to input
            drawMinecraftButton(guiGraphics, x_mod + 142, y_mod + 39, 56, 14, true);
            drawScrollingButtonString(guiGraphics,
                    class_2561.method_43471("welrolin.gui.admin_btn_set_price"), x_mod + 142, y_mod + 39, 56, y_mod + 42, -171);

            // Action buttons row
            drawMinecraftButton(guiGraphics, x_mod + 12, y_mod + 62, 90, 14, true);
            drawScrollingButtonString(guiGraphics,
                    class_2561.method_43471("welrolin.gui.admin_btn_complete"), x_mod + 12, y_mod + 62, 90, y_mod + 65, -11141291);
            drawMinecraftButton(guiGraphics, x_mod + 108, y_mod + 62, 90, 14, true);
            drawScrollingButtonString(guiGraphics,
                    class_2561.method_43471("welrolin.gui.admin_btn_force_cancel"), x_mod + 108, y_mod + 62, 90, y_mod + 65, -43691);

            // Cancel whole overlay
            drawMinecraftButton(guiGraphics, x_mod + 65, y_mod + 86, 80, 14, true);
            drawScrollingButtonString(guiGraphics,
                    class_2561.method_43471("welrolin.gui.cancel"), x_mod + 65, y_mod + 86, 80, y_mod + 89, 0xFFFFFF);

        } else if (activeOverlay == 12) {
            // ── Admin: Create Server Order ────────────────────────────────────────────────────
            int w_srv = 230;
            int h_srv = 110;
            // The server order box is 230 by 110; both the currency dropdown and the click handler
            // recompute this origin.
            int x_srv = this.field_2776 + this.field_2792 / 2 - w_srv / 2;
            int y_srv = this.field_2800 + this.field_2779 / 2 - h_srv / 2;

            drawMinecraftPanel(guiGraphics, x_srv, y_srv, w_srv, h_srv);
            guiGraphics.method_27534(this.field_22793,
                    class_2561.method_43471("welrolin.gui.admin_create_server_order_title"), x_srv + w_srv / 2, y_srv + 8, 0xFFFFFF);

            // Row 1: Item ID
            guiGraphics.method_51439(this.field_22793,
                    class_2561.method_43471("welrolin.gui.item_id"), x_srv + 10, y_srv + 26, WarehouseTheme.activeTheme.textColor, false);
            buyOrderItemField.method_46421(x_srv + 60);
            buyOrderItemField.method_46419(y_srv + 24);
            buyOrderItemField.method_25358(155);
            buyOrderItemField.method_25394(guiGraphics, mouseX, mouseY, partialTick);

            // Row 2: Price per Unit and Currency Toggle
            guiGraphics.method_51439(this.field_22793,
                    class_2561.method_43471("welrolin.gui.price_each"), x_srv + 10, y_srv + 46, WarehouseTheme.activeTheme.textColor, false);
            priceInput.method_46421(x_srv + 75);
            priceInput.method_46419(y_srv + 44);
            priceInput.method_25358(75);
            priceInput.method_25394(guiGraphics, mouseX, mouseY, partialTick);

            // Currency button - vertically aligned
            drawMinecraftButton(guiGraphics, x_srv + 155, y_srv + 44, 60, 12, true);
            guiGraphics.method_25300(this.field_22793,
                    selectedCurrency + " v", x_srv + 185, y_srv + 46, 0xFFFFFF);

            // Row 3: Mode toggle (Sell vs Buy) at y + 64
            drawMinecraftButton(guiGraphics, x_srv + 10, y_srv + 64, 205, 14, true);
            // The toggle label and colour follow adminServerOrderBuyType; clicking anywhere on the
            // 205-pixel bar flips it.
            class_2561 typeLabel = adminServerOrderBuyType
                    ? class_2561.method_43471("welrolin.gui.admin_order_type_buy")
                    : class_2561.method_43471("welrolin.gui.admin_order_type_sell");
            drawScrollingButtonString(guiGraphics, typeLabel, x_srv + 10, y_srv + 64, 205, y_srv + 67,
                    adminServerOrderBuyType ? -11141121 : -11141291);

            // Row 4: Action buttons at y + 86
            drawMinecraftButton(guiGraphics, x_srv + 15, y_srv + 86, 95, 14, true);
            drawScrollingButtonString(guiGraphics,
                    class_2561.method_43471("welrolin.gui.confirm"), x_srv + 15, y_srv + 86, 95, y_srv + 89, -11141291);
            drawMinecraftButton(guiGraphics, x_srv + 120, y_srv + 86, 95, 14, true);
            drawScrollingButtonString(guiGraphics,
                    class_2561.method_43471("welrolin.gui.cancel"), x_srv + 120, y_srv + 86, 95, y_srv + 89, -43691);

        } else if (activeOverlay == 13) {
            // ── Admin: New Category ──────────────────────────────────────────────────────────
            drawMinecraftPanel(guiGraphics, x, y, 200, 92);
            guiGraphics.method_27534(this.field_22793,
                    class_2561.method_43471("welrolin.gui.admin_new_category_title"), x + 100, y + 8, 0xFFFFFF);

            // Input row
            guiGraphics.method_51439(this.field_22793,
                    class_2561.method_43471("welrolin.gui.admin_category_name"), x + 15, y + 28, WarehouseTheme.activeTheme.textColor, false);
            buyOrderItemField.method_46421(x + 15);
            buyOrderItemField.method_46419(y + 42);
            buyOrderItemField.method_25358(170);
            buyOrderItemField.method_25394(guiGraphics, mouseX, mouseY, partialTick);

            // Action buttons at y + 66
            drawMinecraftButton(guiGraphics, x + 15, y + 66, 80, 14, true);
            drawScrollingButtonString(guiGraphics,
                    class_2561.method_43471("welrolin.gui.confirm"), x + 15, y + 66, 80, y + 69, -11141291);
            drawMinecraftButton(guiGraphics, x + 105, y + 66, 80, 14, true);
            drawScrollingButtonString(guiGraphics,
                    class_2561.method_43471("welrolin.gui.cancel"), x + 105, y + 66, 80, y + 69, -43691);

        } else if (activeOverlay == 14) {
            // ── Admin: Assign Category to Item ───────────────────────────────────────────────
            drawMinecraftPanel(guiGraphics, x, y, 200, 96);
            guiGraphics.method_27534(this.field_22793,
                    class_2561.method_43469("welrolin.gui.admin_assign_category_title",
                            adminSelectedCategory), x + 100, y + 8, 0xFFFFFF);

            // Item ID input
            guiGraphics.method_51439(this.field_22793,
                    class_2561.method_43471("welrolin.gui.item_id"), x + 15, y + 28, WarehouseTheme.activeTheme.textColor, false);
            buyOrderItemField.method_46421(x + 15);
            buyOrderItemField.method_46419(y + 42);
            buyOrderItemField.method_25358(170);
            buyOrderItemField.method_25394(guiGraphics, mouseX, mouseY, partialTick);

            // Action buttons at y + 68
            drawMinecraftButton(guiGraphics, x + 15, y + 68, 80, 14, true);
            drawScrollingButtonString(guiGraphics,
                    class_2561.method_43471("welrolin.gui.confirm"), x + 15, y + 68, 80, y + 71, -11141291);
            drawMinecraftButton(guiGraphics, x + 105, y + 68, 80, 14, true);
            drawScrollingButtonString(guiGraphics,
                    class_2561.method_43471("welrolin.gui.cancel"), x + 105, y + 68, 80, y + 71, -43691);
        }

        // ── Category dropdown, drawn above the overlays ──
        if (categoryDropdownOpen && activeOverlay == 0 && (currentTab == 0 || currentTab == 1)) {
            // The dropdown is placed under the category button and pulled left when it would pass
            // the panel's right edge minus 4, but never left of the market panel.
            int width = getCategoryDropdownWidth();
            int dropdownX = this.btnCategoryFilter != null
                    ? this.btnCategoryFilter.method_46426()
                    : this.field_2776 + warehouseWidth + 112;
            if (dropdownX + width > this.field_2776 + this.field_2792 - 4) {
                dropdownX = Math.max(this.field_2776 + warehouseWidth + 4, this.field_2776 + this.field_2792 - 4 - width);
            }
            // Items start 2 pixels below y + 30, each 12 pixels tall; method_25402 uses the same
            // numbers for selection.
            int dropdownY = this.field_2800 + 30;
            int itemHeight = 12;
            int height = categories.size() * itemHeight + 4;

            WarehouseTheme theme = WarehouseTheme.activeTheme;
            drawMinecraftPanel(guiGraphics, dropdownX, dropdownY, width, height);

            for (int i = 0; i < categories.size(); i++) {
                String cat = categories.get(i);
                int itemY = dropdownY + 2 + i * itemHeight;
                // Hover uses inclusive bounds on both ends, so a pixel on the border between two
                // items counts for both; the click handler picks the first.
                boolean hovered = mouseX >= dropdownX && mouseX <= dropdownX + width
                        && mouseY >= itemY && mouseY <= itemY + itemHeight;
                if (hovered) {
                    guiGraphics.method_25294(dropdownX + 2, itemY, dropdownX + width - 2, itemY + itemHeight, theme.panelShadow);
                }
                class_2561 displayName;
                // Only these built-in names are translated, using the lowercased name as the key
                // suffix ("Weapons" becomes welrolin.category.weapons). Any other category
                // is shown as written. Adding a built-in category needs an entry here and a
                // translation.
                if (cat.equals("All") || cat.equals("Weapons") || cat.equals("Armor") || cat.equals("Tools") || cat.equals("Resources") || cat.equals("Blocks") || cat.equals("Uncategorized")) {
                    displayName = class_2561.method_43471("welrolin.category." + cat.toLowerCase());
                } else {
                    displayName = class_2561.method_43470(cat);
                }
                int textColor = hovered ? theme.textActiveColor : theme.textColor;
                guiGraphics.method_51439(this.field_22793, displayName, dropdownX + 6, itemY + 2, textColor, false);
            }
        }

        // ── Currency dropdown, drawn above everything ──
        if (currencyDropdownOpen && (activeOverlay == 1 || activeOverlay == 4 || activeOverlay == 8 || activeOverlay == 12)) {
            int dropdownX, dropdownY;
            // Each form puts its currency button in a different place. These origins must match
            // method_25402's: 157/55 for the buy order box, 155/56 for the server order box, 135
            // with 55 or 60 for the default box.
            if (activeOverlay == 4) {
                int w_buy = 230;
                int h_buy = 100;
                int x_buy = this.field_2776 + this.field_2792 / 2 - w_buy / 2;
                int y_buy = this.field_2800 + this.field_2779 / 2 - h_buy / 2;
                dropdownX = x_buy + 157;
                dropdownY = y_buy + 55;
            } else if (activeOverlay == 12) {
                int w_srv = 230;
                int h_srv = 110;
                int x_srv = this.field_2776 + this.field_2792 / 2 - w_srv / 2;
                int y_srv = this.field_2800 + this.field_2779 / 2 - h_srv / 2;
                dropdownX = x_srv + 155;
                dropdownY = y_srv + 56;
            } else {
                dropdownX = x + 135;
                // The auction overlay's currency button sits higher than the market listing one
                dropdownY = (activeOverlay == 8) ? y + 55 : y + 60;
            }
            // The same list as the form openers, so the row order here matches the index used on
            // click.
            List<String> currencies = getCurrencyTypes();
            int itemHeight = 12;
            int height = currencies.size() * itemHeight + 4;
            int width = 60;
            drawMinecraftPanel(guiGraphics, dropdownX, dropdownY, width, height);
            for (int i = 0; i < currencies.size(); i++) {
                String curr = currencies.get(i);
                int itemY = dropdownY + 2 + i * itemHeight;
                boolean hovered = mouseX >= dropdownX && mouseX <= dropdownX + width && mouseY >= itemY && mouseY <= itemY + itemHeight;
                int bgColor = hovered ? -11184641 : -3750202;
                guiGraphics.method_25294(dropdownX + 2, itemY, dropdownX + width - 2, itemY + itemHeight, bgColor);
                guiGraphics.method_51433(this.field_22793, curr, dropdownX + 6, itemY + 2, hovered ? 0xFFFFFF : 0x303030, false);
            }
        }

        // Closes the offset opened at the start of this method.
        guiGraphics.method_51448().method_22909();
    }

    // Hover tooltips for the balance tabs, header buttons, slots and the rows of each tab; suppressed while an overlay is open.
    @Override
    protected void method_2380(@NotNull class_332 guiGraphics, int mouseX, int mouseY) {
        // No hover tooltips while an overlay is open. After that the first matching region wins:
        // currency tab, warehouse controls, column button, hovered slot, then the active tab's
        // rows.
        if (this.activeOverlay != 0) {
            return;
        }

        int x = this.field_2776;
        int y = this.field_2800;

        // Rows here are indexed exactly as renderSideCurrencyTab draws them, including rows
        // skipped for a missing icon, so hover matches what is drawn.
        Map<String, ClientCurrencyCache.Entry> balances = ClientCurrencyCache.getBalances();
        if (!balances.isEmpty()) {
            int tabWidth = 75;
            int rowHeight = 26;
            // The side tab is 75 pixels wide and sits left of the panel, with 26-pixel rows
            // starting 20 pixels below the top.
            int tabX = x - tabWidth;
            int tabY = y + 16;
            int idx = 0;
            for (Map.Entry<String, ClientCurrencyCache.Entry> entry : balances.entrySet()) {
                String groupName = entry.getKey();
                ClientCurrencyCache.Entry bal = entry.getValue();
                int iy = tabY + 4 + idx * rowHeight;
                if (mouseX >= tabX && mouseX <= x && mouseY >= iy && mouseY <= iy + rowHeight) {
                    List<class_2561> tooltip = new ArrayList<>();
                    tooltip.add(class_2561.method_43469("welrolin.gui.tooltip.currency_group", groupName.toUpperCase()));
                    tooltip.add(class_2561.method_43469("welrolin.gui.tooltip.warehouse", formatFullBalance(bal.warehouse)));
                    tooltip.add(class_2561.method_43469("welrolin.gui.tooltip.inventory", formatFullBalance(bal.inventory)));
                    tooltip.add(class_2561.method_43469("welrolin.gui.tooltip.total", formatFullBalance(bal.total())));
                    guiGraphics.method_51434(this.field_22793, tooltip, mouseX, mouseY);
                    // Returning here keeps a slot or card tooltip from drawing over the balance
                    // details.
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
        int cardW = (ahWidth - 20 - (cols - 1) * cardGap) / cols;

        // In hidden mode the whole strip shows the expand hint.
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
                // The hint names the next step: compacting when all of more than 5 columns are
                // shown, minimising otherwise.
                String key = (warehouseResizeMode == 0 && this.field_2797.columns > 5)
                        ? "welrolin.gui.tooltip.resize_warehouse_compact"
                        : "welrolin.gui.tooltip.minimize_warehouse";
                guiGraphics.method_51434(this.field_22793,
                        List.of(class_2561.method_43471(key)),
                        mouseX, mouseY);
                return;
            }
            int visibleCols = getVisibleWarehouseCols();
            if (visibleCols > 0 && visibleCols < this.field_2797.columns) {
                // One hover region covers both column arrows, 24 pixels left of the collapse
                // button.
                if (mouseX >= resizeBtnX - 24 && mouseX <= resizeBtnX - 1 && mouseY >= resizeBtnY && mouseY <= resizeBtnY + 11) {
                    guiGraphics.method_51434(this.field_22793,
                            List.of(class_2561.method_43471("welrolin.gui.tooltip.scroll_warehouse_cols")),
                            mouseX, mouseY);
                    return;
                }
            }
        }

        // The column count tooltip shows the effective count, so a capped 4 reads as 3.
        int colBtnX = ahX + ahWidth - 34;
        int colBtnY = y + 4;
        if (mouseX >= colBtnX && mouseX <= colBtnX + 26 && mouseY >= colBtnY && mouseY <= colBtnY + 11) {
            String colKey = preferredAhCols == 0
                    ? "welrolin.gui.tooltip.ah_cols_auto"
                    : "welrolin.gui.tooltip.ah_cols_custom";
            guiGraphics.method_51434(this.field_22793,
                    List.of(class_2561.method_43469(colKey, cols)),
                    mouseX, mouseY);
            return;
        }

        // A hovered slot with an item gets the item tooltip plus its lock reason, admin
        // right-click hints and the average price.
        if (this.field_2787 != null && this.field_2787.method_7681()) {
            class_1799 stack = this.field_2787.method_7677();
            List<class_2561> tooltip = new ArrayList<>(
                    method_51454(stack)
            );

            // Only warehouse slots are looked up in the lock map, using the "activeTab:slotIndex"
            // key.
            if (this.field_2787.field_7874 < this.field_2797.totalWarehouseSlots) {
                String key = this.field_2797.activeTab + ":" + this.field_2787.field_7874;
                if (this.field_2797.clientLockedSlots.containsKey(key)) {
                    String reason = this.field_2797.clientLockedSlots.get(key);
                    tooltip.add(class_2561.method_43469("welrolin.gui.tooltip.listed_on_ah", reason));
                }
            }

            // Admins on sub-tab 0 or 2 get a hint for what a right click will open.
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

        // Browse cards are hit-tested with the same grid arithmetic as renderTabContent.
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
                    class_1799 stack = l.getItemStack();
                    if (!stack.method_7960()) {
                        List<class_2561> tooltip =
                                new ArrayList<>(method_51454(stack));
                        tooltip.add(class_2561.method_43469("welrolin.gui.tooltip.listing_id", l.id));
                        tooltip.add(class_2561.method_43469("welrolin.gui.tooltip.price_each", l.priceEach, l.currencyGroup.toUpperCase()));
                        
                        // Role key: server_buys or server_sells for server orders, buyer or seller
                        // otherwise.
                        class_2561 roleComp = class_2561.method_43471(
                            "welrolin.role." + (l.isServerOrder ? (l.isBuyOrder ? "server_buys" : "server_sells") : (l.isBuyOrder ? "buyer" : "seller")));
                        // Anonymous listings show the anonymous name to everyone; admins get the
                        // real seller on the extra line below.
                        class_2561 nameComp = l.anonymous
                            ? class_2561.method_43471("welrolin.name.anonymous")
                            : l.isServerOrder
                                ? class_2561.method_43471("welrolin.name.server")
                                : class_2561.method_43470(l.sellerName);
                        tooltip.add(class_2561.method_43469("welrolin.gui.tooltip.role_name", roleComp, nameComp));

                        if (isAdmin() && l.anonymous && l.sellerName != null && !l.sellerName.isEmpty()) {
                            tooltip.add(class_2561.method_43469("welrolin.gui.tooltip.admin_real_seller", l.sellerName));
                        }
                        if (l.startTime != null && l.startTime.getTime() > 0)
                            tooltip.add(class_2561.method_43469("welrolin.gui.tooltip.order_age", formatOrderAge(l.startTime.getTime())));
                        // Finish dates are shown only for player sell listings; server orders and
                        // buy orders skip them.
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

        // Auction cards use the same grid and scroll index as the browse cards.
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
                    class_1799 stack = a.getItemStack();
                    if (!stack.method_7960()) {
                        List<class_2561> tooltip =
                                new ArrayList<>(method_51454(stack));
                        tooltip.add(class_2561.method_43469("welrolin.gui.tooltip.auction_id", a.id));
                        long current = a.currentBid > 0 ? a.currentBid : a.startPrice;
                        tooltip.add(class_2561.method_43469("welrolin.gui.tooltip.current_bid", current, a.currencyGroup.toUpperCase()));
                        if (a.buyoutPrice > 0)
                            tooltip.add(class_2561.method_43469("welrolin.gui.tooltip.buyout_price", a.buyoutPrice, a.currencyGroup.toUpperCase()));
                        long secs = a.getSecondsRemaining();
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

        // Tab 2 rows are matched the way renderTabContent draws them: idx counts every entry
        // across the four lists and visibleIdx counts rows already on screen, up to 5.
        if (currentTab == 2 && mouseX >= ahX + 6 && mouseX <= rowRight) {
            int idx = 0;
            int visibleIdx = 0;
            for (AHDatabaseManager.Listing l : myListings) {
                // Entries before the scroll position advance idx only, so the first row under the
                // cursor is the first entry at or after the scroll index.
                if (idx >= myListingsScrollIndex && visibleIdx < 5) {
                    int rowY = startY + visibleIdx * 30;
                    if (mouseY >= rowY && mouseY <= rowY + 28) {
                        class_1799 stack = l.getItemStack();
                        List<class_2561> tooltip = new ArrayList<>(method_51454(stack));
                        tooltip.add(class_2561.method_43469("welrolin.gui.tooltip.listing_id", l.id));
                        tooltip.add(class_2561.method_43469("welrolin.gui.tooltip.progress_sold", l.soldQuantity, l.quantity));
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
                        // Buy orders have only an item id, so their tooltip starts from a stack
                        // built from the registry rather than a full item tooltip.
                        class_1799 dummy = class_7923.field_41178.method_10223(class_2960.method_60654(o.itemId)).method_7854();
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
                        tooltip.add(class_2561.method_43469("welrolin.gui.tooltip.current_bid", a.currentBid, a.currencyGroup.toUpperCase()));
                        if (a.buyoutPrice > 0)
                            tooltip.add(class_2561.method_43469("welrolin.gui.tooltip.buyout_price", a.buyoutPrice, a.currencyGroup.toUpperCase()));
                        // The status line compares the highest bidder's UUID with the current
                        // player's.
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

        // Inbox tooltips exist only for item messages and currency messages; other rows show
        // nothing.
        if (currentTab == 3 && !inboxMessages.isEmpty() && mouseX >= ahX + 6 && mouseX <= rowRight) {
            int maxRows = 5;
            for (int rowIdx = 0; rowIdx < maxRows; rowIdx++) {
                int i = inboxScrollIndex + rowIdx;
                if (i >= inboxMessages.size()) break;
                int rowY = startY + rowIdx * 30;
                if (mouseY >= rowY && mouseY <= rowY + 28) {
                    AHDatabaseManager.InboxMessage m = inboxMessages.get(i);
                    // Unclaimed item messages also list their relist price, currency and duration
                    // when a relist price is set.
                    if (m.itemSnbt != null && !m.itemSnbt.isEmpty()) {
                        class_1799 stack = AHDatabaseManager.snbtToItem(m.itemSnbt);
                        List<class_2561> tooltip = new ArrayList<>(method_51454(stack));
                        if (m.isClaimed) {
                            tooltip.add(class_2561.method_43471("welrolin.gui.claimed"));
                        } else {
                            tooltip.add(class_2561.method_43471("welrolin.gui.click_to_claim"));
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

        // Server order tooltips cover players on tab 4 and admins on sub-tab 0.
        if (currentTab == 4 && (!isAdmin() || adminSubTab == 0) && !serverOrders.isEmpty()) {
            if (mouseX >= ahX + 6 && mouseX <= rowRight) {
                int contentY = this.field_2800 + 34;
                int maxRows = 5;
                for (int rowIdx = 0; rowIdx < maxRows; rowIdx++) {
                    int idx = adminScrollIndex + rowIdx;
                    if (idx >= serverOrders.size()) break;
                    int rowY = contentY + rowIdx * 28;
                    if (mouseY >= rowY && mouseY <= rowY + 26) {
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

        // Audit rows show the full, untruncated line as a tooltip.
        if (currentTab == 4 && isAdmin()) {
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

        // Nothing matched, so the superclass handles the tooltip.
        super.method_2380(guiGraphics, mouseX, mouseY);
    }

    /**
     * Handles clicks in priority order: category dropdown, open overlay (which consumes every
     * click), warehouse controls, column button, warehouse tabs, admin and main tabs, right-click
     * menus, the active tab's rows, admin panels, the search field, and finally the superclass for
     * slot handling.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        int ahX = field_2776 + warehouseWidth;

        // The dropdown geometry repeats renderOverlays so the drawn item and the clicked item
        // agree.
        if (categoryDropdownOpen && activeOverlay == 0 && (currentTab == 0 || currentTab == 1)) {
            int width = getCategoryDropdownWidth();
            int dropdownX = btnCategoryFilter != null ? btnCategoryFilter.method_46426() : (field_2776 + warehouseWidth + 112);
            // Clamp so the modal never extends past the right edge of the GUI
            if (dropdownX + width > field_2776 + field_2792 - 4) {
                // Same clamp as the drawing code: keep 4 pixels from the right edge but stay
                // inside the market panel.
                dropdownX = Math.max(field_2776 + warehouseWidth + 4, field_2776 + field_2792 - 4 - width);
            }
            int dropdownY = field_2800 + 30;
            int itemHeight = 12;
            int height = categories.size() * itemHeight + 4;

            if (mouseX >= dropdownX && mouseX <= dropdownX + width &&
                    mouseY >= dropdownY && mouseY <= dropdownY + height) {
                for (int i = 0; i < categories.size(); i++) {
                    int itemY = dropdownY + 2 + (i * itemHeight);
                    // Rows are 12 pixels from dropdownY + 2; a click at dropdownY + 20 selects
                    // item 1.
                    if (mouseY >= itemY && mouseY <= itemY + itemHeight) {
                        activeCategoryIndex = i;
                        String catName = categories.get(i);
                        // Uses the same translation key rule as the dropdown drawing and
                        // updateCategories.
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
                        // Relabelling changes the button width, so the search row is laid out
                        // again before new data is requested.
                        updateDynamicButtonLayouts();
                        requestDataSync();
                        categoryDropdownOpen = false;
                        return true;
                    }
                }
                // A click inside the dropdown but between items is consumed so it does not reach
                // the widgets underneath.
                return true;
            } else {
                int btnX = btnCategoryFilter != null ? btnCategoryFilter.method_46426() : dropdownX;
                int btnW = btnCategoryFilter != null ? btnCategoryFilter.method_25368() : 60;
                boolean clickedButton = mouseX >= btnX && mouseX <= btnX + btnW &&
                        mouseY >= field_2800 + 18 && mouseY <= field_2800 + 18 + 12;
                // A click on the filter button itself is left open here because the button's own
                // handler toggles the dropdown; closing it here first would make that toggle
                // reopen it.
                if (!clickedButton) {
                    categoryDropdownOpen = false;
                }
            }
        }

        // The default modal box origin, the same as in renderOverlays.
        if (activeOverlay != 0) {
            int x = field_2776 + field_2792 / 2 - 100;
            int y = field_2800 + field_2779 / 2 - 50;

            // While the currency list is open, any click is consumed and closes it; a click on an
            // entry also selects that currency.
            if (currencyDropdownOpen && (activeOverlay == 1 || activeOverlay == 4 || activeOverlay == 8 || activeOverlay == 12)) {
                // Positions mirror renderOverlays: the market form at y + 60, auction at y + 55,
                // and the wider buy order and server order boxes with their own origins.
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
                // The clicked text field takes focus and others lose it, so keys and characters go
                // to one field.
                if (priceInput.method_25402(mouseX, mouseY, button)) { priceInput.method_25365(true); return true; }
                priceInput.method_25365(false);
                if (mouseX >= x + 135 && mouseX <= x + 185 && mouseY >= y + 48 && mouseY <= y + 60) { currencyDropdownOpen = true; return true; }
                if (mouseX >= x + 15 && mouseX <= x + 95 && mouseY >= y + 82 && mouseY <= y + 96) {
                    cycleListingDuration();
                    return true;
                }
                // Anonymity, duration and auto-refill toggle in place on the open form; only the
                // next and cancel buttons change the overlay.
                if (mouseX >= x + 100 && mouseX <= x + 180 && mouseY >= y + 82 && mouseY <= y + 96) { listAnonymously = !listAnonymously; return true; }
                if (mouseX >= x + 15 && mouseX <= x + 180 && mouseY >= y + 98 && mouseY <= y + 112) { autoRefill = !autoRefill; return true; }
                // Next runs the price checks; on failure overlay 1 stays open.
                if (mouseX >= x + 15 && mouseX <= x + 95 && mouseY >= y + 116 && mouseY <= y + 128) { openConfirmListingOverlay(); return true; }
                if (mouseX >= x + 100 && mouseX <= x + 180 && mouseY >= y + 116 && mouseY <= y + 128) { cancelOverlay(); return true; }
            }
            else if (activeOverlay == 2) {
                if (mouseX >= x + 15 && mouseX <= x + 95 && mouseY >= y + 78 && mouseY <= y + 92) { confirmListing(); return true; }
                if (mouseX >= x + 105 && mouseX <= x + 185 && mouseY >= y + 78 && mouseY <= y + 92) { cancelOverlay(); return true; }
            }
            else if (activeOverlay == 3 || activeOverlay == 7) {
                // Overlays 3 and 7 share the quantity field and button positions; the left button
                // buys in 3 and fulfils in 7.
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
                // The currency button in the buy order box sits at x_buy + 182; its dropdown opens
                // at x_buy + 157.
                if (mouseX >= x_buy + 182 && mouseX <= x_buy + 217 && mouseY >= y_buy + 43 && mouseY <= y_buy + 55) { currencyDropdownOpen = true; return true; }
                if (mouseX >= x_buy + 15 && mouseX <= x_buy + 110 && mouseY >= y_buy + 75 && mouseY <= y_buy + 89) { openConfirmBuyOrderOverlay(); return true; }
                if (mouseX >= x_buy + 120 && mouseX <= x_buy + 215 && mouseY >= y_buy + 75 && mouseY <= y_buy + 89) { cancelOverlay(); return true; }
            }
            else if (activeOverlay == 5) {
                if (mouseX >= x + 15 && mouseX <= x + 95 && mouseY >= y + 78 && mouseY <= y + 92) { confirmBuyOrder(); return true; }
                if (mouseX >= x + 105 && mouseX <= x + 185 && mouseY >= y + 78 && mouseY <= y + 92) { cancelOverlay(); return true; }
            }
            else if (activeOverlay == 6) {
                // The chooser reuses selectedListingSlot from the right click that opened it.
                if (mouseX >= x + 10 && mouseX <= x + 95 && mouseY >= y + 68 && mouseY <= y + 82) { openListingSetupOverlay(selectedListingSlot); return true; }
                if (mouseX >= x + 105 && mouseX <= x + 190 && mouseY >= y + 68 && mouseY <= y + 82) { openBuyOrderSetupOverlay(selectedListingSlot); return true; }
                if (mouseX >= x + 10 && mouseX <= x + 95 && mouseY >= y + 86 && mouseY <= y + 100) { openAuctionSetupOverlay(selectedListingSlot); return true; }
                if (mouseX >= x + 105 && mouseX <= x + 190 && mouseY >= y + 86 && mouseY <= y + 100) { cancelOverlay(); return true; }
            }
            else if (activeOverlay == 8) {
                // Focusing the price also unfocuses the buyout so both fields never hold focus at
                // once.
                if (priceInput.method_25402(mouseX, mouseY, button)) { priceInput.method_25365(true); if (buyoutInput != null) buyoutInput.method_25365(false); return true; }
                priceInput.method_25365(false);
                // The buyout field takes clicks only when the config allows buyouts, the same
                // condition under which it is drawn.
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
                    // Set Price needs a positive number; otherwise the overlay stays open and the
                    // click is still consumed.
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
                // Flips the sell or buy choice for the new server order.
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
            // Every click is consumed while a modal is open, so nothing behind it reacts.
            return true;
        }

        int tabY = field_2800 - 14;
        int rowW = ahWidth - 20; int rowRight = ahX + 6 + rowW;
        // Card geometry again repeats renderTabContent for the hit-tests below.
        int cols = getEffectiveAhCols();
        int cardGap = 4;
        int cardW = (ahWidth - 20 - (cols - 1) * cardGap) / cols;

        // Warehouse resize mode controls
        if (warehouseResizeMode == 2) {
            // Hidden mode: clicking anywhere on the warehouse cycles the resize mode
            if (mouseX >= field_2776 && mouseX < field_2776 + warehouseWidth && mouseY >= field_2800 && mouseY <= field_2800 + field_2779) {
                // The hidden strip expands on a click anywhere inside it.
                cycleWarehouseResizeMode();
                return true;
            }
        } else {
            // Warehouse overlay buttons
            int resizeBtnX = field_2776 + warehouseWidth - 18;
            // The button row sits 4 pixels below the top edge, 11 pixels tall.
            int resizeBtnY = field_2800 + 4;
            if (mouseY >= resizeBtnY && mouseY <= resizeBtnY + 11) {
                if (mouseX >= resizeBtnX && mouseX <= resizeBtnX + 12) {
                    // ► resize mode button
                    cycleWarehouseResizeMode();
                    return true;
                }
                // Left arrow: 24 to 13 pixels left of the collapse button; right arrow: 12 to 1
                // pixels left, matching the 11-pixel buttons drawn.
                int visibleCols = getVisibleWarehouseCols();
                int totalCols = field_2797.columns;
                if (visibleCols > 0 && visibleCols < totalCols) {
                    // ◄ scroll left
                    if (mouseX >= resizeBtnX - 24 && mouseX <= resizeBtnX - 13) {
                        // Each step shifts one column and lays out again so the slots move; the
                        // click is consumed even at the limit.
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
        // The column button cycles the card column preference and saves it.
        if (mouseX >= colBtnX && mouseX <= colBtnX + 26 && mouseY >= colBtnY && mouseY <= colBtnY + 11) { cyclePreferredAhCols(); return true; }

        // Warehouse tab navigation (skipped in hidden mode)
        if (warehouseResizeMode != 2 && maxVisibleTabs > 0 && mouseY >= tabY && mouseY <= tabY + 14) {
            // Warehouse tab arrows change only the header scroll; tabs beyond the window remain
            // selectable after scrolling.
            if (mouseX >= field_2776 + 6 && mouseX <= field_2776 + 18) { if (tabScrollOffset > 0) { tabScrollOffset--; playClickSound(); } return true; }
            int rightArrowX = field_2776 + warehouseWidth - 18;
            if (mouseX >= rightArrowX && mouseX <= rightArrowX + 12) { if (tabScrollOffset + maxVisibleTabs < field_2797.unlockedTabs) { tabScrollOffset++; playClickSound(); } return true; }
            int tabStartX = field_2776 + 20;
            // Example: offset 1 with 3 unlocked and room for 3 gives 2 headers, for tabs 1 and 2.
            int visibleCount = Math.min(field_2797.unlockedTabs - tabScrollOffset, maxVisibleTabs);
            for (int i = 0; i < visibleCount; i++) {
                int tx = tabStartX + (i * 36);
                // Headers are 34 pixels wide on a 36-pixel pitch, so the 2-pixel gaps between them
                // are not clickable.
                if (mouseX >= tx && mouseX <= tx + 34) { int clickedTab = tabScrollOffset + i;
                    // The tab change is sent through ModPackets.sendChangeTab; the highlighted tab
                    // follows field_2797.activeTab rather than a local value.
                    ModPackets.sendChangeTab(clickedTab);
                    playClickSound(); return true; }
            }
        }

        // Admin tab above the main tabs
        class_2561 adminLabel = class_2561.method_43471("welrolin.gui.tab_admin");
        int adminTabW = Math.min(ahWidth - 16, Math.max(52, field_22793.method_27525(adminLabel) + 12));
        // The admin header is clickable for every player; tab 4 shows a reduced view for
        // non-admins.
        int adminTabX = tabX0 + 4; int adminTabY = field_2800 - 27;
        if (mouseX >= adminTabX && mouseX <= adminTabX + adminTabW && mouseY >= adminTabY && mouseY <= adminTabY + 13) { changeTab(4); return true; }

        // Main Tab Clicks
        if (mouseY >= tabY && mouseY <= tabY + 14) {
            // Each tab's click area spans its header width from updateTabSizes.
            if (mouseX >= tabX0 && mouseX <= tabX0 + tabWidth0) { changeTab(0); return true; }
            if (mouseX >= tabX1 && mouseX <= tabX1 + tabWidth1) { changeTab(1); return true; }
            if (mouseX >= tabX2 && mouseX <= tabX2 + tabWidth2) { changeTab(2); return true; }
            if (mouseX >= tabX3 && mouseX <= tabX3 + tabWidth3) { changeTab(3); return true; }
        }

        // Right-Click Context Menu or Admin Assignment Dialog
        if (button == 1 && field_2787 != null && field_2787.field_7874 < field_2797.totalWarehouseSlots + 36) {
            // A right click on an empty slot is consumed without opening anything.
            if (field_2787.method_7677().method_7960()) return true;
            // Admins on sub-tab 0 or 2 get the server order or category dialogs pre-filled with
            // the clicked item instead of the chooser.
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
                // A locked warehouse slot cannot be listed again, so the right click is consumed
                // and ignored.
                if (field_2797.clientLockedSlots.containsKey(key)) {
                    // Slot is locked — ignore right-click
                    return true;
                }
            }
            selectedListingSlot = field_2787;
            // Overlay 6 lets the player pick a market listing, buy order or auction for this slot.
            activeOverlay = 6; return true;
        }

        // List Clicks
        int startY = field_2800 + 36;

        // A left click selects the card; an admin right click additionally opens moderation with
        // the item name and seller.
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
                    if (button == 1 && isAdmin()) {
                        class_1799 st = l.getItemStack();
                        String itemName = st.method_7960() ? l.id : st.method_7964().getString();
                        openAdminModerateOverlay(l.id, itemName + " (" + l.sellerName + ")", l.priceEach);
                    }
                    return true;
                }
            }
        }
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
                    // Enablement is set at once so the buttons react on the same frame; the render
                    // pass will recompute the same rules.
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
                        long price = a.currentBid > 0 ? a.currentBid : a.startPrice;
                        openAdminModerateOverlay(a.id, itemName + " (" + a.sellerName + ")", price);
                    }
                    return true;
                }
            }
        }

        // Only the X column of tab 2 is clickable, from rowRight - 34 to rowRight - 4; the rest of
        // each row does nothing.
        if (currentTab == 2 && mouseX >= rowRight - 34 && mouseX <= rowRight - 4) {
            // The row arithmetic must match renderTabContent's idx and window so that the X
            // clicked cancels the entry drawn in that row.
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
                    // The hit band is rowY + 6 to rowY + 22, the cancel button's height.
                    if (mouseY >= rowY + 6 && mouseY <= rowY + 22) {
                        // Cancel only if no bids yet and still active
                        if (a.currentBid == 0 && a.getSecondsRemaining() > 0) {
                            cancelAuction(a.id);
                        }
                        return true;
                    }
                    visibleIdx++;
                }
                idx++;
            }
            // Bid rows have no button, but they still advance the counters to keep the row
            // sequence consistent.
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
                        // Claimed messages cannot be selected; a click on one falls through to the
                        // handlers below.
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
            // Admin sub-tab headers sit at field_2800 + 18 and reuse getAdminSubTabBounds.
            int subY = field_2800 + 18;
            // Admin sub-tab selection
            if (isAdmin()) {
                int[][] subBounds = getAdminSubTabBounds(ahX);
                if (mouseY >= subY && mouseY <= subY + 13) {
                    for (int s = 0; s < 4; s++) {
                        int sx = subBounds[s][0]; int subW = subBounds[s][1];
                        if (mouseX >= sx && mouseX <= sx + subW) {
                            // Switching sub-tab resets the shared scroll and re-syncs so logs and
                            // orders are fresh.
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

                    // Admin row: $ at rowRight - 42 to -24 opens moderation; X at -21 to -3
                    // removes. Clicking elsewhere left of rowRight - 44 opens the purchase or
                    // fulfil flow.
                    if (isAdmin()) {
                        // Check moderation buttons within each rendered row (5px to 21px offset)
                        if (mouseY >= rowY + 5 && mouseY <= rowY + 21) {
                            // Edit button click
                            if (mouseX >= rowRight - 42 && mouseX <= rowRight - 24) {
                                // Without a resolvable item the raw id is used as the label.
                                String itemName = so.stack.method_7960() ? so.itemId : so.stack.method_7964().getString();
                                openAdminModerateOverlay(so.id, itemName + " (" + so.type + ")", so.price); return true;
                            }
                            // Remove button click
                            if (mouseX >= rowRight - 21 && mouseX <= rowRight - 3) { AHPacketsClient.requestAdminRemoveServerOrder(so.id); playClickSound(); return true; }
                        }

                        // Open purchase/fulfill if not on buttons
                        if (mouseY >= rowY && mouseY <= rowY + 26 && mouseX >= ahX + 6 && mouseX < rowRight - 44) {
                            // Admins can also buy from or fulfil server orders by clicking the row
                            // outside its buttons.
                            openServerOrderPurchaseOrFulfill(so); return true;
                        }
                    } else {
                        // Players can click anywhere across the row to buy or fulfil.
                        if (mouseY >= rowY && mouseY <= rowY + 26 && mouseX >= ahX + 6 && mouseX <= rowRight) {
                            openServerOrderPurchaseOrFulfill(so); return true;
                        }
                    }
                }

                // Bottom bar buttons
                int btnY = field_2800 + field_2779 - 25;
                // The bottom bar widths are recomputed the same way as renderTabContent so the
                // click areas match.
                if (mouseY >= btnY && mouseY <= btnY + 16) {
                    class_2561 refreshLabel = class_2561.method_43471("welrolin.gui.admin_refresh");
                    if (isAdmin()) {
                        class_2561 addOrderLabel = class_2561.method_43471("welrolin.gui.admin_new_server_order");
                        int availBottomW = rowRight - (ahX + 8) - 6;
                        int addW = Math.max(100, field_22793.method_27525(addOrderLabel) + 12);
                        int refW = Math.max(70, field_22793.method_27525(refreshLabel) + 12);
                        if (addW + refW > availBottomW) {
                            int sumB = addW + refW;
                            addW = Math.max(70, (availBottomW * addW) / sumB);
                            refW = Math.max(50, availBottomW - addW);
                        }
                        // Opening without an item id falls back to the selected slot or the fixed
                        // default in openAdminCreateServerOrderOverlay.
                        if (mouseX >= ahX + 8 && mouseX <= ahX + 8 + addW) { openAdminCreateServerOrderOverlay(null); return true; }
                        if (mouseX >= rowRight - refW && mouseX <= rowRight) { requestDataSync(); playClickSound(); return true; }
                    } else {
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
                    // The button band is rowY + 5 to rowY + 21, the same as the drawn 16-pixel
                    // buttons.
                    if (mouseY >= rowY + 5 && mouseY <= rowY + 21) {
                        // The edit button opens overlay 11 with the row title as label; complete
                        // and cancel send at once without confirmation.
                        if (mouseX >= rowRight - 60 && mouseX <= rowRight - 42) { openAdminModerateOverlay(me.id, me.title, me.price); return true; }
                        if (mouseX >= rowRight - 40 && mouseX <= rowRight - 22) { sendAdminAction("MOD_COMPLETE", me.id, "", 0L); return true; }
                        if (mouseX >= rowRight - 20 && mouseX <= rowRight - 2) { sendAdminAction("MOD_CANCEL", me.id, "", 0L); return true; }
                    }
                }
                // Global refresh button
                int btnY = field_2800 + field_2779 - 25;
                class_2561 refreshLabel = class_2561.method_43471("welrolin.gui.admin_refresh");
                // The refresh width uses the same 66-to-110 clamp as the drawing code.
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
                            // The delete button applies only to custom categories, and the click
                            // must land inside its 20 by 14 box.
                            if (!isDefaultCategory(cat) && mouseX >= rowRight - 24 && mouseX <= rowRight - 4 && mouseY >= rowY + 3 && mouseY <= rowY + 17) {
                                sendAdminAction("CATEGORY_DELETE", cat, "", 0L);
                                // Deleting the selected category resets the selection to "Weapons"
                                // without waiting for the server's new list.
                                if (cat.equals(adminSelectedCategory)) adminSelectedCategory = "Weapons";
                                return true;
                            }
                            adminSelectedCategory = cat; playClickSound(); return true;
                        }
                    }
                }
                // Bottom button clicks
                int btnY = field_2800 + field_2779 - 25;
                // Add and assign share the bottom row with the same widths as the drawing code.
                if (mouseY >= btnY && mouseY <= btnY + 16) {
                    class_2561 addCatLabel = class_2561.method_43471("welrolin.gui.admin_new_category");
                    class_2561 assignLabel = class_2561.method_43471("welrolin.gui.admin_assign_item");
                    int availCatW = rowRight - (ahX + 8) - 6;
                    int addCatW = Math.max(96, field_22793.method_27525(addCatLabel) + 12);
                    int assignW = Math.max(96, field_22793.method_27525(assignLabel) + 12);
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
                    // Each utility button sends its command at once, without confirmation.
                    if (mouseX >= ux1 && mouseX <= ux1 + uw1) { sendAdminAction("UTIL_BACKUP", "", "", 0L); return true; }
                    if (mouseX >= ux2 && mouseX <= ux2 + uw2) { sendAdminAction("UTIL_FORCE_EXPIRE", "", "", 0L); return true; }
                    if (mouseX >= ux3 && mouseX <= ux3 + uw3) { sendAdminAction("UTIL_MAINTENANCE", "", "", 5L); return true; }
                }
            }
        }

        // The search field can take focus only on tabs 0 and 1, where it is visible.
        if (currentTab == 0 || currentTab == 1) {
            if (searchField.method_25402(mouseX, mouseY, button)) { searchField.method_25365(true); return true; }
        }
        // Any click that reaches here drops search focus before the superclass handles slots.
        searchField.method_25365(false);
        return super.method_25402(mouseX, mouseY, button);
    }

    /**
     * Steps the listing duration through 1, 4, 6, 12, 24, 72 and 168 hours; any other value
     * restarts at 1.
     */
    private void cycleListingDuration() {
        if (listingDurationHours == 1) listingDurationHours = 4;
        else if (listingDurationHours == 4) listingDurationHours = 6;
        else if (listingDurationHours == 6) listingDurationHours = 12;
        else if (listingDurationHours == 12) listingDurationHours = 24;
        else if (listingDurationHours == 24) listingDurationHours = 72;
        else if (listingDurationHours == 72) listingDurationHours = 168;
        else listingDurationHours = 1;
    }

    /**
     * Routes key presses: while an overlay is open they go only to its fields, and otherwise a
     * focused search field gets them before the superclass.
     */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (activeOverlay != 0) {
            // Key code 256 closes the overlay, as the existing comment labels it.
            if (keyCode == 256) { // Escape
                cancelOverlay();
                return true;
            }
            // In overlay 8 a focused buyout field gets keys first so editing it does not also edit
            // the start price.
            if (activeOverlay == 8 && ModConfig.get().allowAuctionBuyout && buyoutInput != null && buyoutInput.method_25370()) {
                if (buyoutInput.method_25404(keyCode, scanCode, modifiers)) return true;
            }
            // In overlays 1, 8, 10 and 11 the price field receives keys whether or not it has
            // focus.
            if ((activeOverlay == 1 || activeOverlay == 8 || activeOverlay == 10 || activeOverlay == 11) && priceInput.method_25404(keyCode, scanCode, modifiers)) {
                return true;
            }
            // In overlay 12 the price field takes keys only while focused, since the item id field
            // shares the form.
            if (activeOverlay == 12 && priceInput.method_25370()) {
                if (priceInput.method_25404(keyCode, scanCode, modifiers)) {
                    return true;
                }
            }
            if ((activeOverlay == 3 || activeOverlay == 7) && purchaseQtyField.method_25404(keyCode, scanCode, modifiers)) {
                return true;
            }
            // The three text fields are tried in order until one takes the key; one that ignores
            // it because it has no focus passes to the next.
            if ((activeOverlay == 4 || activeOverlay == 12 || activeOverlay == 13 || activeOverlay == 14) && (buyOrderItemField.method_25404(keyCode, scanCode, modifiers) || buyOrderQtyField.method_25404(keyCode, scanCode, modifiers) || buyOrderPriceField.method_25404(keyCode, scanCode, modifiers))) {
                return true;
            }
            // While a modal is open, unhandled keys return false without reaching the superclass
            // handler.
            return false;
        }

        if ((currentTab == 0 || currentTab == 1) && searchField.method_25370()) {
            // Key 256 only drops search focus here instead of reaching the superclass.
            if (keyCode == 256) {
                searchField.method_25365(false);
                return true;
            }
            // Every key the search field accepts, including deletions, re-runs the server query.
            if (searchField.method_25404(keyCode, scanCode, modifiers)) {
                requestDataSync(); // trigger fresh server search
                return true;
            }
            // With the search field focused, unused keys are not passed to the superclass.
            return false;
        }

        return super.method_25404(keyCode, scanCode, modifiers);
    }

    /**
     * Filters typed characters: numeric fields accept digits only, the item id or category name
     * field accepts anything, and search typing re-queries.
     */
    @Override
    public boolean method_25400(char codePoint, int modifiers) {
        // A focused buyout field in overlay 8 takes digits and swallows every other character.
        if (activeOverlay == 8 && ModConfig.get().allowAuctionBuyout && buyoutInput != null && buyoutInput.method_25370()) {
            if (Character.isDigit(codePoint)) {
                return buyoutInput.method_25400(codePoint, modifiers);
            }
            return false;
        }
        // These overlays send digits to the price field even when it has no focus; other
        // characters are dropped.
        if (activeOverlay == 1 || activeOverlay == 8 || activeOverlay == 10 || activeOverlay == 11) {
            if (Character.isDigit(codePoint)) {
                return priceInput.method_25400(codePoint, modifiers);
            }
            return false;
        }
        // Overlay 12 sends digits to the price field only when it has focus; otherwise the item id
        // branch below handles the character.
        if (activeOverlay == 12 && priceInput.method_25370()) {
            if (Character.isDigit(codePoint)) {
                return priceInput.method_25400(codePoint, modifiers);
            }
            return false;
        }
        // Overlays 3 and 7 accept digits for the quantity only while that field has focus.
        if (activeOverlay == 3 || activeOverlay == 7) {
            if (purchaseQtyField.method_25370() && Character.isDigit(codePoint)) {
                return purchaseQtyField.method_25400(codePoint, modifiers);
            }
            return false;
        }
        if ((activeOverlay == 4 || activeOverlay == 12 || activeOverlay == 13 || activeOverlay == 14)) {
            // The item id field takes any character. It is checked before the digit-only fields,
            // so it wins when it has focus.
            if (buyOrderItemField.method_25370()) {
                return buyOrderItemField.method_25400(codePoint, modifiers);
            } else if (buyOrderQtyField.method_25370() && Character.isDigit(codePoint)) {
                return buyOrderQtyField.method_25400(codePoint, modifiers);
            } else if (buyOrderPriceField.method_25370() && Character.isDigit(codePoint)) {
                return buyOrderPriceField.method_25400(codePoint, modifiers);
            }
            return false;
        }
        // Each character accepted by the search field triggers a new server query.
        if ((currentTab == 0 || currentTab == 1) && searchField.method_25370() && searchField.method_25400(codePoint, modifiers)) {
            requestDataSync();
            return true;
        }
        return super.method_25400(codePoint, modifiers);
    }

    /**
     * Draws a raised panel in the active theme: background fill, a 1-pixel border, highlight on
     * the top and left inner edges, and shadow on the bottom and right.
     */
    private void drawMinecraftPanel(class_332 graphics, int x, int y, int w, int h) {
        WarehouseTheme theme = WarehouseTheme.activeTheme;
        graphics.method_25294(x, y, x + w, y + h, theme.panelBg);
        drawOutline(graphics, x, y, w, h, theme.panelBorder);
        graphics.method_25294(x + 1, y + 1, x + w - 1, y + 2, theme.panelHighlight);
        graphics.method_25294(x + 1, y + 1, x + 2, y + h - 1, theme.panelHighlight);
        graphics.method_25294(x + 1, y + h - 2, x + w - 1, y + h - 1, theme.panelShadow);
        graphics.method_25294(x + w - 2, y + 1, x + w - 1, y + h - 1, theme.panelShadow);
    }

    /**
     * Draws an 18 by 18 slot frame with the bevel reversed from the panel (shadow top-left,
     * highlight bottom-right), so it looks sunken.
     */
    private void drawMinecraftSlot(class_332 graphics, int x, int y) {
        WarehouseTheme theme = WarehouseTheme.activeTheme;
        graphics.method_25294(x, y, x + 18, y + 18, theme.slotBg);
        graphics.method_25294(x, y, x + 18, y + 1, theme.slotShadow);
        graphics.method_25294(x, y + 1, x + 1, y + 18, theme.slotShadow);
        graphics.method_25294(x, y + 17, x + 18, y + 18, theme.slotHighlight);
        graphics.method_25294(x + 17, y, x + 18, y + 18, theme.slotHighlight);
    }

    /**
     * Draws a button box; the enabled state uses the raised panel bevel and the disabled state
     * reverses it and uses the disabled background.
     */
    private void drawMinecraftButton(class_332 graphics, int x, int y, int w, int h, boolean enabled) {
        WarehouseTheme theme = WarehouseTheme.activeTheme;
        graphics.method_25294(x, y, x + w, y + h, enabled ? theme.buttonBg : theme.buttonDisabledBg);
        drawOutline(graphics, x, y, w, h, theme.panelBorder);
        if (enabled) {
            graphics.method_25294(x + 1, y + 1, x + w - 1, y + 2, theme.panelHighlight);
            graphics.method_25294(x + 1, y + 1, x + 2, y + h - 1, theme.panelHighlight);
            graphics.method_25294(x + 1, y + h - 2, x + w - 1, y + h - 1, theme.panelShadow);
            graphics.method_25294(x + w - 2, y + 1, x + w - 1, y + h - 1, theme.panelShadow);
        } else {
            graphics.method_25294(x + 1, y + 1, x + w - 1, y + 2, theme.panelShadow);
            graphics.method_25294(x + 1, y + 1, x + 2, y + h - 1, theme.panelShadow);
            graphics.method_25294(x + 1, y + h - 2, x + w - 1, y + h - 1, theme.panelHighlight);
            graphics.method_25294(x + w - 2, y + 1, x + w - 1, y + h - 1, theme.panelHighlight);
        }
    }

    /**
     * Draws a tab header. Active tabs are full height and extend 2 pixels past their bottom in
     * panel colour, covering the panel's top border so the tab looks joined to it. Inactive tabs
     * start 2 pixels lower with a sunken bevel.
     */
    private void drawMinecraftTab(class_332 graphics, int x, int y, int w, int h, boolean active) {
        WarehouseTheme theme = WarehouseTheme.activeTheme;
        if (active) {
            graphics.method_25294(x, y, x + w, y + h, theme.panelBg);
            drawOutline(graphics, x, y, w, h, theme.panelBorder);
            graphics.method_25294(x + 1, y + 1, x + w - 1, y + 2, theme.panelHighlight);
            graphics.method_25294(x + 1, y + 1, x + 2, y + h - 1, theme.panelHighlight);
            graphics.method_25294(x + w - 2, y + 1, x + w - 1, y + h - 1, theme.panelShadow);
            // This strip spans y + h - 1 to y + h + 1, overdrawing the border of the panel
            // underneath.
            graphics.method_25294(x + 1, y + h - 1, x + w - 1, y + h + 1, theme.panelBg);
        } else {
            graphics.method_25294(x, y + 2, x + w, y + h, theme.buttonDisabledBg);
            drawOutline(graphics, x, y + 2, w, h - 2, theme.panelBorder);
            graphics.method_25294(x + 1, y + 3, x + w - 1, y + 4, theme.slotShadow);
            graphics.method_25294(x + 1, y + 3, x + 2, y + h - 1, theme.slotShadow);
            graphics.method_25294(x + 1, y + h - 2, x + w - 1, y + h - 1, theme.panelHighlight);
            graphics.method_25294(x + w - 2, y + 3, x + w - 1, y + h - 1, theme.panelHighlight);
        }
    }

    /**
     * Draws a 1-pixel rectangle outline. The side strips skip the corner pixels that the top and
     * bottom strips already cover.
     */
    private void drawOutline(class_332 graphics, int x, int y, int w, int h, int color) {
        graphics.method_25294(x, y, x + w, y + 1, color);
        graphics.method_25294(x, y + h - 1, x + w, y + h, color);
        graphics.method_25294(x, y + 1, x + 1, y + h - 1, color);
        graphics.method_25294(x + w - 1, y + 1, x + w, y + h - 1, color);
    }

    // Ping-pong horizontal scrolling marquee for text wider than its button
    private void drawScrollingButtonString(class_332 guiGraphics, class_2561 text, int btnX, int btnY, int btnW, int textY, int color) {
        // Resolves the text to a plain string and draws it like any other label.
        drawScrollingButtonString(guiGraphics, text.getString(), btnX, btnY, btnW, textY, color);
    }

    /**
     * Draws text centred in a button, or, when it is wider than the button minus 3 pixels on each
     * side, slides it back and forth inside a clipped box.
     */
    private void drawScrollingButtonString(class_332 guiGraphics, String text, int btnX, int btnY, int btnW, int textY, int color) {
        int minX = btnX + 3;
        int maxX = btnX + btnW - 3;
        int availW = maxX - minX;
        int textW = field_22793.method_1727(text);

        // Scrolling starts only when at least 4 pixels of usable width exist; narrower buttons
        // centre the text and let it overflow.
        if (textW > availW && availW > 4) {
            int overflow = textW - availW;
            double seconds = class_156.method_658() / 1000.0;
            // The period grows with the hidden part: 20 hidden pixels give 10 seconds per cycle,
            // and anything up to 6 pixels uses the 3-second minimum.
            double period = Math.max(overflow * 0.5, 3.0);
            // Symmetric ping-pong oscillation scroller from 0 -> overflow -> 0
            double wave = (Math.sin((Math.PI / 2.0) * Math.cos((2.0 * Math.PI * seconds) / period)) / 2.0) + 0.5;
            // sin(π/2 · cos(2πt/period)) runs between -1 and 1, so the shifted wave spans 0 to 1.
            // It eases at both ends, and the offset moves between 0 and the full overflow.
            int offset = (int) Math.round(wave * overflow);

            // Scissor clipping box
            guiGraphics.method_44379(minX, btnY + 1, maxX, textY + 11);
            // Drawn from minX minus the offset, so at offset 0 the start of the text shows and at
            // the full overflow its end shows.
            guiGraphics.method_51433(field_22793, text, minX - offset, textY, color, true);
            // Closes the clip opened by method_44379; the two calls must stay paired.
            guiGraphics.method_44380(); // Disable Scissors
        } else {
            guiGraphics.method_25300(field_22793, text, btnX + btnW / 2, textY, color);
        }
    }

    /**
     * Formats a duration as the two largest units. 90,061,000 ms gives "1d 1h", 3,700,000 ms gives
     * "1h 1m", and 59,000 ms gives "59s"; 0 or less gives "Expired".
     */
    private String formatRemainingTime(long ms) {
        if (ms <= 0) return "Expired";
        long secs = ms / 1000;
        long mins = secs / 60;
        long hours = mins / 60;
        long days = hours / 24;
        if (days > 0) {
            return days + "d " + (hours % 24) + "h";
        } else if (hours > 0) {
            return hours + "h " + (mins % 60) + "m";
        } else if (mins > 0) {
            return mins + "m";
        } else {
            return secs + "s";
        }
    }

    /**
     * Time since creation, clamped at zero and passed through formatRemainingTime with " ago"
     * added; 2 h 5 min elapsed reads "2h 5m ago".
     */
    private String formatOrderAge(long createdAtMs) {
        long elapsed = Math.max(0L, System.currentTimeMillis() - createdAtMs);
        return formatRemainingTime(elapsed) + " ago";
    }

    /**
     * Formats an expiry as month-day hours:minutes in the default time zone, followed by "(Ended)"
     * or the time left, e.g. "(in 3h 12m)".
     */
    private String formatFinishDate(long expiresAtMs) {
        long remaining = expiresAtMs - System.currentTimeMillis();
        String dateStr = new SimpleDateFormat("MM-dd HH:mm").format(new Date(expiresAtMs));
        if (remaining <= 0) {
            return dateStr + " (Ended)";
        } else {
            return dateStr + " (in " + formatRemainingTime(remaining) + ")";
        }
    }

    /**
     * Draws the warehouse, inventory and market titles. Coordinates here are relative (e.g. 8, 6)
     * rather than offset by field_2776 as in the other drawing methods.
     */
    @Override
    protected void method_2388(@NotNull class_332 guiGraphics, int mouseX, int mouseY) {
        if (warehouseResizeMode != 2) {
            String whTitle = class_2561.method_43471("welrolin.gui.warehouse_storage").getString();
            // With column scroll arrows present the title leaves 52 pixels of room instead of 28,
            // at least 30 wide.
            int maxWhTitleW = getVisibleWarehouseCols() < field_2797.columns ? Math.max(30, warehouseWidth - 52) : Math.max(40, warehouseWidth - 28);
            guiGraphics.method_51433(field_22793, field_22793.method_27523(whTitle, maxWhTitleW), 8, 6, WarehouseTheme.activeTheme.textColor, false);
            // The inventory label sits 4 pixels below the last warehouse row: 18 + rows × 18 + 4.
            guiGraphics.method_51439(field_22793, class_2561.method_43471("welrolin.gui.inventory"), 8, 18 + (field_2797.rows * 18) + 4, WarehouseTheme.activeTheme.textColor, false);
        }

        String ahTitle = class_2561.method_43471("welrolin.gui.title").getString();
        // The market title starts 8 pixels into the market panel and leaves 46 pixels for the
        // column button on the right.
        guiGraphics.method_51433(field_22793, field_22793.method_27523(ahTitle, Math.max(40, ahWidth - 46)), warehouseWidth + 8, 6, WarehouseTheme.activeTheme.textColor, false);
    }

    /**
     * Mouse wheel handling: over a narrowed warehouse it shifts columns; otherwise it scrolls the
     * active tab's list. Every scroll is consumed when no overlay is open; with an overlay open it
     * goes to the superclass.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (activeOverlay == 0) {
            // Scroll the left warehouse panel horizontally (vertical wheel maps to column offset)
            // when it is in cramped layout and the cursor hovers over it.
            int visibleCols = getVisibleWarehouseCols();
            int totalCols = field_2797.columns;
            // Only when some columns are hidden and the cursor is over the warehouse. Scrolling up
            // moves one column left and scrolling down one column right, each followed by a new
            // layout pass.
            if (visibleCols > 0 && visibleCols < totalCols
                    && mouseX >= field_2776 && mouseX < field_2776 + warehouseWidth
                    && mouseY >= field_2800 && mouseY <= field_2800 + field_2779) {
                if (verticalAmount > 0) {
                    if (warehouseColOffset > 0) {
                        warehouseColOffset--;
                        applyWarehouseLayout();
                    }
                } else if (verticalAmount < 0) {
                    if (warehouseColOffset + visibleCols < totalCols) {
                        warehouseColOffset++;
                        applyWarehouseLayout();
                    }
                }
                return true;
            }
            if (currentTab == 0 || currentTab == 1) {
                int totalItems = currentTab == 0 ? browseListings.size() : activeAuctionsList.size();
                int visibleRows = 4;
                int cols = getEffectiveAhCols();
                // Same rounding as renderTabContent: 15 items in 3 columns make 5 rows, so the
                // scroll stops at 1.
                int maxScroll = Math.max(0, ((totalItems + cols - 1) / cols) - visibleRows);
                if (verticalAmount > 0) {
                    if (browseScrollIndex > 0) browseScrollIndex--;
                } else if (verticalAmount < 0) {
                    if (browseScrollIndex < maxScroll) browseScrollIndex++;
                }
                return true;
            } else if (currentTab == 2) {
                // Tab 2 scrolls one entry per step across all four lists, up to the count minus 5.
                int totalItems = myListings.size() + myBuyOrders.size() + myAuctions.size() + myBids.size();
                int maxScroll = Math.max(0, totalItems - 5);
                if (verticalAmount > 0) {
                    if (myListingsScrollIndex > 0) myListingsScrollIndex--;
                } else if (verticalAmount < 0) {
                    if (myListingsScrollIndex < maxScroll) myListingsScrollIndex++;
                }
                return true;
            } else if (currentTab == 3) {
                int totalItems = inboxMessages.size();
                int maxScroll = Math.max(0, totalItems - 5);
                if (verticalAmount > 0) {
                    if (inboxScrollIndex > 0) inboxScrollIndex--;
                } else if (verticalAmount < 0) {
                    if (inboxScrollIndex < maxScroll) inboxScrollIndex++;
                }
                return true;
            } else if (currentTab == 4) {
                int totalItems;
                int visibleRows = 5;
                // Visible rows match the admin rendering: 5 for server orders and moderation, 6
                // for categories, 7 for logs.
                if (isAdmin() && adminSubTab != 0) {
                    if (adminSubTab == 1) {
                        totalItems = getAdminModEntries().size();
                    } else if (adminSubTab == 2) {
                        totalItems = getAdminCategoriesList().size();
                        visibleRows = 6;
                    } else {
                        totalItems = adminAuditLogs.size();
                        visibleRows = 7;
                    }
                } else {
                    totalItems = serverOrders.size();
                }
                // Limits follow the list of the current sub-tab, so switching sub-tab may leave
                // the index above the new limit until the draw clamps it.
                int maxScroll = Math.max(0, totalItems - visibleRows);
                if (verticalAmount > 0) {
                    if (adminScrollIndex > 0) adminScrollIndex--;
                } else if (verticalAmount < 0) {
                    if (adminScrollIndex < maxScroll) adminScrollIndex++;
                }
                return true;
            }
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    /**
     * Draws the balance side tab left of the screen: one 26-pixel row per currency group, with
     * icon, upper-case name and abbreviated total.
     */
    private void renderSideCurrencyTab(class_332 guiGraphics, int mouseX, int mouseY) {
        int x = this.field_2776;
        int y = this.field_2800;
        
        Map<String, ClientCurrencyCache.Entry> balances = ClientCurrencyCache.getBalances();
        // With no balances known, nothing is drawn and method_2380 likewise skips the balance
        // tooltip.
        if (balances.isEmpty()) {
            return; // Do not show empty tab
        }

        int tabWidth = 75;
        int rowHeight = 26;
        // Height is 8 plus 26 per group, e.g. 60 for two groups.
        int tabHeight = 8 + balances.size() * rowHeight;

        // Place the tab flush against the left edge of the screen panel
        int tabX = x - tabWidth;
        // Starts 16 pixels below the top of the screen, the same origin method_2380 uses for
        // hover.
        int tabY = y + 16;

        // Drawn before the joining strip so that strip covers the panel's right border.
        drawMinecraftPanel(guiGraphics, tabX, tabY, tabWidth, tabHeight);
        
        // Connection bridge to merge background panels: draw matching bg color overlapping left border
        guiGraphics.method_25294(x - 1, tabY + 1, x, tabY + tabHeight - 1, -3750202); // From bg color

        int idx = 0;
        for (Map.Entry<String, ClientCurrencyCache.Entry> entry : balances.entrySet()) {
            String groupName = entry.getKey();
            ClientCurrencyCache.Entry bal = entry.getValue();

            // A group without an icon leaves a gap rather than shifting later rows, since idx
            // still advances, so the tooltip hit-test stays aligned.
            if (bal.iconItem == null || bal.iconItem.isEmpty()) {
                idx++;
                continue;
            }

            // The icon id is resolved through the registry; a missing item also leaves a blank
            // row.
            class_1792 item = class_7923.field_41178.method_10223(class_2960.method_60654(bal.iconItem));
            if (item == null || item == class_1802.field_8162) {
                idx++;
                continue;
            }
            class_1799 iconStack = new class_1799(item);

            int iy = tabY + 4 + idx * rowHeight;
            
            // Draw the currency icon
            guiGraphics.method_51445(iconStack, tabX + 4, iy + 4);

            // Draw group name in gray
            guiGraphics.method_51433(this.field_22793, "§7" + groupName.toUpperCase(), tabX + 24, iy + 3, WarehouseTheme.activeTheme.textColor, false);

            // Draw formatted balance below the name
            String balText = formatBalance(bal.total());
            // The total is abbreviated here; the tooltip shows the full, grouped numbers.
            guiGraphics.method_51433(this.field_22793, balText, tabX + 24, iy + 13, WarehouseTheme.activeTheme.textColor, false);

            idx++;
        }
    }

    /**
     * Formats a currency balance into abbreviations (k, M, B).
     *
     * @param amount raw integer balance
     * @return abbreviated string (e.g. "1.5M", "240.0k", "15")
     */
    private String formatBalance(long amount) {
        // Thresholds use greater-or-equal, so 1,000 shows "1.0k" and 1,500,000 shows "1.5M".
        // Rounding to one decimal can push a value up, e.g. 999,999 shows "1000.0k"; zero and
        // negative amounts are printed as is.
        if (amount >= 1_000_000_000) {
            return String.format("%.1fB", amount / 1_000_000_000.0);
        } else if (amount >= 1_000_000) {
            return String.format("%.1fM", amount / 1_000_000.0);
        } else if (amount >= 1_000) {
            return String.format("%.1fk", amount / 1_000.0);
        }
        return String.valueOf(amount);
    }

    /**
     * Returns the full balance with the default locale's grouping separators.
     *
     * @param amount raw integer balance
     * @return formatted string (e.g. "1,500,000")
     */
    private String formatFullBalance(long amount) {
        // Uses NumberFormat.getInstance(), so the grouping separators follow the default locale,
        // e.g. 1500000 becomes "1,500,000" in an English locale.
        return NumberFormat.getInstance().format(amount);
    }
}
