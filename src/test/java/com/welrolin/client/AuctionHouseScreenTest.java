/*
 * Exercises the auction screen end to end as a player would. State is seeded directly into
 * AHDatabaseManager and DatabaseManager, and then the local player uses the block. The helpers
 * find strings, item stacks and text fields in a rendered class_332 frame and send clicks,
 * scrolls, key presses and typed text at their drawn positions. Each lookup renders a new frame
 * first, so input targets what the screen shows after all earlier input was handled. Tests then
 * check the text of the next frame and the rows the server stored.
 */
package com.welrolin.client;

import com.rpgwarehouse.storage.config.ModConfig;
import com.rpgwarehouse.storage.db.DatabaseManager;
import com.welrolin.TestGame;
import com.welrolin.db.AHDatabaseManager;
import com.welrolin.registry.AHModRegistry;
import net.minecraft.*;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;

/** The auction screen, opened by using the block and driven by clicks, keys and typed text where it draws its parts. */
class AuctionHouseScreenTest {
    /**
     * Every test places and uses the block at this position in the player's own level.
     */
    private static final class_2338 POS = new class_2338(0, 64, 0);

    // ---- driving the client ----

    private static class_310 mc() { return class_310.method_1551(); }

    /** Joins the local player, places the block and uses it; returns the first frame. */
    private static class_3222 openAs(TestGame game, String name, int level) {
        // The permission level given here decides whether admin controls appear. Data seeded
        // before this call is shown at once, while data written afterwards needs a Refresh click
        // or a reopen.
        class_3222 p = game.joinLocal(name, level);
        p.method_51469().placeBlock(POS, AHModRegistry.AUCTION_HOUSE.get().method_9564(), p);
        reopen(p);
        return p;
    }

    /**
     * Uses the existing block again and fails unless an AuctionHouseScreen is current. It also
     * reopens after Escape closed the screen or after a different local player joined.
     */
    private static void reopen(class_3222 p) {
        p.method_51469().useBlock(POS, p);
        assertInstanceOf(AuctionHouseScreen.class, mc().field_1755);
        frame();
    }

    /** The next frame (two are drawn: widgets take state the screen sets after drawing them). */
    private static class_332 frame() {
        mc().renderFrame(0, 0);
        return mc().renderFrame(0, 0);
    }

    private static String shown() { return frame().text(); }

    /**
     * Keeps the last matching draw, so among duplicates the string drawn on top wins. Matching is
     * on the whole string, so a name cut to a card's width must be searched in its cut form, such
     * as Diamond Swor.; on failure the message lists everything drawn.
     */
    private static class_332.Drawn find(String text) {
        class_332 g = frame();
        class_332.Drawn last = null;
        for (class_332.Drawn d : g.drawn) if (d.text().equals(text)) last = d;
        assertNotNull(last, "'" + text + "' is not drawn:\n" + g.text());
        return last;
    }

    /** Clicks the middle of a drawn string (the topmost one when it is drawn more than once). */
    private static void click(String text) { click(text, 0); }

    private static void click(String text, int button) {
        class_332.Drawn d = find(text);
        // The x is the string's left edge plus half its measured width: a string drawn at x 100
        // that is 30 wide is clicked at 115. The y offset of 4 keeps the point inside the line.
        mc().mouseClick(d.x() + mc().field_1772.method_1727(text) / 2.0, d.y() + 4, button);
    }

    /** Clicks the label drawn on the same row as (just below or level with) the row's text. */
    private static void clickInRow(String rowText, String label) {
        class_332 g = frame();
        class_332.Drawn row = null, hit = null;
        for (class_332.Drawn d : g.drawn) if (d.text().contains(rowText)) row = d;
        assertNotNull(row, "no row '" + rowText + "':\n" + g.text());
        // A label counts only if its y lies from the row's y to 10 below it, so the same label on
        // another row, such as every row's X, is ignored. The click lands 3 px in from the label's
        // left edge, inside even one-character labels.
        for (class_332.Drawn d : g.drawn) if (d.text().equals(label) && d.y() >= row.y() && d.y() <= row.y() + 10) hit = d;
        assertNotNull(hit, "no '" + label + "' beside '" + rowText + "'");
        mc().mouseClick(hit.x() + 3, hit.y() + 4, 0);
    }

    /** Clicks the right end of the visible text field with that placeholder (cursor at the end). */
    private static void clickField(String placeholder) {
        frame();
        for (class_364 c : mc().field_1755.method_25396()) {
            // Only visible text fields whose placeholder matches exactly are considered, and the
            // first in the screen's child order is clicked.
            if (c instanceof class_342 f && f.field_22764 && f.method_25369().getString().equals(placeholder)) {
                mc().mouseClick(f.method_46426() + f.method_25368() - 2, f.method_46427() + 4, 0);
                return;
            }
        }
        fail("no visible field '" + placeholder + "'");
    }

    /** Clicks the field, erases what it holds and types the text. */
    private static void fill(String placeholder, String text) {
        clickField(placeholder);
        // The same 70 presses are sent whatever the field holds, and then the whole text is typed.
        // The field ends up equal to the typed text only if those presses emptied it.
        for (int i = 0; i < 70; i++) mc().keyPress(259, 0, 0);
        mc().typeText(text);
    }

    /** Clicks the topmost drawn stack of that item (a warehouse or inventory slot when no overlay is open). */
    private static void clickItem(class_1935 item, int button) {
        class_332.DrawnItem last = null;
        // The drawn stack's item is compared with the result of method_8389 on the given item, and
        // the last match is kept. The click at +8, +8 falls inside the drawn stack; the tests pass
        // button 1 to open an item's action choices.
        for (class_332.DrawnItem d : frame().drawnItems) if (d.stack().method_7909() == item.method_8389()) last = d;
        assertNotNull(last, "no " + item + " drawn");
        mc().mouseClick(last.x() + 8, last.y() + 8, button);
    }

    /** The frame drawn with the mouse resting on the middle of a drawn string. */
    private static String hover(String text) {
        class_332.Drawn d = find(text);
        // One frame is rendered with the mouse resting at the string's middle, so the returned
        // text includes whatever hover text that point draws.
        return mc().renderFrame(d.x() + mc().field_1772.method_1727(text) / 2, d.y() + 4).text();
    }

    private static String hoverItem(class_1935 item) {
        class_332.DrawnItem last = null;
        for (class_332.DrawnItem d : frame().drawnItems) if (d.stack().method_7909() == item.method_8389()) last = d;
        assertNotNull(last, "no " + item + " drawn");
        return mc().renderFrame(last.x() + 8, last.y() + 8).text();
    }

    /**
     * True when any stack of that item is drawn in a fresh frame, whether in the warehouse, the
     * inventory or an overlay.
     */
    private static boolean itemShown(class_1935 item) {
        return frame().drawnItems.stream().anyMatch(d -> d.stack().method_7909() == item.method_8389());
    }

