package com.welrolin.client;

import com.welrolin.db.AHDatabaseManager;
import com.welrolin.inventory.AuctionHouseMenu;
import com.rpgwarehouse.storage.client.ClientAveragePriceCache;
import com.rpgwarehouse.storage.client.WarehouseTheme;
import com.rpgwarehouse.storage.config.ModConfig;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_465;
import net.minecraft.class_7923;

/**
 * Auction house screen. Which panel is drawn on top of the menu is decided by activeOverlay. The
 * fields below hold the inputs and selections those overlays read.
 */
public class AuctionHouseScreen extends class_465<AuctionHouseMenu> {

    /**
     * Tabs 0 and 1 are the only ones that show the category dropdown.
     */
    private int currentTab = 0;

    private class_4185 btnCategoryFilter;
    private final List<String> categories = new ArrayList<>();

    // Overlays (0 = none, 1 = list item, 2 = confirm listing, 3 = confirm purchase, 4 = place buy order,
    // 5 = confirm buy order, 6 = new order select type, 7 = fulfill buy order, 8 = list item auction,
    // 9 = confirm auction, 10 = place bid, 11 = admin modify price, 12 = admin create server order,
    // 13 = admin new category create, 14 = admin assign category)
    private int activeOverlay = 0;
    /**
     * May be null. The purchase and fulfill overlays check for this before reading it.
     */
    private AHDatabaseManager.Listing selectedListing;
    /**
     * Must be set before overlays 1, 2, 4, 5, 8 and 9 open, since they read it without a null
     * check. Overlays 6 and 7 tolerate null.
     */
    private class_1735 selectedListingSlot;
    private class_342 priceInput;
    /**
     * May be null. Every use checks it together with the buyout config flag.
     */
    private class_342 buyoutInput; // Auction 'Buy Now' input in list item overlay
    /**
     * Shown on the duration toggle and multiplied by the per-hour fee on the confirm overlays.
     */
    private int listingDurationHours = 24;
    private boolean listAnonymously = false;

    private class_342 buyOrderItemField;
    private class_342 buyOrderQtyField;
    private class_342 buyOrderPriceField;

    private class_342 purchaseQtyField;
    /**
     * May be null. The bid overlay then draws only its title and buttons.
     */
    private AHDatabaseManager.AuctionListing selectedAuction;

    private boolean autoRefill = false;
    /**
     * Shown in the title of the assign-category overlay.
     */
    private String adminSelectedCategory = "Weapons";
    private String adminModOrderLabel = "";
    /**
     * false means a sell order and true a buy order. This choice changes the toggle's label and
     * colour.
     */
    private boolean adminServerOrderBuyType = false;
    /**
     * Used as the left limit when the category dropdown is pushed away from the right edge.
     */
    private int warehouseWidth;

    /**
     * Shared by the market, buy order, auction and server order overlays, so a choice made in one
     * carries into the next.
     */
    private String selectedCurrency = "c";
    private boolean currencyDropdownOpen = false;
    private boolean categoryDropdownOpen = false;

