package com.welrolin.client;

import com.welrolin.db.AHDatabaseManager;
import com.welrolin.inventory.AuctionHouseMenu;
import com.rpgwarehouse.storage.config.ModConfig;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_1735;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_465;

import org.jetbrains.annotations.NotNull;

/**
 * Screen with the warehouse panel on the left and the auction house panel to its right. Right-side
 * tab indices are 0 Browse, 1 Auctions, 2 My Listings, 3 Inbox and 4 Admin.
 */
public class AuctionHouseScreen extends class_465<AuctionHouseMenu> {

    /**
     * Holds the menu's slots only while one render call runs with an overlay open. It is empty
     * between frames.
     */
    private final List<class_1735> tempSlots = new ArrayList<>();

    // General Screen and Tab trackers
    private int currentTab = 0;
    
    // Search & Filter widgets
    private class_342 searchField;
    private class_4185 btnCategoryFilter;
    private class_4185 btnSortCycle;
    
    // Buy/Bid interaction buttons
    private class_4185 btnBuyNow;
    private class_4185 btnPlaceBid;
    private class_4185 btnBuyoutAuction;
    private class_4185 btnClaimInbox;
    private class_4185 btnClaimAllInbox;
    private class_4185 btnClearClaimedInbox;
    private class_4185 btnRelistInbox;

    // Overlay trackers
    private int activeOverlay = 0; 
    
    // State of active selection
    private AHDatabaseManager.Listing selectedListing;
    private AHDatabaseManager.InboxMessage selectedInboxMessage;
    private List<AHDatabaseManager.Listing> browseListings = new ArrayList<>();
    private List<AHDatabaseManager.InboxMessage> inboxMessages = new ArrayList<>();

    private List<AHDatabaseManager.AuctionListing> activeAuctionsList = new ArrayList<>();
    private AHDatabaseManager.AuctionListing selectedAuction;

    private int tabScrollOffset = 0;
    private int maxVisibleTabs;

    // Resize layout dimensions
    private int warehouseWidth;
    private int ahWidth = 240;
    private int warehouseResizeMode = 0; // 2 = collapsed

    // Warehouse column viewport pagination
    private int warehouseColOffset = 0;   // 0-based index of the first displayed warehouse column
    private int preferredAhCols = 0;      // 0 = auto

    // AH Tabs
    private int tabWidth0, tabWidth1, tabWidth2, tabWidth3;
    private int tabX0, tabX1, tabX2, tabX3;

    // Scroll index for browse and inbox
    private int browseScrollIndex = 0;
    private int inboxScrollIndex = 0;

    private boolean categoryDropdownOpen = false;

    private void cancelListing(String listingId) {
        AHPacketsClient.requestCancelListing(listingId);
    }

    private void cancelBuyOrder(String orderId) {
        AHPacketsClient.requestCancelBuyOrder(orderId);
    }

    private void claimInboxMessage() {
        // Does nothing when no inbox row is selected.
        if (selectedInboxMessage == null) return;
        AHPacketsClient.requestClaimInbox(selectedInboxMessage.id);
    }

    @Override
    public void method_25394(@NotNull class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Slots are taken out of the menu for the base render so they are not drawn under an open
        // overlay. They must be put back before this method returns, or later clicks cannot find
        // them.
        if (activeOverlay != 0) {
            tempSlots.addAll(this.field_2797.field_7761);
            this.field_2797.field_7761.clear();
        }

        this.method_25420(guiGraphics, mouseX, mouseY, partialTick);

        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);

        if (activeOverlay != 0) {
            this.field_2797.field_7761.addAll(tempSlots);
            // The buffer is cleared so the next frame does not add the same slots twice.
            tempSlots.clear();
        }

        // Draw selection highlights BEFORE buttons and overlays, but AFTER slots
        int ahX = this.field_2776 + warehouseWidth;
        int cols = getEffectiveAhCols();
        int cardGap = 4;
        // Card width is the panel width minus 20px padding and the gaps, split evenly. With
        // ahWidth 240 and 3 columns, (240 - 20 - 8) / 3 = 70.
        int cardW = (ahWidth - 20 - (cols - 1) * cardGap) / cols;
        int k;