    /** What this machine's client player was told (messages the screen itself shows). */
    private static String clientChat() {
        // Reads the client player's messages, where the screen's own validation errors appear;
        // TestGame.chat reads the server player's messages instead.
        return String.join("\n", mc().field_1724.messages.stream().map(class_2561::getString).toList());
    }

    // ---- server-side state ----

    private static UUID id(class_3222 p) { return p.method_5667(); }

    private static String listing(class_3222 seller, class_1935 item, int qty, long price) {
        String lid = AHDatabaseManager.generateUniqueId("PS");
        // The row is created directly, with no fee and no slot involved, and the generated PS id
        // is returned. The ninth argument is 24 here; the utilities test passes 0 there to get a
        // listing the expiry check removes at once.
        assertTrue(AHDatabaseManager.createListing(lid, id(seller), false, TestGame.stack(item, qty), qty, price, "c", 24, 0, 0, false));
        return lid;
    }

    private static String auction(class_3222 seller, class_1935 item, long start, long buyout) {
        String aid = AHDatabaseManager.generateUniqueId("PA");
        // Always a single item; the tests pass a buyout of 0 for auctions that have none.
        assertTrue(AHDatabaseManager.createAuction(aid, id(seller), false, TestGame.stack(item, 1), 1, start, buyout, "c", 24, 0, 1));
        return aid;
    }

    private static String buyOrder(class_3222 buyer, String itemId, int qty, long price) {
        String oid = AHDatabaseManager.generateUniqueId("PO");
        // The item is named by its id string, such as minecraft:diamond, not by a stack.
        assertTrue(AHDatabaseManager.createBuyOrder(oid, id(buyer), itemId, qty, price, "c"));
        return oid;
    }

    /**
     * Balance in currency c, the only group most tests use.
     */
    private static long balance(class_3222 p) { return DatabaseManager.getBalance(id(p), "c"); }

    // ---- tests ----

    @Test
    void eachTabShowsWhatTheServerHolds(@TempDir Path dir) throws Exception {
        try (TestGame game = TestGame.start(dir)) {
            class_3222 bob = game.join("Bob", 0);
            class_3222 alice = game.joinLocal("Alice", 0);
            // Alice's 100 c pays the 15 c bid she places on Bob's iron auction below.
            DatabaseManager.setBalance(id(alice), "c", 100);
            listing(bob, class_1802.field_8477, 4, 7);
            String bobsAuction = auction(bob, class_1802.field_8620, 12, 0);
            listing(alice, class_1802.field_20391, 3, 2);
            buyOrder(alice, "minecraft:emerald", 6, 1);
            auction(alice, class_1802.field_8802, 9, 0);
            assertEquals("SUCCESS", AHDatabaseManager.placeBid(alice, bobsAuction, 15));
            AHDatabaseManager.addInboxMessage(id(alice), "Your stone expired", TestGame.stack(class_1802.field_20391, 1), 0, "c");
            alice.method_51469().placeBlock(POS, AHModRegistry.AUCTION_HOUSE.get().method_9564(), alice);
            reopen(alice);

            String browse = shown();
            assertTrue(browse.contains("Diamond") && browse.contains("4 available") && browse.contains("7 c"), browse);
            assertTrue(browse.contains("6 wanted"), browse); // Alice's own buy order is listed too
            click("Auctions");
            String auctions = shown();
            assertTrue(auctions.contains("Iron Ingot") && auctions.contains("15 c"), auctions);
            click("My Listings");
            String mine = shown();
            // My Listings shows every kind of entry the player has, each with a bracketed type.
            // Listings and orders add their filled count over the total, here 0/3 and 0/6.
            assertTrue(mine.contains("Stone [Selling]") && mine.contains("0/3"), mine);
            assertTrue(mine.contains("Emerald [Buy Order]") && mine.contains("0/6"), mine);
            assertTrue(mine.contains("Diamond Sword [Auction]"), mine);
            assertTrue(mine.contains("Iron Ingot [Highest Bid]") && mine.contains("Your bid: 15 c"), mine);
            click("Inbox");
            assertTrue(shown().contains("Your stone expired"), shown());
            click("Admin");
            String admin = shown();
            // At permission level 0 the Admin tab opens without any of its admin controls.
            assertFalse(admin.contains("Moderate") || admin.contains("New Server Order"), admin);
        }
    }

    @Test
    void listsAWarehouseStackOnTheMarketAndAsAnAuction(@TempDir Path dir) throws Exception {
        try (TestGame game = TestGame.start(dir)) {
            UUID a = TestGame.uuid("Alice");
            // Slots and balance are seeded before the player joins, under the same name-based UUID
            // that openAs will use.
            DatabaseManager.setItemInSlot(a, 0, 0, TestGame.stack(class_1802.field_8477, 5));
            DatabaseManager.setItemInSlot(a, 0, 1, TestGame.stack(class_1802.field_8620, 2));
            DatabaseManager.setBalance(a, "c", 100);
            class_3222 alice = openAs(game, "Alice", 0);

            clickItem(class_1802.field_8477, 1);
            click("Sell Listing");
            assertTrue(shown().contains("List Item on the Market"));
            click("Next"); // empty price
            fill("Price each", "0");
            click("Next"); // zero price
            assertTrue(shown().contains("List Item on the Market"));
            // Neither bad price created a listing, and the dialog stayed open both times.
            assertEquals(0, AHDatabaseManager.getPlayerActiveListings(a).size());
            fill("Price each", "25");
            click("Next");
            String confirm = shown();
            assertTrue(confirm.contains("List Diamond x5 for sale?") && confirm.contains("Price each: 25 c") && confirm.contains("Listing fee: 24 c"), confirm);
            click("Confirm");
            var listings = AHDatabaseManager.getPlayerActiveListings(a);
            assertEquals(1, listings.size());
            assertEquals(25, listings.get(0).priceEach);
            assertEquals(5, listings.get(0).quantity);
            // 100 − 24 = 76, so confirming charged only the 24 c fee shown and nothing for the 25
            // c price.
            assertEquals(76, balance(alice));
            assertTrue(shown().contains("25 c"));

            clickItem(class_1802.field_8620, 1);
            click("Auction");
            // In the auction form the Price each field holds the starting bid, as the confirmation
            // text shows.
            fill("Price each", "30");
            fill("Buyout (optional)", "60");
            click("Next");
            String auctionConfirm = shown();
            assertTrue(auctionConfirm.contains("Starting bid: 30 c") && auctionConfirm.contains("Buyout: 60 c"), auctionConfirm);
            click("Confirm");
            var auctions = AHDatabaseManager.getPlayerAuctions(a);
            assertEquals(1, auctions.size());
            assertEquals(30, auctions.get(0).startPrice);
            assertEquals(60, auctions.get(0).buyoutPrice);
            click("Auctions");
            assertTrue(shown().contains("Iron Ingot"));
        }
    }