    /**
     * Draws whichever overlay activeOverlay selects, then any open dropdown on top of it. No
     * branch returns early, so every path reaches the closing call at the end.
     */
    private void renderOverlays(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.method_51448().method_22903();
        guiGraphics.method_51448().method_46416(0, 0, 300);

        // x and y sit half of a 200 by 100 panel left of and above the centre point, which centres
        // the 200-wide overlays. Taller panels (110 to 138) keep this origin and simply extend
        // further down.
        int x = this.field_2776 + this.field_2792 / 2 - 100;
        int y = this.field_2800 + this.field_2779 / 2 - 50;

        if (activeOverlay != 0) {
            // Dims the whole screen behind any open overlay. The high alpha byte 0xD0 leaves the
            // background faintly visible.
            guiGraphics.method_25294(0, 0, this.field_22789, this.field_22790, 0xD0000000);
        }

        if (activeOverlay == 1) {
            // Overlay List
            drawMinecraftPanel(guiGraphics, x, y, 200, 135);
            guiGraphics.method_27534(this.field_22793, class_2561.method_43471("welrolin.gui.list_item_market"), x + 100, y + 8, WarehouseTheme.activeTheme.textColor);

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
            // Centred on the 50-wide button: x + 135 + 25 = x + 160.
            guiGraphics.method_25300(this.field_22793, selectedCurrency, x + 160, y + 50, 0xFFFFFF);

            // Draw Average Selling Price info under price input box
            String itemId = class_7923.field_41178.method_10221(stack.method_7909()).toString();
            double avgPrice = ClientAveragePriceCache.getAveragePrice(itemId, selectedCurrency);
            // An average of 0 or less is treated as "no price data", and the fallback message is
            // shown instead of a range.
            if (avgPrice > 0) {
                // The suggested range is 50% to 150% of the average, rounded outward, and the
                // lower end never drops below 1. Example: an average of 10.4 gives 5 to 16, and an
                // average of 1.5 gives floor(0.75) = 0, raised to 1, up to 3.
                long minPrice = Math.max(1L, (long) Math.floor(avgPrice * 0.5));
                long maxPrice = (long) Math.ceil(avgPrice * 1.5);
                String avgText = class_2561.method_43469("welrolin.gui.avg_price_range",
                        avgPrice, minPrice, maxPrice).getString();
                guiGraphics.method_51433(this.field_22793, avgText, x + 15, y + 68, 0x664400, false);
            } else {
                guiGraphics.method_51439(this.field_22793, class_2561.method_43471("welrolin.gui.avg_price_none"), x + 15, y + 68, WarehouseTheme.activeTheme.textInactiveColor, false);
            }

            drawMinecraftButton(guiGraphics, x + 15, y + 82, 80, 14, true);
            // The text row is 3 px below the top of a 14-high button and 2 px below the top of a
            // 12-high one. This pattern holds for every button in this method.
            drawScrollingButtonString(guiGraphics, class_2561.method_43469("welrolin.gui.hours", listingDurationHours), x + 15, y + 82, 80, y + 85, 0xFFFFFF);

            drawMinecraftButton(guiGraphics, x + 100, y + 82, 80, 14, true);
            drawScrollingButtonString(guiGraphics, class_2561.method_43471(listAnonymously ? "welrolin.gui.anonymous" : "welrolin.gui.public"), x + 100, y + 82, 80, y + 85, 0xFFFFFF);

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
            // Assumes the price field holds text that parses as a long when this overlay is shown.
            // A parse failure here would throw during rendering.
            long price = Long.parseLong(priceInput.method_1882());
            // The fee is rounded up, so any fractional charge costs a whole unit. Example: 24
            // hours × 0.15 = 3.6, giving 4. The auction confirm overlay computes the fee the same
            // way and must stay in sync with this line.
            long fee = (long) Math.ceil(listingDurationHours * ModConfig.get().listingFeePerHour);

            List<String> confirmTxt = new ArrayList<>();
            confirmTxt.add(class_2561.method_43469("welrolin.gui.confirm_listing_question", stack.method_7964(), stack.method_7947()).getString());
            confirmTxt.add(class_2561.method_43469("welrolin.gui.confirm_listing_price", price, selectedCurrency).getString());
            confirmTxt.add(class_2561.method_43469("welrolin.gui.confirm_listing_duration", listingDurationHours).getString());
            confirmTxt.add(class_2561.method_43469("welrolin.gui.confirm_listing_fee", fee, selectedCurrency).getString());

            for (int i = 0; i < confirmTxt.size(); i++) {
                // Lines are 11 px apart from y + 25, so four lines end at y + 58, above the
                // buttons at y + 78.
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
                // An empty or non-numeric field keeps the default of 1, so the total below always
                // has a quantity to work with while the player is still typing.
                try { qtyToBuy = Integer.parseInt(purchaseQtyField.method_1882()); } catch (NumberFormatException e) {}
                // What is left to sell: listed quantity minus the amount already sold.
                int maxAvailable = selectedListing.quantity - selectedListing.soldQuantity;
                
                // Server sell orders have unlimited stock; everything else is capped at what is left
                boolean isInfinite = selectedListing.isServerOrder && !selectedListing.isBuyOrder;
                // The capped value is written back into the field, so an oversized entry is
                // visibly replaced on the next frame. Server sell orders skip the cap and can be
                // any positive amount.
                if (!isInfinite && qtyToBuy > maxAvailable) {
                    qtyToBuy = maxAvailable;
                    purchaseQtyField.method_1852(String.valueOf(maxAvailable));
                } else if (qtyToBuy < 1) {
                    qtyToBuy = 1;
                }
                
                // This uses the clamped quantity, so the total matches what the field now shows.
                // Example: 5 × priceEach 12 = 60.
                long total = qtyToBuy * selectedListing.priceEach;

                guiGraphics.method_27534(this.field_22793, class_2561.method_43469("welrolin.gui.confirm_purchase_item", stack.method_7964()), x + 100, y + 22, WarehouseTheme.activeTheme.textColor);
                guiGraphics.method_27534(this.field_22793, class_2561.method_43469("welrolin.gui.confirm_purchase_price", selectedListing.priceEach, selectedListing.currencyGroup), x + 100, y + 33, WarehouseTheme.activeTheme.textColor);

                // The label is cut to 76 px so it ends before the field at x + 95 (15 + 76 = 91,
                // leaving a 4 px gap).
                String qtyBuyLabel = this.field_22793.method_27523(class_2561.method_43471("welrolin.gui.qty_to_buy").getString(), 76);
                // Same condition as isInfinite. Unlimited orders get a wider field and no "/ max"
                // suffix.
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
                    // Shows the remaining quantity, the same limit the typed value was capped to
                    // above.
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
            int h_buy = 100;
            // Overlay 4 centres its own 230 by 100 panel instead of using x and y. The currency
            // dropdown repeats this calculation, so the sizes in both places must match.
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
            // Roughly centred on the 35-wide button starting at x_buy + 182.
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
            // Both fields must parse when this overlay is shown. The int quantity is promoted to
            // long in the multiplication, so 16 × 250 gives a total of 4000.
            int qty = Integer.parseInt(buyOrderQtyField.method_1882());
            long price = Long.parseLong(buyOrderPriceField.method_1882());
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
            drawMinecraftPanel(guiGraphics, x, y, 200, 120);
            guiGraphics.method_27534(this.field_22793, class_2561.method_43471("welrolin.gui.new_order_title"), x + 100, y + 8, WarehouseTheme.activeTheme.textColor);

            // Unlike overlays 1, 2, 4, 5, 8 and 9, this overlay tolerates a null slot by
            // substituting class_1799.field_8037.
            class_1799 stack = selectedListingSlot != null ? selectedListingSlot.method_7677() : class_1799.field_8037;
            if (!stack.method_7960()) {
                guiGraphics.method_51445(stack, x + 92, y + 22);
                String itemName = stack.method_7964().getString();
                // The name is cut to 160 px, and "..." is appended only when something was
                // actually removed. The ellipsis therefore adds a little width beyond 160.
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
                // Fulfilling a server order is limited only by the held stack's method_7947()
                // value. A player order is also limited by what it still wants. Example: holding
                // 64 against an order for 100 with 70 already sold gives min(64, 30) = 30.
                int maxAvailable = selectedListing.isServerOrder ? stack.method_7947() : Math.min(stack.method_7947(), selectedListing.quantity - selectedListing.soldQuantity);
                
                int qtyToFulfill = 1;
                try { qtyToFulfill = Integer.parseInt(purchaseQtyField.method_1882()); } catch (NumberFormatException e) {}
                
                // Uses the same cap-then-floor order as the purchase overlay. A maxAvailable of 0
                // leaves the quantity at 0 rather than raising it to 1.
                if (qtyToFulfill > maxAvailable) {
                    qtyToFulfill = maxAvailable;
                    purchaseQtyField.method_1852(String.valueOf(maxAvailable));
                } else if (qtyToFulfill < 1) {
                    qtyToFulfill = 1;
                }
                
                long totalEarnings = qtyToFulfill * price;

                // Cut to 76 px so it clears the quantity field starting at x + 95.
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
            // A buyout of 0 means "no buyout". Blank text, non-numeric text and negative numbers
            // all end up as 0, which leaves the buyout line out of the summary.
            long buyoutPrice = 0;
            // The config flag is checked again here, so leftover buyout text is ignored when
            // buyouts are disabled, matching the hidden input row.
            if (ModConfig.get().allowAuctionBuyout && buyoutInput != null && !buyoutInput.method_1882().trim().isEmpty()) {
                try {
                    buyoutPrice = Math.max(0, Long.parseLong(buyoutInput.method_1882().trim()));
                } catch (NumberFormatException ignored) {}
            }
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
                // This starts 3 px higher than the market confirm panel because up to five lines
                // fit here. The last line lands at y + 66, which stays clear of the buttons at y +
                // 86.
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

                // Shows the start price until the first bid exists.
                long current = selectedAuction.currentBid > 0 ? selectedAuction.currentBid : selectedAuction.startPrice;
                // With no bids yet (currentBid 0), the minimum bid equals the start price. After
                // the first bid it is the current bid plus the configured increment. Example:
                // current 120 with increment 5 gives 125; no bids with start price 100 shows 100
                // for both lines.
                long minBid = selectedAuction.currentBid > 0 ? current + ModConfig.get().minBidIncrement : selectedAuction.startPrice;

                guiGraphics.method_51439(this.field_22793, class_2561.method_43469("welrolin.gui.place_bid_current", current, selectedAuction.currencyGroup), x + 15, y + 42, WarehouseTheme.activeTheme.textColor, false);
                guiGraphics.method_51439(this.field_22793, class_2561.method_43469("welrolin.gui.place_bid_min", minBid, selectedAuction.currencyGroup), x + 15, y + 54, WarehouseTheme.activeTheme.textColor, false);
                guiGraphics.method_51439(this.field_22793, class_2561.method_43471("welrolin.gui.your_bid"), x + 15, y + 68, WarehouseTheme.activeTheme.textColor, false);

                priceInput.method_46421(x + 75);
                priceInput.method_46419(y + 66);
                priceInput.method_25358(60);
                priceInput.method_25394(guiGraphics, mouseX, mouseY, partialTick);

                // The bid overlay shows the auction's own currency, not selectedCurrency, because
                // the bid must be in the currency the auction was listed in.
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
            // Overlay 12 centres its own 230 by 110 panel. The currency dropdown below repeats the
            // same numbers to find the button.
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
            // The trailing " v" marks this button as opening a list. It is centred on the 60-wide
            // button at x_srv + 185.
            guiGraphics.method_25300(this.field_22793,
                    selectedCurrency + " v", x_srv + 185, y_srv + 46, 0xFFFFFF);

            // Row 3: Mode toggle (Sell vs Buy) at y + 64
            drawMinecraftButton(guiGraphics, x_srv + 10, y_srv + 64, 205, 14, true);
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
            // Overlays 12, 13 and 14 share buyOrderItemField for different content: an item id in
            // 12 and 14, and a category name in 13.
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
            int width = getCategoryDropdownWidth();
            // The list is anchored to the filter button when it exists. Otherwise it uses a fixed
            // offset past the warehouse area.
            int dropdownX = this.btnCategoryFilter != null
                    ? this.btnCategoryFilter.method_46426()
                    : this.field_2776 + warehouseWidth + 112;
            // If the list would pass 4 px inside the right edge, it is shifted left so its right
            // edge sits at that margin. It is never shifted left of the warehouse area plus 4 px.
            if (dropdownX + width > this.field_2776 + this.field_2792 - 4) {
                dropdownX = Math.max(this.field_2776 + warehouseWidth + 4, this.field_2776 + this.field_2792 - 4 - width);
            }
            int dropdownY = this.field_2800 + 30;
            int itemHeight = 12;
            // Each row is 12 px, plus 2 px padding above and below. Seven categories give 7 × 12 +
            // 4 = 88.
            int height = categories.size() * itemHeight + 4;

            WarehouseTheme theme = WarehouseTheme.activeTheme;
            drawMinecraftPanel(guiGraphics, dropdownX, dropdownY, width, height);

            for (int i = 0; i < categories.size(); i++) {
                String cat = categories.get(i);
                int itemY = dropdownY + 2 + i * itemHeight;
                // Bounds are inclusive on both edges, so a pointer exactly on the line between two
                // rows counts as over both.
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
            if (activeOverlay == 4) {
                int w_buy = 230;
                int h_buy = 100;
                int x_buy = this.field_2776 + this.field_2792 / 2 - w_buy / 2;
                int y_buy = this.field_2800 + this.field_2779 / 2 - h_buy / 2;
                // The button sits at x_buy + 182 and is 35 wide, so a 60-wide list starting at
                // +157 ends flush with the button's right edge at +217. The list starts at +55,
                // just under the 12-high button at +43.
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

        // Closes the state opened on the first line. It must stay the last statement and be
        // reached on every path.
        guiGraphics.method_51448().method_22909();
    }
}
