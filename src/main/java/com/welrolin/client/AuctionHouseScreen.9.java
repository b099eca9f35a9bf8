package com.welrolin.client;

import com.welrolin.db.AHDatabaseManager;
import com.welrolin.inventory.AuctionHouseMenu;
import com.rpgwarehouse.storage.client.ClientCurrencyCache;
import com.rpgwarehouse.storage.client.WarehouseTheme;
import com.rpgwarehouse.storage.config.ModConfig;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import net.minecraft.class_156;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_465;
import net.minecraft.class_7923;

import org.jetbrains.annotations.NotNull;

public class AuctionHouseScreen extends class_465<AuctionHouseMenu> {
    private int currentTab = 0;
    
    private class_342 searchField;
    
    private int activeOverlay = 0; // 0 = no overlay open
    private class_342 priceInput;
    private class_342 buyoutInput;
    private int listingDurationHours = 24;

    private class_342 buyOrderItemField;
    private class_342 buyOrderQtyField;
    private class_342 buyOrderPriceField;

    private class_342 purchaseQtyField;

    private List<AHDatabaseManager.Listing> browseListings = new ArrayList<>();
    private List<AHDatabaseManager.Listing> myListings = new ArrayList<>();
    private List<AHDatabaseManager.BuyOrder> myBuyOrders = new ArrayList<>();
    private List<AHDatabaseManager.InboxMessage> inboxMessages = new ArrayList<>();
    private List<String> serverOrders = new ArrayList<>();
    private List<String> adminAuditLogs = new ArrayList<>();

    private List<AHDatabaseManager.AuctionListing> activeAuctionsList = new ArrayList<>();
    private List<AHDatabaseManager.AuctionListing> myAuctions = new ArrayList<>();
    private List<AHDatabaseManager.AuctionListing> myBids = new ArrayList<>();

    private int adminSubTab = 0; // 0=server orders, 1=mod entries, 2=categories, other=audit logs
    private int adminScrollIndex = 0;

    private int warehouseWidth;
    private int ahWidth = 240; // Auction House panel width
    private int warehouseResizeMode = 0; // 2 = warehouse panel hidden
    private int warehouseColOffset = 0; // horizontal slot column scroll offset for cramped layouts

    private int browseScrollIndex = 0;
    private int myListingsScrollIndex = 0;
    private int inboxScrollIndex = 0;