    @Test
    void buysPartOfAListingAndPlacesABuyOrder(@TempDir Path dir) throws Exception {
        try (TestGame game = TestGame.start(dir)) {
            class_3222 bob = game.join("Bob", 0);
            String lid = listing(bob, class_1802.field_8477, 10, 5);
            UUID a = TestGame.uuid("Alice");
            DatabaseManager.setBalance(a, "c", 100);
            DatabaseManager.setItemInSlot(a, 0, 0, TestGame.stack(class_1802.field_8620, 1));
            class_3222 alice = openAs(game, "Alice", 0);

            click("Diamond");
            click("Buy Now");
            assertTrue(shown().contains("Total: 50 c")); // everything left by default
            fill("Qty", "3");
            // 3 × 5 = 15.
            assertTrue(shown().contains("Total: 15 c"));
            click("Buy Now");
            assertEquals(3, AHDatabaseManager.getPlayerActiveListings(id(bob)).get(0).soldQuantity, lid);
            // The buyer pays at once, 100 − 15 = 85, and the listing keeps 10 − 3 = 7 available.
            assertEquals(85, balance(alice));
            assertTrue(shown().contains("7 available"));
            // The bought diamonds reach the buyer as an inbox message, not a warehouse slot.
            assertTrue(AHDatabaseManager.getInboxMessages(a).stream().anyMatch(m -> m.messageText.contains("Received Diamond x3")));

            clickItem(class_1802.field_8620, 1);
            click("Buy Order");
            fill("Qty", "4");
            fill("Price", "3");
            click("Next");
            // 4 × 3 = 12.
            assertTrue(shown().contains("Total: 12 c"));
            click("Place Order");
            var orders = AHDatabaseManager.getPlayerActiveBuyOrders(a);
            assertEquals(1, orders.size());
            assertEquals("minecraft:iron_ingot", orders.get(0).itemId);
            assertEquals(4, orders.get(0).quantity);
            // Placing the order takes its full total: 85 − 12 = 73.
            assertEquals(73, balance(alice));
            click("My Listings");
            assertTrue(shown().contains("Iron Ingot [Buy Order]"));
        }
    }

    @Test
    void fulfilsABuyOrderFromTheWarehouse(@TempDir Path dir) throws Exception {
        try (TestGame game = TestGame.start(dir)) {
            class_3222 bob = game.join("Bob", 0);
            buyOrder(bob, "minecraft:diamond", 5, 4);
            UUID a = TestGame.uuid("Alice");
            DatabaseManager.setItemInSlot(a, 0, 0, TestGame.stack(class_1802.field_8477, 3));
            openAs(game, "Alice", 0);

            assertTrue(shown().contains("5 wanted"));
            click("Diamond");
            click("Fulfill Order");
            // Alice holds 3 of the 5 wanted diamonds, so she fills 3 at 4 c each for 12 c.
            assertTrue(shown().contains("You earn: 12 c"));
            click("Fulfill");
            assertEquals(3, AHDatabaseManager.getPlayerActiveBuyOrders(id(bob)).get(0).filledQuantity);
            assertTrue(DatabaseManager.getItemInSlot(a, 0, 0).method_7960());
            // 5 − 3 = 2 still wanted.
            assertTrue(shown().contains("2 wanted"));
            mc().keyPress(256, 0, 0); // closing the menu must not bring the sold diamonds back
            assertTrue(DatabaseManager.getItemInSlot(a, 0, 0).method_7960());
        }
    }

    @Test
    void bidsOnOneAuctionAndBuysAnotherOut(@TempDir Path dir) throws Exception {
        // The anti-snipe window is global config, so its old value is kept here and restored in
        // finally even when an assertion fails.
        int window = ModConfig.get().antiSnipeWindowSeconds;
        try (TestGame game = TestGame.start(dir)) {
            class_3222 bob = game.join("Bob", 0);
            String ironAuction = auction(bob, class_1802.field_8620, 10, 0);
            String swordAuction = auction(bob, class_1802.field_8802, 20, 50);
            DatabaseManager.setBalance(TestGame.uuid("Alice"), "c", 200);
            class_3222 alice = openAs(game, "Alice", 0);

            click("Auctions");
            click("Iron Ingot");
            click("Place Bid");
            assertTrue(shown().contains("Minimum bid: 10 c"));
            fill("Price each", "14");
            ModConfig.get().antiSnipeWindowSeconds = 2 * 24 * 3600; // the whole auction is inside the window
            click("Bid");
            AHDatabaseManager.AuctionListing iron = AHDatabaseManager.getPlayerActiveBids(id(alice)).get(0);
            assertEquals(ironAuction, iron.id);
            assertEquals(14, iron.currentBid);
            assertTrue(TestGame.chat(alice).contains("Bid placed! The auction was extended by 30 seconds."), TestGame.chat(alice));
            // The helper's auction lasts 24 hours, and one bid inside the window adds 30 s. End
            // minus start is therefore 86,400,000 + 30,000 = 86,430,000 ms, checked within 5 s.
            assertEquals(24 * 3600_000L + 30_000, iron.endTime.getTime() - iron.startTime.getTime(), 5000);
            assertTrue(shown().contains("(Highest)"));

            click("Diamond Swor."); // the card cuts the name to its width
            click("Buyout");
            assertTrue(TestGame.chat(alice).contains(swordAuction), TestGame.chat(alice));
            assertFalse(shown().contains("Diamond Swor."));
            // Both payments stay taken, the 14 c bid and the 50 c buyout, leaving 136 of 200.
            assertEquals(200 - 14 - 50, balance(alice));
        } finally {
            ModConfig.get().antiSnipeWindowSeconds = window;
        }
    }

    @Test
    void cancelsOwnListingOrderAndAuctionFromMyListings(@TempDir Path dir) throws Exception {
        try (TestGame game = TestGame.start(dir)) {
            class_3222 alice = game.joinLocal("Alice", 0);
            DatabaseManager.setItemInSlot(id(alice), 0, 0, TestGame.stack(class_1802.field_20391, 3));
            listing(alice, class_1802.field_20391, 3, 2);
            buyOrder(alice, "minecraft:iron_ingot", 6, 1);
            auction(alice, class_1802.field_8802, 9, 0);
            alice.method_51469().placeBlock(POS, AHModRegistry.AUCTION_HOUSE.get().method_9564(), alice);
            reopen(alice);

            click("My Listings");
            // Each click hits the topmost X still drawn, so three clicks cancel the listing, the
            // order and the auction in whatever order the rows appear.
            for (int i = 0; i < 3; i++) click("X");
            assertEquals(0, AHDatabaseManager.getPlayerActiveListings(id(alice)).size());
            assertEquals(0, AHDatabaseManager.getPlayerActiveBuyOrders(id(alice)).size());
            assertTrue(AHDatabaseManager.getPlayerAuctions(id(alice)).stream().noneMatch(x -> "ACTIVE".equals(x.status)));
            assertTrue(shown().contains("No active listings."));
            mc().keyPress(256, 0, 0); // the stone waits in the inbox only, also after the menu closes
            assertTrue(DatabaseManager.getItemInSlot(id(alice), 0, 0).method_7960());
        }
    }