        if (currentTab == 0 && selectedListing != null) {
            int idx = browseListings.indexOf(selectedListing);
            if (idx >= 0) {
                // browseScrollIndex counts rows, and 4 rows are visible. With 3 columns and scroll
                // 2, cards 6 to 17 are visible.
                int visibleStart = browseScrollIndex * cols;
                int visibleEnd = visibleStart + 4 * cols;
                if (idx >= visibleStart && idx < visibleEnd) {
                    k = idx - visibleStart;
                    int row = k / cols;
                    int col = k % cols;
                    int cardX = ahX + 6 + col * (cardW + cardGap);
                    // The row pitch of 38 leaves a 2px gap under each 36px card.
                    int cardY = this.field_2800 + 36 + row * 38;
                    guiGraphics.method_25294(cardX, cardY, cardX + cardW, cardY + 36, 0x30FFFFFF);
                }
            }
        }

        if (currentTab == 1 && selectedAuction != null) {
            int idx = activeAuctionsList.indexOf(selectedAuction);
            if (idx >= 0) {
                // The Auctions tab shares browseScrollIndex with the Browse tab.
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

        if (currentTab == 3 && selectedInboxMessage != null) {
            int idx = inboxMessages.indexOf(selectedInboxMessage);
            // If the selected message is no longer in the list, indexOf gives -1 and relIdx is
            // negative, so nothing is drawn as long as the scroll index is not negative.
            int relIdx = idx - inboxScrollIndex;
            // The inbox shows 5 rows at a 30px pitch, each 28px tall.
            if (relIdx >= 0 && relIdx < 5) {
                int rowY = this.field_2800 + 36 + relIdx * 30;
                guiGraphics.method_25294(ahX + 6, rowY, ahX + ahWidth - 12, rowY + 28, 0x30FFFFFF);
            }
        }

        // Drawn after the highlights so it appears above them.
        this.method_2380(guiGraphics, mouseX, mouseY);

        // Set visibility of components
        searchField.method_1862((currentTab == 0 || currentTab == 1) && activeOverlay == 0);
        btnCategoryFilter.field_22764 = (currentTab == 0 || currentTab == 1) && activeOverlay == 0;
        btnSortCycle.field_22764 = (currentTab == 0 || currentTab == 1) && activeOverlay == 0;
        
        btnBuyNow.field_22764 = (currentTab == 0) && activeOverlay == 0;
        btnPlaceBid.field_22764 = (currentTab == 1) && activeOverlay == 0;
        // Buyout also needs the server config flag. Without it the button stays hidden even on the
        // Auctions tab.
        btnBuyoutAuction.field_22764 = (currentTab == 1) && activeOverlay == 0 && ModConfig.get().allowAuctionBuyout;
        if (btnBuyNow.field_22764) {
            if (selectedListing != null) {
                if (selectedListing.isBuyOrder) {
                    btnBuyNow.method_25355(class_2561.method_43471("welrolin.gui.fulfill_order"));
                    // Fulfilling a buy order is possible only when a matching item stack is found
                    // in a slot.
                    btnBuyNow.field_22763 = findMatchingItemSlot(selectedListing.getItemStack()) != null;
                } else {
                    btnBuyNow.method_25355(class_2561.method_43471("welrolin.gui.buy_now"));
                    btnBuyNow.field_22763 = true;
                }
            } else {
                btnBuyNow.method_25355(class_2561.method_43471("welrolin.gui.buy_now"));
                btnBuyNow.field_22763 = false;
            }
            // The label can change between buy and fulfill every frame, so the button sizes are
            // worked out again.
            updateDynamicButtonLayouts(); // Recalculate button sizing
        }

        if (btnPlaceBid.field_22764) {
            // Bidding requires a selected auction that has not expired and is not the player's
            // own.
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
        
        // All four inbox buttons share one visibility rule, so this single check gates every
        // enable state computed below.
        if (btnClaimAllInbox.field_22764) {
            boolean hasUnclaimed = false;
            boolean hasClaimed = false;
            for (AHDatabaseManager.InboxMessage m : inboxMessages) {
                if (!m.isClaimed) hasUnclaimed = true;
                else hasClaimed = true;
            }
            btnClaimAllInbox.field_22763 = hasUnclaimed;
            btnClearClaimedInbox.field_22763 = hasClaimed;
            // Relisting needs an unclaimed message, a positive relist price and a non-empty item
            // SNBT.
            btnRelistInbox.field_22763 = (selectedInboxMessage != null && !selectedInboxMessage.isClaimed && selectedInboxMessage.relistPrice > 0 && selectedInboxMessage.itemSnbt != null && !selectedInboxMessage.itemSnbt.isEmpty());
        }

        // Overlays and the category dropdown are drawn last so they cover slots, highlights and
        // buttons.
        if (activeOverlay != 0 || categoryDropdownOpen) {
            renderOverlays(guiGraphics, mouseX, mouseY, partialTick);
        }
    }

    @Override
    protected void method_2389(@NotNull class_332 guiGraphics, float partialTick, int mouseX, int mouseY) {
        int x = this.field_2776;
        int y = this.field_2800;

        // 1. Draw Warehouse Area
        drawMinecraftPanel(guiGraphics, x, y, warehouseWidth, this.field_2779);

        // Draw warehouse menu slots
        for (class_1735 slot : this.field_2797.field_7761) {
            // Backgrounds are drawn for warehouse slots plus the 36 player inventory slots. The -1
            // offset places the frame one pixel outside the 16px item area.
            if (slot.method_7682() && slot.field_7874 < this.field_2797.totalWarehouseSlots + 36) {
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
            // The collapsed toggle is drawn at the top and its chevron is repeated halfway down
            // the panel.
            drawMinecraftButton(guiGraphics, x + 3, y + 4, 12, 14, true);
            guiGraphics.method_25300(this.field_22793, "»", x + 9, y + 7, 0xFFFFD700);
            guiGraphics.method_25300(this.field_22793, "»", x + 9, y + (this.field_2779 / 2) - 4, 0xBBBBBB);
        } else {
            int resizeBtnX = x + warehouseWidth - 18;
            int resizeBtnY = y + 4;
            drawMinecraftButton(guiGraphics, resizeBtnX, resizeBtnY, 12, 11, true);
            guiGraphics.method_25300(this.field_22793, "«", resizeBtnX + 6, resizeBtnY + 1, 0xFFFFD700);

            // Warehouse column viewport scroll buttons: <  >
            int visibleCols = getVisibleWarehouseCols();
            int totalCols = this.field_2797.columns;
            // Column arrows appear only when some warehouse columns do not fit. A count of 0 means
            // no arrows.
            if (visibleCols > 0 && visibleCols < totalCols) {
                int colLeftX = resizeBtnX - 24;
                int colRightX = resizeBtnX - 12;
                boolean canColLeft  = warehouseColOffset > 0;
                // With offset 2, 6 visible columns and 9 in total, 2 + 6 < 9, so the right arrow
                // stays enabled.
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
        // This gives "A:3c" in auto mode and "3c" when the count is fixed. A fixed count is shown
        // in gold.
        String colLabel = (preferredAhCols == 0 ? "A:" : "") + getEffectiveAhCols() + "c";
        guiGraphics.method_25300(this.field_22793, colLabel, colBtnX + 13, colBtnY + 1, preferredAhCols == 0 ? 0xDDDDDD : 0xFFFFD700);

        // 4. Draw Locked Slots on warehouse
        for (class_1735 slot : this.field_2797.field_7761) {
            // Locks apply only to warehouse slots. The key "activeTab:index", for example "2:15",
            // keeps the same index in different tabs separate.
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
        renderSideCurrencyTab(guiGraphics, mouseX, mouseY);
    }

    private void renderRightTabs(class_332 guiGraphics) {
        int tabY = this.field_2800 - 14;

        class_2561 browseName = class_2561.method_43471("welrolin.gui.tab_browse");
        class_2561 auctionsName = class_2561.method_43471("welrolin.gui.tab_auctions");
        class_2561 myListingsName = class_2561.method_43471("welrolin.gui.tab_my_listings");
        class_2561 inboxName = class_2561.method_43471("welrolin.gui.tab_inbox");

        // Admin tab: small button above the main tab row, starting just right of the first tab's edge.
        class_2561 adminLabel = class_2561.method_43471("welrolin.gui.tab_admin");
        // The width is at least 52px but never more than ahWidth - 16. The upper bound is applied
        // last, so a narrow panel wins.
        int adminTabW = Math.min(ahWidth - 16, Math.max(52, this.field_22793.method_27525(adminLabel) + 12));
        int adminTabX = tabX0 + 4;
        // The tab sits 27px above the panel and is 13px tall, so it ends exactly where the 14px
        // main tab row begins.
        int adminTabY = this.field_2800 - 27;
        boolean adminActive = (currentTab == 4);
        drawMinecraftButton(guiGraphics, adminTabX, adminTabY, adminTabW, 13, adminActive);
        if (adminActive) {
            // Orange accent line along the top of the active admin tab
            guiGraphics.method_25294(adminTabX + 1, adminTabY + 1, adminTabX + adminTabW - 1, adminTabY + 2, 0xFFFFAA00);
        }
        drawScrollingButtonString(guiGraphics, adminLabel, adminTabX, adminTabY, adminTabW, adminTabY + 2, adminActive ? 0xFFFFAA00 : 0xDDDDDD);

        drawMinecraftTab(guiGraphics, tabX0, tabY, tabWidth0, 14, currentTab == 0);
        // Active tab labels sit 2px higher (3 instead of 5) to match the raised tab shape.
        drawScrollingButtonString(guiGraphics, browseName, tabX0, tabY, tabWidth0, tabY + (currentTab == 0 ? 3 : 5), currentTab == 0 ? 0xFFFFFF : 0x555555);
        drawMinecraftTab(guiGraphics, tabX1, tabY, tabWidth1, 14, currentTab == 1);
        drawScrollingButtonString(guiGraphics, auctionsName, tabX1, tabY, tabWidth1, tabY + (currentTab == 1 ? 3 : 5), currentTab == 1 ? 0xFFFFFF : 0x555555);
        drawMinecraftTab(guiGraphics, tabX2, tabY, tabWidth2, 14, currentTab == 2);
        drawScrollingButtonString(guiGraphics, myListingsName, tabX2, tabY, tabWidth2, tabY + (currentTab == 2 ? 3 : 5), currentTab == 2 ? 0xFFFFFF : 0x555555);
        drawMinecraftTab(guiGraphics, tabX3, tabY, tabWidth3, 14, currentTab == 3);
        drawScrollingButtonString(guiGraphics, inboxName, tabX3, tabY, tabWidth3, tabY + (currentTab == 3 ? 3 : 5), currentTab == 3 ? 0xFFFFFF : 0x555555);
    }

    private void renderLeftWarehouseTabs(class_332 guiGraphics) {
        // Nothing is drawn while collapsed or when no tab fits.
        if (warehouseResizeMode == 2 || maxVisibleTabs <= 0) return;

        int tabStartX = this.field_2776 + 20; // Shifted right to prevent "<" overlap
        int tabY = this.field_2800 - 14;

        // Render left scroll arrow
        boolean canScrollLeft = tabScrollOffset > 0;
        drawMinecraftButton(guiGraphics, this.field_2776 + 6, tabY, 12, 12, canScrollLeft);
        guiGraphics.method_25300(this.field_22793, "<", this.field_2776 + 12, tabY + 2, canScrollLeft ? 0xFFFFFF : 0x7A7A7A);

        // Clamped to the unlocked tabs left after the offset. With 7 unlocked, offset 4 and room
        // for 5, 3 tabs are drawn.
        int visibleCount = Math.min(this.field_2797.unlockedTabs - tabScrollOffset, maxVisibleTabs);
        for (int i = 0; i < visibleCount; i++) {
            int tIndex = tabScrollOffset + i;
            // Tabs are 34px wide on a 36px pitch, leaving a 2px gap.
            int tx = tabStartX + i * 36;
            boolean active = (tIndex == this.field_2797.activeTab);
            drawMinecraftTab(guiGraphics, tx, tabY, 34, 14, active);

            String name = this.field_2797.tabNames[tIndex];
            // An unnamed tab falls back to a numbered default label starting from 1.
            if (name == null) {
                name = class_2561.method_43469("rpgwarehouse.gui.tab_default", tIndex + 1).getString();
            }
            drawScrollingButtonString(guiGraphics, name, tx, tabY, 34, tabY + (active ? 3 : 5), active ? 0xFFFFFF : 0x555555);
        }

        // Render right scroll arrow
        int rightArrowX = this.field_2776 + warehouseWidth - 18;
        // Enabled while unlocked tabs remain past the last visible one.
        boolean canScrollRight = tabScrollOffset + maxVisibleTabs < this.field_2797.unlockedTabs;
        drawMinecraftButton(guiGraphics, rightArrowX, tabY, 12, 12, canScrollRight);
        guiGraphics.method_25300(this.field_22793, ">", rightArrowX + 6, tabY + 2, canScrollRight ? 0xFFFFFF : 0x7A7A7A);
    }

}