    /**
     * Cycles 1 → 4 → 6 → 12 → 24 → 72 → 168 → 1 hours. Any value outside this set resets to 1.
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

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // While any overlay is open, keys go only to that overlay's fields. Returning false keeps
        // super from acting on them, so an inventory key typed into a field cannot close the
        // screen.
        if (activeOverlay != 0) {
            // Key code 256 is GLFW Escape. It closes the overlay instead of the whole screen.
            if (keyCode == 256) { // Escape
                cancelOverlay();
                return true;
            }
            // Checked before the shared price branch so a focused buyout field in overlay 8 gets
            // the key first. Overlay 8 still offers it to priceInput afterwards.
            if (activeOverlay == 8 && ModConfig.get().allowAuctionBuyout && buyoutInput != null && buyoutInput.method_25370()) {
                if (buyoutInput.method_25404(keyCode, scanCode, modifiers)) return true;
            }
            if ((activeOverlay == 1 || activeOverlay == 8 || activeOverlay == 10 || activeOverlay == 11) && priceInput.method_25404(keyCode, scanCode, modifiers)) {
                return true;
            }
            if (activeOverlay == 12 && priceInput.method_25370()) {
                if (priceInput.method_25404(keyCode, scanCode, modifiers)) {
                    return true;
                }
            }
            if ((activeOverlay == 3 || activeOverlay == 7) && purchaseQtyField.method_25404(keyCode, scanCode, modifiers)) {
                return true;
            }
            // The || short-circuits, so once one field consumes the key, the later fields never
            // see it.
            if ((activeOverlay == 4 || activeOverlay == 12 || activeOverlay == 13 || activeOverlay == 14) && (buyOrderItemField.method_25404(keyCode, scanCode, modifiers) || buyOrderQtyField.method_25404(keyCode, scanCode, modifiers) || buyOrderPriceField.method_25404(keyCode, scanCode, modifiers))) {
                return true;
            }
            return false;
        }

        // While the search box has focus, Escape only unfocuses it. Other keys never reach super,
        // so typing cannot trigger screen shortcuts.
        if ((currentTab == 0 || currentTab == 1) && searchField.method_25370()) {
            if (keyCode == 256) {
                searchField.method_25365(false);
                return true;
            }
            if (searchField.method_25404(keyCode, scanCode, modifiers)) {
                // Each key the field accepts, such as backspace, sends a new sync request, so one
                // is sent per edit.
                requestDataSync(); // trigger fresh server search
                return true;
            }
            return false;
        }

        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25400(char codePoint, int modifiers) {
        // This must stay ahead of the overlay 8 price branch below, or that branch would take
        // every character even while the buyout field has focus.
        if (activeOverlay == 8 && ModConfig.get().allowAuctionBuyout && buyoutInput != null && buyoutInput.method_25370()) {
            if (Character.isDigit(codePoint)) {
                return buyoutInput.method_25400(codePoint, modifiers);
            }
            return false;
        }
        // Price fields accept digits only. Any other character is swallowed (false) and not passed
        // on.
        if (activeOverlay == 1 || activeOverlay == 8 || activeOverlay == 10 || activeOverlay == 11) {
            if (Character.isDigit(codePoint)) {
                return priceInput.method_25400(codePoint, modifiers);
            }
            return false;
        }
        if (activeOverlay == 12 && priceInput.method_25370()) {
            if (Character.isDigit(codePoint)) {
                return priceInput.method_25400(codePoint, modifiers);
            }
            return false;
        }
        if (activeOverlay == 3 || activeOverlay == 7) {
            if (purchaseQtyField.method_25370() && Character.isDigit(codePoint)) {
                return purchaseQtyField.method_25400(codePoint, modifiers);
            }
            return false;
        }
        // The item field takes any character. Quantity and price take digits only. Only the
        // focused field of the three receives the character.
        if ((activeOverlay == 4 || activeOverlay == 12 || activeOverlay == 13 || activeOverlay == 14)) {
            if (buyOrderItemField.method_25370()) {
                return buyOrderItemField.method_25400(codePoint, modifiers);
            } else if (buyOrderQtyField.method_25370() && Character.isDigit(codePoint)) {
                return buyOrderQtyField.method_25400(codePoint, modifiers);
            } else if (buyOrderPriceField.method_25370() && Character.isDigit(codePoint)) {
                return buyOrderPriceField.method_25400(codePoint, modifiers);
            }
            return false;
        }
        // Typed characters refresh search results the same way key edits do.
        if ((currentTab == 0 || currentTab == 1) && searchField.method_25370() && searchField.method_25400(codePoint, modifiers)) {
            requestDataSync();
            return true;
        }
        return super.method_25400(codePoint, modifiers);
    }

    /**
     * Flat fill, then a 1 px outline, then a raised bevel: highlight on top and left, shadow on
     * bottom and right. Fill coordinates are end-exclusive.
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
     * 18×18 slot with the bevel reversed (shadow top/left), so it looks sunken.
     */
    private void drawMinecraftSlot(class_332 graphics, int x, int y) {
        WarehouseTheme theme = WarehouseTheme.activeTheme;
        graphics.method_25294(x, y, x + 18, y + 18, theme.slotBg);
        graphics.method_25294(x, y, x + 18, y + 1, theme.slotShadow);
        graphics.method_25294(x, y + 1, x + 1, y + 18, theme.slotShadow);
        graphics.method_25294(x, y + 17, x + 18, y + 18, theme.slotHighlight);
        graphics.method_25294(x + 17, y, x + 18, y + 18, theme.slotHighlight);
    }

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
            // Disabled buttons swap highlight and shadow so they look pressed in.
            graphics.method_25294(x + 1, y + 1, x + w - 1, y + 2, theme.panelShadow);
            graphics.method_25294(x + 1, y + 1, x + 2, y + h - 1, theme.panelShadow);
            graphics.method_25294(x + 1, y + h - 2, x + w - 1, y + h - 1, theme.panelHighlight);
            graphics.method_25294(x + w - 2, y + 1, x + w - 1, y + h - 1, theme.panelHighlight);
        }
    }

    private void drawMinecraftTab(class_332 graphics, int x, int y, int w, int h, boolean active) {
        WarehouseTheme theme = WarehouseTheme.activeTheme;
        if (active) {
            graphics.method_25294(x, y, x + w, y + h, theme.panelBg);
            drawOutline(graphics, x, y, w, h, theme.panelBorder);
            graphics.method_25294(x + 1, y + 1, x + w - 1, y + 2, theme.panelHighlight);
            graphics.method_25294(x + 1, y + 1, x + 2, y + h - 1, theme.panelHighlight);
            graphics.method_25294(x + w - 2, y + 1, x + w - 1, y + h - 1, theme.panelShadow);
            // Paints over the tab's bottom border and 1 px below it so an active tab flows into
            // the panel beneath.
            graphics.method_25294(x + 1, y + h - 1, x + w - 1, y + h + 1, theme.panelBg);
        } else {
            // Inactive tabs start 2 px lower than active ones and are drawn recessed.
            graphics.method_25294(x, y + 2, x + w, y + h, theme.buttonDisabledBg);
            drawOutline(graphics, x, y + 2, w, h - 2, theme.panelBorder);
            graphics.method_25294(x + 1, y + 3, x + w - 1, y + 4, theme.slotShadow);
            graphics.method_25294(x + 1, y + 3, x + 2, y + h - 1, theme.slotShadow);
            graphics.method_25294(x + 1, y + h - 2, x + w - 1, y + h - 1, theme.panelHighlight);
            graphics.method_25294(x + w - 2, y + 3, x + w - 1, y + h - 1, theme.panelHighlight);
        }
    }

    private void drawOutline(class_332 graphics, int x, int y, int w, int h, int color) {
        graphics.method_25294(x, y, x + w, y + 1, color);
        graphics.method_25294(x, y + h - 1, x + w, y + h, color);
        // The side strips skip the corner pixels, which the top and bottom strips already cover.
        graphics.method_25294(x, y + 1, x + 1, y + h - 1, color);
        graphics.method_25294(x + w - 1, y + 1, x + w, y + h - 1, color);
    }

    // Ping-pong horizontal scrolling marquee for text wider than its button
    private void drawScrollingButtonString(class_332 guiGraphics, class_2561 text, int btnX, int btnY, int btnW, int textY, int color) {
        // getString() drops the component's styling. Only the color argument applies.
        drawScrollingButtonString(guiGraphics, text.getString(), btnX, btnY, btnW, textY, color);
    }

    /**
     * Text that fits is drawn centred. Wider text scrolls back and forth inside a clip box 3 px in
     * from each side of the button.
     */
    private void drawScrollingButtonString(class_332 guiGraphics, String text, int btnX, int btnY, int btnW, int textY, int color) {
        int minX = btnX + 3;
        int maxX = btnX + btnW - 3;
        int availW = maxX - minX;
        int textW = field_22793.method_1727(text);

        // If the inner width is 4 px or less, the text is drawn centred without scrolling.
        if (textW > availW && availW > 4) {
            int overflow = textW - availW;
            double seconds = class_156.method_658() / 1000.0;
            // One full back-and-forth takes overflow/2 seconds, never less than 3 s. 20 px
            // overflow gives 10 s, and 4 px gives 3 s.
            double period = Math.max(overflow * 0.5, 3.0);
            // Symmetric ping-pong oscillation scroller from 0 -> overflow -> 0
            double wave = (Math.sin((Math.PI / 2.0) * Math.cos((2.0 * Math.PI * seconds) / period)) / 2.0) + 0.5;
            int offset = (int) Math.round(wave * overflow);

            // Scissor clipping box
            guiGraphics.method_44379(minX, btnY + 1, maxX, textY + 11);
            guiGraphics.method_51433(field_22793, text, minX - offset, textY, color, true);
            guiGraphics.method_44380(); // Disable Scissors
        } else {
            guiGraphics.method_25300(field_22793, text, btnX + btnW / 2, textY, color);
        }
    }

    /**
     * Values are truncated, not rounded. 90,061,000 ms is 25 h 1 min, shown as "1d 1h". Anything
     * under a second shows "0s". Zero or negative shows "Expired".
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

    private String formatOrderAge(long createdAtMs) {
        // Clamped so a creation time later than the local clock never gives a negative duration.
        long elapsed = Math.max(0L, System.currentTimeMillis() - createdAtMs);
        return formatRemainingTime(elapsed) + " ago";
    }

    private String formatFinishDate(long expiresAtMs) {
        long remaining = expiresAtMs - System.currentTimeMillis();
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe. It
        // uses the default time zone and omits the year.
        String dateStr = new SimpleDateFormat("MM-dd HH:mm").format(new Date(expiresAtMs));
        if (remaining <= 0) {
            return dateStr + " (Ended)";
        } else {
            return dateStr + " (in " + formatRemainingTime(remaining) + ")";
        }
    }

    @Override
    protected void method_2388(@NotNull class_332 guiGraphics, int mouseX, int mouseY) {
        if (warehouseResizeMode != 2) {
            String whTitle = class_2561.method_43471("welrolin.gui.warehouse_storage").getString();
            // When not all warehouse columns fit, 24 px more is kept clear to the right of the
            // title.
            int maxWhTitleW = getVisibleWarehouseCols() < field_2797.columns ? Math.max(30, warehouseWidth - 52) : Math.max(40, warehouseWidth - 28);
            guiGraphics.method_51433(field_22793, field_22793.method_27523(whTitle, maxWhTitleW), 8, 6, WarehouseTheme.activeTheme.textColor, false);
            // Placed just below the warehouse grid. With 6 rows: 18 + 108 + 4 = 130.
            guiGraphics.method_51439(field_22793, class_2561.method_43471("welrolin.gui.inventory"), 8, 18 + (field_2797.rows * 18) + 4, WarehouseTheme.activeTheme.textColor, false);
        }

        String ahTitle = class_2561.method_43471("welrolin.gui.title").getString();
        // The Auction House panel begins at warehouseWidth, so its title is offset by that width.
        guiGraphics.method_51433(field_22793, field_22793.method_27523(ahTitle, Math.max(40, ahWidth - 46)), warehouseWidth + 8, 6, WarehouseTheme.activeTheme.textColor, false);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (activeOverlay == 0) {
            // Scroll the left warehouse panel horizontally (vertical wheel maps to column offset)
            // when it is in cramped layout and the cursor hovers over it.
            int visibleCols = getVisibleWarehouseCols();
            int totalCols = field_2797.columns;
            if (visibleCols > 0 && visibleCols < totalCols
                    && mouseX >= field_2776 && mouseX < field_2776 + warehouseWidth
                    && mouseY >= field_2800 && mouseY <= field_2800 + field_2779) {
                // Positive vertical amount means wheel up, which scrolls toward column 0 / row 0.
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
                // Browse and auctions share browseScrollIndex. They scroll by grid rows with 4
                // visible. 30 items in 6 columns is 5 rows, so maxScroll is 1.
                int totalItems = currentTab == 0 ? browseListings.size() : activeAuctionsList.size();
                int visibleRows = 4;
                int cols = getEffectiveAhCols();
                int maxScroll = Math.max(0, ((totalItems + cols - 1) / cols) - visibleRows);
                if (verticalAmount > 0) {
                    if (browseScrollIndex > 0) browseScrollIndex--;
                } else if (verticalAmount < 0) {
                    if (browseScrollIndex < maxScroll) browseScrollIndex++;
                }
                return true;
            } else if (currentTab == 2) {
                // This tab's four lists scroll as one combined list with 5 rows visible.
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
                // Non-admins always scroll server orders. All admin sub-tabs share
                // adminScrollIndex, each with its own visible-row count.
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

    private void renderSideCurrencyTab(class_332 guiGraphics, int mouseX, int mouseY) {
        int x = this.field_2776;
        int y = this.field_2800;
        
        Map<String, ClientCurrencyCache.Entry> balances = ClientCurrencyCache.getBalances();
        if (balances.isEmpty()) {
            // With no balances, nothing is drawn, not even an empty panel.
            return; // Do not show empty tab
        }

        int tabWidth = 75;
        int rowHeight = 26;
        // Height counts every entry, including ones skipped below. 3 currencies give 8 + 78 = 86
        // px.
        int tabHeight = 8 + balances.size() * rowHeight;

        // Place the tab flush against the left edge of the screen panel
        int tabX = x - tabWidth;
        int tabY = y + 16;

        drawMinecraftPanel(guiGraphics, tabX, tabY, tabWidth, tabHeight);
        
        // Connection bridge to merge background panels: draw matching bg color overlapping left border
        guiGraphics.method_25294(x - 1, tabY + 1, x, tabY + tabHeight - 1, -3750202); // From bg color

        int idx = 0;
        for (Map.Entry<String, ClientCurrencyCache.Entry> entry : balances.entrySet()) {
            String groupName = entry.getKey();
            ClientCurrencyCache.Entry bal = entry.getValue();

            if (bal.iconItem == null || bal.iconItem.isEmpty()) {
                // idx still advances for skipped entries, so later rows keep their slots and a
                // blank row remains.
                idx++;
                continue;
            }

            class_1792 item = class_7923.field_41178.method_10223(class_2960.method_60654(bal.iconItem));
            // Unknown registry ids come back as air. This check catches those as well as null.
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
        // Each tier rounds to one decimal in the default locale, so the separator may be a comma.
        // 999,950 is below a million and shows "1000.0k". Zero and negative amounts are returned
        // unchanged.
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
        // Grouping follows the default locale, so separators can differ from the example.
        return NumberFormat.getInstance().format(amount);
    }
}