    @Test
    void inboxClaimsOneClaimsAllRelistsAndClearsClaimed(@TempDir Path dir) throws Exception {
        try (TestGame game = TestGame.start(dir)) {
            class_3222 alice = game.joinLocal("Alice", 0);
            UUID a = id(alice);
            AHDatabaseManager.addInboxMessage(a, "Payment of 10", class_1799.field_8037, 10, "c");
            AHDatabaseManager.addInboxMessage(a, "Returned iron", TestGame.stack(class_1802.field_8620, 2), 0, "c");
            // The trailing 6, c, 24 and false make this message relistable; the relisted listing
            // below comes out at the price 6.
            AHDatabaseManager.addInboxMessage(a, "Expired diamonds", TestGame.stack(class_1802.field_8477, 2), 0, "c", 6, "c", 24, false);
            alice.method_51469().placeBlock(POS, AHModRegistry.AUCTION_HOUSE.get().method_9564(), alice);
            reopen(alice);
            click("Inbox");
            assertTrue(shown().contains("[Re-listable]"));

            click("Payment of 10");
            click("Claim");
            assertEquals(10, balance(alice));
            click("Expired diamonds");
            click("Relist");
            // The balance is only the 10 c just claimed, and the relist is refused for lack of
            // funds, creating nothing.
            assertTrue(TestGame.chat(alice).contains("Not enough funds to pay the relist fee."), TestGame.chat(alice));
            assertTrue(AHDatabaseManager.getPlayerActiveListings(a).isEmpty());
            DatabaseManager.setBalance(a, "c", 100);
            click("Expired diamonds");
            click("Relist");
            var relisted = AHDatabaseManager.getPlayerActiveListings(a);
            assertEquals(1, relisted.size());
            assertEquals(6, relisted.get(0).priceEach);
            click("Claim All");
            assertTrue(AHDatabaseManager.getInboxMessages(a).stream().allMatch(m -> m.isClaimed));
            assertEquals(class_1802.field_8620, DatabaseManager.getItemInSlot(a, 0, 1).method_7909()); // slot 0 holds the relisted diamonds
            assertTrue(itemShown(class_1802.field_8477) && itemShown(class_1802.field_8620));
            click("Clear Claimed");
            assertTrue(AHDatabaseManager.getInboxMessages(a).isEmpty());
            assertTrue(shown().contains("Your inbox is empty."));
            mc().keyPress(256, 0, 0);
            // Closing the menu leaves the relisted diamonds in slot 0 and the claimed iron in slot
            // 1.
            assertEquals(2, DatabaseManager.getItemInSlot(a, 0, 0).method_7947());
            assertEquals(class_1802.field_8620, DatabaseManager.getItemInSlot(a, 0, 1).method_7909());
        }
    }

    @Test
    void searchCategoryAndSortChangeTheRowsShown(@TempDir Path dir) throws Exception {
        try (TestGame game = TestGame.start(dir)) {
            class_3222 bob = game.join("Bob", 0);
            listing(bob, class_1802.field_8802, 1, 8);
            listing(bob, class_1802.field_20391, 5, 1);
            listing(bob, class_1802.field_8620, 2, 3);
            openAs(game, "Alice", 0);

            clickField("Search...");
            // The rows are filtered as the text is typed, with no Enter pressed.
            mc().typeText("iron");
            String searched = shown();
            assertTrue(searched.contains("Iron Ingot") && !searched.contains("Stone") && !searched.contains("Diamond Swor."), searched);
            // Four of the presses fill uses for erasing, one per typed letter, bring the stone
            // listing back.
            for (int i = 0; i < 4; i++) mc().keyPress(259, 0, 0);
            assertTrue(shown().contains("Stone"));

            click("Category: All");
            click("Weapons");
            String weapons = shown();
            assertTrue(weapons.contains("Category: Weapons") && weapons.contains("Diamond Swor."), weapons);
            assertFalse(weapons.contains("Stone") || weapons.contains("Iron Ingot"), weapons);
            click("Category: Weapons");
            click("All");

            // The sort button shows the current order, and one click turns Newest into Lowest
            // Price.
            click("Newest");
            String byPrice = shown();
            assertTrue(byPrice.contains("Lowest Price"));
            int stone = byPrice.indexOf("Stone"), iron = byPrice.indexOf("Iron Ingot"), sword = byPrice.indexOf("Diamond Swor.");
            // Positions in the frame text give drawing order: stone at 1 c, iron at 3 c, then the
            // sword at 8 c.
            assertTrue(stone >= 0 && stone < iron && iron < sword, byPrice);
        }
    }

    @Test
    void warehouseTabClickShowsThatTabsItems(@TempDir Path dir) throws Exception {
        try (TestGame game = TestGame.start(dir)) {
            UUID a = TestGame.uuid("Alice");
            DatabaseManager.setUnlockedTabs(a, 6);
            // Tab index 3 is the tab labelled Tab 4, because labels count from 1.
            DatabaseManager.setItemInSlot(a, 3, 0, TestGame.stack(class_1802.field_20391, 1));
            DatabaseManager.setItemInSlot(a, 0, 0, TestGame.stack(class_1802.field_8477, 1));
            DatabaseManager.setItemInSlot(a, 1, 0, TestGame.stack(class_1802.field_8620, 1));
            openAs(game, "Alice", 0);
            assertTrue(itemShown(class_1802.field_8477) && !itemShown(class_1802.field_8620));

            click("Tab 2");
            assertTrue(itemShown(class_1802.field_8620) && !itemShown(class_1802.field_8477));
            click("Tab 1");
            assertTrue(itemShown(class_1802.field_8477));
            assertFalse(shown().contains("Tab 4")); // three tabs fit beside the arrows
            click(">");
            assertTrue(shown().contains("Tab 4") && !shown().contains("Tab 1"));
            click("Tab 4");
            assertTrue(itemShown(class_1802.field_20391) && !itemShown(class_1802.field_8477));
        }
    }

    @Test
    void resizeModeAndAuctionColumnsPersistAcrossReopening(@TempDir Path dir) throws Exception {
        try (TestGame game = TestGame.start(dir)) {
            UUID a = TestGame.uuid("Alice");
            DatabaseManager.setItemInSlot(a, 0, 8, TestGame.stack(class_1802.field_8477, 1)); // last column
            class_3222 alice = openAs(game, "Alice", 0);
            assertTrue(itemShown(class_1802.field_8477));

            click("«"); // compact warehouse: five columns
            assertFalse(itemShown(class_1802.field_8477));
            // Clicking the A:3c button sets two auction columns. The compact mode and the column
            // count are both written at once to the properties file read below.
            click("A:3c");
            assertTrue(shown().contains("2c"));
            java.util.Properties props = new java.util.Properties();
            // The file sits in the config folder of the client game directory that TestGame set
            // under the test folder, and each key is prefixed with the player's UUID.
            try (var in = java.nio.file.Files.newInputStream(mc().field_1697.toPath().resolve("config/welrolin_layout.properties"))) {
                props.load(in);
            }
            assertEquals("1", props.getProperty(a + ".mode"));
            assertEquals("2", props.getProperty(a + ".cols"));

            mc().keyPress(256, 0, 0);
            assertNull(mc().field_1755);
            reopen(alice);
            String reopened = shown();
            // After reopening, both the compact mode and the two auction columns come back from
            // the saved file.
            assertTrue(reopened.contains("2c") && !reopened.contains("A:"), reopened);
            assertFalse(itemShown(class_1802.field_8477));
        }
    }

    @Test
    void adminCreatesAndRemovesAServerOrder(@TempDir Path dir) throws Exception {
        try (TestGame game = TestGame.start(dir)) {
            class_3222 admin = openAs(game, "Admin", 2);
            click("Admin");
            String tab = shown();
            assertTrue(tab.contains("Moderate") && tab.contains("Categories") && tab.contains("No server orders."), tab);

            click("New Server Order");
            assertTrue(shown().contains("Create Server Order"));
            fill("Price each", "40");
            // Nothing is typed into the item field, yet the stored order below is for
            // minecraft:diamond.
            click("Type: Server Sells (players buy from it)");
            click("Confirm");
            var orders = AHDatabaseManager.getServerOrdersList();
            assertEquals(1, orders.size());
            // Each stored server order is one formatted string naming item, type, price and admin.
            assertTrue(orders.get(0).contains("Item: minecraft:diamond | Type: BUY | Price: 40 c | Admin: Admin"), orders.get(0));
            assertTrue(shown().contains("[BUY] §fDiamond"));

            assertTrue(AHDatabaseManager.addServerOrder("minecraft:stone", "SELL", 3, "c", "Other"));
            // An order added behind the open screen appears only after Refresh.
            assertFalse(shown().contains("[SELL] §fStone"));
            click("Refresh");
            assertTrue(shown().contains("[SELL] §fStone"));
            // X in the BUY row removes only that order; the SELL order stays.
            clickInRow("[BUY] §fDiamond", "X");
            assertEquals(1, AHDatabaseManager.getServerOrdersList().size());
            assertFalse(shown().contains("[BUY] §fDiamond"));
            assertTrue(TestGame.chat(admin).contains("Created a server BUY order for minecraft:diamond at 40 c."), TestGame.chat(admin));
        }
    }

    @Test
    void adminModeratesListingsPriceCompleteAndCancel(@TempDir Path dir) throws Exception {
        try (TestGame game = TestGame.start(dir)) {
            class_3222 bob = game.join("Bob", 0);
            String diamonds = listing(bob, class_1802.field_8477, 2, 7);
            listing(bob, class_1802.field_20391, 3, 1);
            listing(bob, class_1802.field_8620, 4, 2);
            openAs(game, "Admin", 2);
            click("Admin");
            click("Moderate");

            // $ on a row opens the price form for that one listing.
            clickInRow("[SELL] §fDiamond", "$");
            assertTrue(shown().contains("Moderate Listing"));
            fill("Price each", "9");
            click("Set Price");
            clickInRow("[SELL] §fStone", "✓");
            clickInRow("[SELL] §fIron Ingot", "X");
            var left = AHDatabaseManager.getPlayerActiveListings(id(bob));
            assertEquals(1, left.size());
            assertEquals(diamonds, left.get(0).id);
            assertEquals(9, left.get(0).priceEach);
            // Completing the stone pays the seller 3 × 1 = 3 c into the inbox, while the price
            // change and the cancelled iron add no currency.
            assertEquals(3, AHDatabaseManager.getInboxMessages(id(bob)).stream().mapToLong(m -> m.currencyAmount).sum()); // the completed stone
            String rows = shown();
            assertFalse(rows.contains("Stone") || rows.contains("Iron Ingot"), rows);
        }
    }

    @Test
    void adminCreatesAssignsAndDeletesACategory(@TempDir Path dir) throws Exception {
        try (TestGame game = TestGame.start(dir)) {
            openAs(game, "Admin", 2);
            click("Admin");
            click("Categories");
            click("New Category");
            // The category form and the assign form share a field with the placeholder e.g.
            // minecraft:diamond; here it takes the category name.
            fill("e.g. minecraft:diamond", "Gems");
            click("Confirm");
            assertTrue(AHDatabaseManager.getCategories().contains("Gems"));
            assertTrue(shown().contains("Gems §e(Custom)"));

            click("Assign Item");
            assertTrue(shown().contains("Assign Item to Gems"));
            fill("e.g. minecraft:diamond", "minecraft:emerald");
            click("Confirm");
            // Emerald stacks now resolve to the custom category.
            assertEquals("Gems", AHDatabaseManager.getItemCategory(TestGame.stack(class_1802.field_8687, 1)));

            clickInRow("Gems", "X");
            assertFalse(AHDatabaseManager.getCategories().contains("Gems"));
            assertFalse(shown().contains("Gems"));
        }
    }

    @Test
    void adminUtilitiesBackUpForceExpireAndAnnounceMaintenance(@TempDir Path dir) throws Exception {
        try (TestGame game = TestGame.start(dir)) {
            class_3222 bob = game.join("Bob", 0);
            String lid = AHDatabaseManager.generateUniqueId("PS");
            // The ninth argument is 0, giving a listing that Run Expiry Check removes below.
            assertTrue(AHDatabaseManager.createListing(lid, id(bob), false, TestGame.stack(class_1802.field_8477, 1), 1, 5, "c", 0, 0, 0, false));
            class_3222 admin = openAs(game, "Admin", 2);
            click("Admin");
            click("Logs");

            click("Back Up Database");
            String said = TestGame.chat(admin);
            int at = said.indexOf("Database backup created (");
            assertTrue(at >= 0, said);
            // 25 is the length of Database backup created (, so the substring is the stamp inside
            // the parentheses. The copy sits in RPG Auction House Backups, the folder the import
            // command reads from, and is deleted in finally.
            Path copy = Path.of("RPG Auction House Backups", "Player-AH-Backup-complete-" + said.substring(at + 25, said.indexOf(").", at)) + ".db");
            try (var c = java.sql.DriverManager.getConnection("jdbc:sqlite:" + copy.toAbsolutePath());
                 var ps = c.prepareStatement("SELECT COUNT(*) FROM listings WHERE id = ?")) {
                ps.setString(1, lid);
                try (var rs = ps.executeQuery()) {
                    assertEquals(1, rs.getInt(1), "the copy holds the listing made before it");
                }
            } finally {
                java.nio.file.Files.delete(copy);
            }
            click("Run Expiry Check");
            assertTrue(AHDatabaseManager.getPlayerActiveListings(id(bob)).isEmpty());
            // Expiry sends the listing back to the seller's inbox.
            assertFalse(AHDatabaseManager.getInboxMessages(id(bob)).isEmpty());
            click("Maintenance Notice");
            assertTrue(TestGame.chat(bob).contains("Server maintenance in 5 minutes"), TestGame.chat(bob));
            assertTrue(shown().contains("Admin Admin: Broadcas"), shown()); // the log row, cut to its width
        }
    }

    @Test
    void scrollingShowsLaterRowsAndClicksHitTheScrolledRow(@TempDir Path dir) throws Exception {
        try (TestGame game = TestGame.start(dir)) {
            class_3222 bob = game.join("Bob", 0);
            for (int price = 1; price <= 12; price++) listing(bob, class_1802.field_20391, 1, price);
            openAs(game, "Alice", 0);
            click("Newest"); // cheapest first
            class_332.Drawn first = find("1 c");
            assertFalse(frame().strings.contains("12 c")); // 2 columns x 4 rows show 8 of 12

            // Each scroll step moves one row of two cards: prices 1–8 become 3–10, then 5–12, and
            // the third step is clamped at the end.
            mc().mouseScroll(first.x(), first.y(), 0, -1);
            mc().mouseScroll(first.x(), first.y(), 0, -1);
            mc().mouseScroll(first.x(), first.y(), 0, -1); // already at the end
            var rows = frame().strings;
            assertTrue(rows.contains("12 c") && rows.contains("5 c") && !rows.contains("4 c"), String.join("|", rows));
            // One step back up shows 3–10 again.
            mc().mouseScroll(first.x(), first.y(), 0, 1);
            assertTrue(frame().strings.contains("3 c"));

            // The server player behind the local client, so the listings below belong to the one
            // viewing My Listings.
            class_3222 alice = mc().field_1724.serverPlayer();
            for (int qty = 1; qty <= 7; qty++) listing(alice, class_1802.field_8477, qty, 50);
            click("My Listings"); // 7 rows, 5 shown
            var before = frame().strings;
            mc().mouseScroll(first.x(), first.y(), 0, -1);
            mc().mouseScroll(first.x(), first.y(), 0, -1);
            // Only row counters starting with 0/ are kept, and the last one belongs to the bottom
            // row after scrolling.
            var after = frame().strings.stream().filter(t -> t.startsWith("0/")).toList();
            String lastRow = after.get(after.size() - 1);
            assertFalse(before.contains(lastRow), lastRow + " was shown before scrolling");
            click("X"); // the last row's cancel button
            // The counter reads 0/qty and quantities 1 to 7 are all different, so the number after
            // 0/ identifies the cancelled row.
            int qty = Integer.parseInt(lastRow.substring(2));
            assertTrue(AHDatabaseManager.getPlayerActiveListings(id(alice)).stream().noneMatch(l -> l.quantity == qty));
            assertEquals(6, AHDatabaseManager.getPlayerActiveListings(id(alice)).size());
        }
    }

    @Test
    void aToastShowsWhenThePlayersListingSells(@TempDir Path dir) throws Exception {
        try (TestGame game = TestGame.start(dir)) {
            class_3222 bob = game.join("Bob", 0);
            // Bob's order for 2 diamonds at 5 c matches the listing Alice confirms below, so the
            // sale happens as she confirms it.
            buyOrder(bob, "minecraft:diamond", 2, 5);
            UUID a = TestGame.uuid("Alice");
            DatabaseManager.setItemInSlot(a, 0, 0, TestGame.stack(class_1802.field_8477, 2));
            // 30 c is enough for the 24 c fee a 24-hour listing costs.
            DatabaseManager.setBalance(a, "c", 30);
            openAs(game, "Alice", 0);
            assertTrue(mc().method_1566().toasts.isEmpty());

            clickItem(class_1802.field_8477, 1);
            click("Sell Listing");
            fill("Price each", "5");
            click("Next");
            click("Confirm");
            assertEquals(1, mc().method_1566().toasts.size());
            assertInstanceOf(AHToast.class, mc().method_1566().toasts.get(0));
            String withToast = shown();
            assertTrue(withToast.contains("Listing Sold") && withToast.contains("Sold Diamond x2 for"), withToast);
            mc().keyPress(256, 0, 0);
            assertTrue(DatabaseManager.getItemInSlot(a, 0, 0).method_7960());
        }
    }

    @Test
    void listingOptionsDurationAnonymityRefillAndCurrencyReachTheServer(@TempDir Path dir) throws Exception {
        // A second currency group g is put into the global config before the server starts, and
        // finally removes it so other tests see the default config.
        ModConfig.CurrencyGroup gold = new ModConfig.CurrencyGroup();
        gold.denominations.add(new ModConfig.CurrencyDenomination("minecraft:iron_ingot", 1));
        ModConfig.get().currencyGroups.put("g", gold);
        try (TestGame game = TestGame.start(dir)) {
            class_3222 bob = game.join("Bob", 0);
            UUID a = TestGame.uuid("Alice");
            DatabaseManager.setItemInSlot(a, 0, 0, TestGame.stack(class_1802.field_8477, 2));
            DatabaseManager.setBalance(a, "g", 100);
            openAs(game, "Alice", 0);

            clickItem(class_1802.field_8477, 1);
            click("Sell Listing");
            // One click moves the duration from 24h to 72 hours; the clicks after it turn on
            // anonymity and auto refill and switch the currency from c to g.
            click("Duration: 24h");
            click("Public");
            click("Auto Refill: Off");
            click("c");
            click("g");
            fill("Price each", "5");
            click("Next");
            String confirm = shown();
            assertTrue(confirm.contains("Duration: 72 hours") && confirm.contains("Listing fee: 72 g"), confirm);
            click("Confirm");
            AHDatabaseManager.Listing l = AHDatabaseManager.getPlayerActiveListings(a).get(0);
            assertTrue(l.anonymous && l.autoRefill);
            assertEquals("g", l.currencyGroup);
            assertEquals(72 * 3600_000L, l.endTime.getTime() - l.startTime.getTime(), 5000);
            // The 72 g fee: 100 − 72 = 28.
            assertEquals(28, DatabaseManager.getBalance(a, "g"));
            assertTrue(TestGame.chat(bob).contains("A seller is selling Diamond"), TestGame.chat(bob));
        } finally {
            ModConfig.get().currencyGroups.remove("g");
        }
    }

    @Test
    void listingSetupRefusesPricesOutsideTheRulesAndEscapeClosesOnlyTheOverlay(@TempDir Path dir) throws Exception {
        try (TestGame game = TestGame.start(dir)) {
            class_3222 bob = game.join("Bob", 0);
            class_3222 carol = game.join("Carol", 0);
            DatabaseManager.setBalance(id(carol), "c", 100);
            // Carol's single 10 c bid gives diamonds a recorded average of 10, for which the
            // allowed range shown is 5 to 15.
            assertEquals("SUCCESS", AHDatabaseManager.placeBid(carol, auction(bob, class_1802.field_8477, 10, 0), 10)); // diamonds go for 10
            UUID a = TestGame.uuid("Alice");
            DatabaseManager.setItemInSlot(a, 0, 0, TestGame.stack(class_1802.field_8477, 2));
            DatabaseManager.setBalance(a, "c", 100);
            class_3222 alice = openAs(game, "Alice", 0);

            clickItem(class_1802.field_8477, 1);
            click("Sell Listing");
            assertTrue(shown().contains("Avg: 10.0 (allowed 5 - 15)"));
            clickField("Price each");
            // Letters are dropped, so 3x0 enters 30, above the 15 limit.
            mc().typeText("3x0"); // letters are not taken
            click("Next");
            assertTrue(clientChat().contains("Price must be between 5 and 15"), clientChat());
            assertTrue(shown().contains("List Item on the Market"));
            // Escape closes only the listing overlay; the auction screen itself stays open.
            mc().keyPress(256, 0, 0);
            assertSame(AuctionHouseScreen.class, mc().field_1755.getClass());
            assertFalse(shown().contains("List Item on the Market"));

            clickItem(class_1802.field_8477, 1);
            click("Auction");
            fill("Price each", "12");
            fill("Buyout (optional)", "8");
            // A buyout of 8 below the starting bid of 12 is refused with a client-side message,
            // and nothing is created.
            click("Next");
            assertTrue(clientChat().contains("The buyout price cannot be lower than the starting price."));
            assertTrue(AHDatabaseManager.getPlayerActiveListings(a).isEmpty() && AHDatabaseManager.getPlayerAuctions(a).isEmpty());
        }
    }

    @Test
    void actionsThePlayerCannotTakeAreNotOffered(@TempDir Path dir) throws Exception {
        try (TestGame game = TestGame.start(dir)) {
            class_3222 bob = game.join("Bob", 0);
            buyOrder(bob, "minecraft:iron_ingot", 2, 3);
            assertTrue(AHDatabaseManager.addServerOrder("minecraft:iron_ingot", "BUY", 2, "c", "Admin"));
            class_3222 alice = game.joinLocal("Alice", 0);
            auction(alice, class_1802.field_8802, 5, 0);
            DatabaseManager.setItemInSlot(id(alice), 0, 0, TestGame.stack(class_1802.field_20391, 1));
            // The PS-LOCK lock marks the stone slot as listed.
            DatabaseManager.lockSlot(id(alice), 0, 0, "PS-LOCK");
            alice.method_51469().placeBlock(POS, AHModRegistry.AUCTION_HOUSE.get().method_9564(), alice);
            reopen(alice);

            click("Iron Ingot"); // Bob wants iron, Alice has none: the button is greyed out
            assertEquals(0xA0A0A0, find("Fulfill Order").color());
            click("Fulfill Order");
            assertFalse(shown().contains("Fulfill Buy Order"));
            click("Admin"); // the server wants iron too
            // For the server's iron order the button is clickable, but the click only brings a
            // chat message because no iron is held.
            clickInRow("[BUY] §fIron Ing", "Fulfill Order");
            assertTrue(clientChat().contains("You have no matching item to sell."), clientChat());
            assertFalse(shown().contains("Fulfill Buy Order"));

            clickItem(class_1802.field_20391, 1); // locked: listed on the auction house
            // Right-clicking a locked slot offers no New Order choice.
            assertFalse(shown().contains("New Order"));

            click("Auctions");
            click("Diamond Swor."); // her own auction
            click("Place Bid");
            // Bidding on one's own auction opens no bid form.
            assertFalse(shown().contains("Place a Bid"));
        }
    }

    @Test
    void serverShopRowsSellToAndBuyFromThePlayer(@TempDir Path dir) throws Exception {
        try (TestGame game = TestGame.start(dir)) {
            assertTrue(AHDatabaseManager.addServerOrder("minecraft:diamond", "SELL", 4, "c", "Admin"));
            assertTrue(AHDatabaseManager.addServerOrder("minecraft:iron_ingot", "BUY", 2, "c", "Admin"));
            UUID a = TestGame.uuid("Alice");
            DatabaseManager.setBalance(a, "c", 100);
            DatabaseManager.setItemInSlot(a, 0, 0, TestGame.stack(class_1802.field_8620, 5));
            class_3222 alice = openAs(game, "Alice", 0);
            click("Admin");

            clickInRow("[SELL] §fDiamond", "Buy Now");
            fill("Qty", "3");
            // The server sells diamonds at 4 c: 3 × 4 = 12, and 100 − 12 = 88.
            assertTrue(shown().contains("Total: 12 c"));
            click("Buy Now");
            assertEquals(88, balance(alice));
            assertTrue(AHDatabaseManager.getInboxMessages(a).stream().anyMatch(m -> m.messageText.contains("Diamond x3")));

            clickInRow("[BUY] §fIron Ing", "Fulfill Order");
            // The server buys iron at 2 c: 5 × 2 = 10.
            assertTrue(shown().contains("You earn: 10 c"));
            click("Fulfill");
            assertTrue(DatabaseManager.getItemInSlot(a, 0, 0).method_7960());
            // The 10 c may land in the balance or in unclaimed inbox messages, so both are summed:
            // 88 + 10 = 98.
            assertEquals(98, balance(alice) + AHDatabaseManager.getInboxMessages(a).stream().filter(m -> !m.isClaimed).mapToLong(m -> m.currencyAmount).sum());
        }
    }

    @Test
    void adminRightClicksOpenModerationAndServerOrderForms(@TempDir Path dir) throws Exception {
        try (TestGame game = TestGame.start(dir)) {
            class_3222 bob = game.join("Bob", 0);
            listing(bob, class_1802.field_8477, 2, 7);
            DatabaseManager.setItemInSlot(TestGame.uuid("Admin"), 0, 0, TestGame.stack(class_1802.field_8620, 1));
            class_3222 admin = openAs(game, "Admin", 2);

            assertTrue(hover("Diamond").contains("Right-click to moderate"));
            // For an admin, button 1 on a listing card opens the moderation form, titled with the
            // item and its real seller.
            click("Diamond", 1);
            assertTrue(shown().contains("Diamond (Bob)"));
            click("Force Cancel");
            assertTrue(AHDatabaseManager.getPlayerActiveListings(id(bob)).isEmpty());

            click("Admin");
            // On the Admin tab, button 1 on a warehouse stack opens a server order form with that
            // item's id filled in.
            clickItem(class_1802.field_8620, 1);
            assertTrue(shown().contains("minecraft:iron_ingot"));
            click("Confirm");
            // Confirmed without typing a price, the form stores a SELL order at 100 c.
            assertTrue(AHDatabaseManager.getServerOrdersList().get(0).contains("Item: minecraft:iron_ingot | Type: SELL | Price: 100 c"));

            click("New Server Order");
            fill("e.g. minecraft:diamond", "minecraft:nope");
            click("Confirm");
            // An unknown item id is refused on the client, and no second order is added.
            assertTrue(clientChat().contains("Invalid item ID: minecraft:nope"), clientChat());
            assertEquals(1, AHDatabaseManager.getServerOrdersList().size());
        }
    }

    @Test
    void compactWarehouseScrollsItsColumnsAndTheHiddenOneExpandsOnClick(@TempDir Path dir) throws Exception {
        try (TestGame game = TestGame.start(dir)) {
            DatabaseManager.setItemInSlot(TestGame.uuid("Alice"), 0, 8, TestGame.stack(class_1802.field_8477, 1));
            openAs(game, "Alice", 0);
            // Compact mode shows five of the nine columns, so the diamond in the ninth is hidden.
            click("«");
            assertFalse(itemShown(class_1802.field_8477));
            for (int i = 0; i < 4; i++) click(">"); // the column arrow, drawn after the tab arrow
            // Four one-column steps move the view from columns 1–5 to 5–9, bringing the ninth into
            // view.
            assertTrue(itemShown(class_1802.field_8477));
            class_332.Drawn resize = find("«");
            for (int i = 0; i < 4; i++) mc().mouseScroll(resize.x() - 20, resize.y() + 30, 0, 1); // wheel over the warehouse
            // Four wheel steps up undo the four arrow clicks.
            assertFalse(itemShown(class_1802.field_8477));

            // A second « click hides warehouse and inventory altogether, and » brings the full
            // warehouse back.
            click("«");
            String hidden = shown();
            assertFalse(hidden.contains("Warehouse") || hidden.contains("Inventory"), hidden);
            click("»");
            assertTrue(itemShown(class_1802.field_8477) && shown().contains("Warehouse Storage"));
        }
    }

    @Test
    void tooltipsDescribeCardsLockedSlotsAndBalances(@TempDir Path dir) throws Exception {
        try (TestGame game = TestGame.start(dir)) {
            class_3222 bob = game.join("Bob", 0);
            String lid = AHDatabaseManager.generateUniqueId("PS");
            // The third argument true makes this listing anonymous.
            assertTrue(AHDatabaseManager.createListing(lid, id(bob), true, TestGame.stack(class_1802.field_8477, 2), 2, 7, "c", 24, 0, 0, false));
            auction(bob, class_1802.field_8620, 12, 30);
            UUID a = TestGame.uuid("Alice");
            DatabaseManager.setBalance(a, "c", 250);
            DatabaseManager.setItemInSlot(a, 0, 0, TestGame.stack(class_1802.field_20391, 1));
            DatabaseManager.lockSlot(a, 0, 0, "PS-LOCK");
            openAs(game, "Alice", 0);

            String card = hover("Diamond");
            // The tooltip writes the currency in capitals, 7 C, while the card itself shows 7 c.
            assertTrue(card.contains("Listing ID: " + lid) && card.contains("Price each: 7 C") && card.contains("Seller: Anonymous"), card);
            assertFalse(card.contains("Bob"), card);
            String slot = hoverItem(class_1802.field_20391);
            assertTrue(slot.contains("Listed on the Auction House (PS-LOCK)"), slot);
            // The balance readout is hovered by its number, and its tooltip splits the amount into
            // warehouse and total.
            String balance = hover("250");
            assertTrue(balance.contains("Warehouse: 250") && balance.contains("Total: 250"), balance);
            click("Auctions");
            String auctionCard = hover("Iron Ingot");
            assertTrue(auctionCard.contains("Current bid: 12 C") && auctionCard.contains("Buyout: 30 C") && auctionCard.contains("Seller: Bob"), auctionCard);

            reopen(game.joinLocal("Admin", 2)); // an op sees who is behind the anonymous listing
            String real = hover("Diamond");
            assertTrue(real.contains("Seller: Anonymous") && real.contains("Real seller: Bob"), real);
        }
    }

    @Test
    void listsAStackFromThePlayersInventory(@TempDir Path dir) throws Exception {
        try (TestGame game = TestGame.start(dir)) {
            class_3222 alice = game.joinLocal("Alice", 0);
            alice.method_31548().method_5447(4, TestGame.stack(class_1802.field_8620, 3)); // hotbar slot 5
            DatabaseManager.setBalance(id(alice), "c", 50);
            alice.method_51469().placeBlock(POS, AHModRegistry.AUCTION_HOUSE.get().method_9564(), alice);
            reopen(alice);

            clickItem(class_1802.field_8620, 1);
            click("Sell Listing");
            fill("Price each", "4");
            click("Next");
            click("Confirm");
            // Listing from the inventory empties inventory slot 4 and moves the iron into
            // warehouse tab 0, at the slot the listing records.
            assertTrue(alice.method_31548().method_5438(4).method_7960());
            AHDatabaseManager.Listing l = AHDatabaseManager.getPlayerActiveListings(id(alice)).get(0);
            assertEquals(3, l.quantity);
            assertEquals(class_1802.field_8620, DatabaseManager.getItemInSlot(id(alice), 0, l.slotIndex).method_7909());
            assertTrue(itemShown(class_1802.field_8620)); // the open menu shows it moved, and closing keeps it there
            mc().keyPress(256, 0, 0);
            assertEquals(3, DatabaseManager.getItemInSlot(id(alice), 0, l.slotIndex).method_7947());
        }
    }

    @Test
    void customCategoriesFromTheServerFilterBrowse(@TempDir Path dir) throws Exception {
        try (TestGame game = TestGame.start(dir)) {
            // The category and its assignment exist before the screen opens, so the category list
            // the client receives already includes Gems.
            assertTrue(AHDatabaseManager.createCategory("Gems"));
            assertTrue(AHDatabaseManager.assignCategory("minecraft:emerald", "Gems"));
            class_3222 bob = game.join("Bob", 0);
            listing(bob, class_1802.field_8687, 1, 2);
            listing(bob, class_1802.field_8477, 1, 3);
            openAs(game, "Alice", 0);

            click("Category: All");
            click("Gems");
            String gems = shown();
            assertTrue(gems.contains("Category: Gems") && gems.contains("Emerald") && !gems.contains("Diamond"), gems);
        }
    }
}
