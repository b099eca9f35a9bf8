/*
 * Drives the auction-house database layer through its public static calls, the way the payload
 * handlers and the server tick call them, with one TestGame per test. Results are checked through
 * the warehouse API (slot contents, slot locks, currency), through unclaimed inbox rows, through
 * the toast packets recorded for each player, and through direct SQL on the manager's private
 * connection, which is reached by reflection. The helpers list, order and auction repeat the work
 * the create handlers do around the database call: the stack is placed into warehouse tab 0 and
 * its slot is locked under the new id. list and order then run matching, so any trade has already
 * happened when the helper returns. Some tests add database triggers that abort updates, which
 * makes writes fail while the test watches the effect.
 */
package com.welrolin.db;

import com.rpgwarehouse.storage.RPGWarehouseMod;
import com.rpgwarehouse.storage.api.IWarehouseAPI;
import com.rpgwarehouse.storage.db.DatabaseManager;
import com.rpgwarehouse.storage.platform.Platform;
import com.welrolin.TestGame;
import com.welrolin.db.AHDatabaseManager.InboxMessage;
import com.welrolin.db.AHDatabaseManager.Listing;
import com.welrolin.network.AHPackets;
import com.welrolin.registry.AHModRegistry;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.*;

import static com.welrolin.TestGame.chat;
import static com.welrolin.TestGame.stack;
import static com.welrolin.db.AHDatabaseManager.*;
import static org.junit.jupiter.api.Assertions.*;

/** The database layer through its public calls, as the payload handlers and the server tick call them. */
class AHDatabaseManagerTest {
    /**
     * The warehouse side that holds player slots, slot locks and currency, read and written
     * alongside the auction tables.
     */
    private static final IWarehouseAPI WH = RPGWarehouseMod.getAPI();
    private static final class_1792 DIAMOND = class_1802.field_8477, EMERALD = class_1802.field_8687,
            STONE = class_1802.field_20391, SWORD = class_1802.field_8802;

    // ---- helpers ----

    /** As the create-listing handler: the stack sits in warehouse tab 0, its slot locked under the listing id. */
    private static String list(UUID seller, int slot, class_1792 item, int n, long price, int hours, boolean refill) {
        // The id is made before the slot is locked, because the lock is stored under the listing
        // id.
        String id = generateUniqueId("PS");
        // The stack is placed and locked before the row exists, matching the handler's order, so a
        // sale made during matchListing finds the item in its slot.
        WH.setItemInSlot(seller, 0, slot, stack(item, n));
        WH.lockSlot(seller, 0, slot, id);
        assertTrue(createListing(id, seller, false, stack(item, n), n, price, "c", hours, 0, slot, refill));
        // Creating a row does no matching on its own; this call makes a waiting buy order or
        // server order trade against the new listing straight away.
        matchListing(id);
        return id;
    }

    /** As the create-buy-order handler (after taking the money). */
    private static String order(UUID buyer, String itemId, int n, long price) {
        String id = generateUniqueId("PO");
        assertTrue(createBuyOrder(id, buyer, itemId, n, price, "c"));
        // As with listings, matching is a separate call, made after the row is written.
        matchBuyOrder(id);
        return id;
    }

    /** As the create-auction handler. */
    private static String auction(UUID seller, int slot, class_1792 item, int n, long start, long buyout, int hours) {
        String id = generateUniqueId("PA");
        WH.setItemInSlot(seller, 0, slot, stack(item, n));
        WH.lockSlot(seller, 0, slot, id);
        // Auctions are never matched, so nothing beyond the lock and the row is done here.
        assertTrue(createAuction(id, seller, false, stack(item, n), n, start, buyout, "c", hours, 0, slot));
        return id;
    }

    /**
     * Reads tab 0 only, which is where every helper puts items; an emptied slot reads as 0 in the
     * tests.
     */
    private static int count(UUID p, int slot) { return WH.getItemInSlot(p, 0, slot).method_7947(); }

    private static long balance(UUID p) { return WH.countCurrency(p, "c"); }

    private static List<InboxMessage> inbox(UUID p) { return getInboxMessages(p); }

    private static InboxMessage message(UUID p, String text) {
        return inbox(p).stream().filter(m -> m.messageText.contains(text)).findFirst().orElseThrow(() -> new AssertionError(text + " not in inbox"));
    }

    /** Currency waiting in the player's unclaimed inbox rows. */
    private static long money(UUID p) {
        // Only unclaimed rows are summed, so payouts count here until claimed, even though the
        // warehouse balance has not changed.
        return inbox(p).stream().filter(m -> !m.isClaimed).mapToLong(m -> m.currencyAmount).sum();
    }

    /** Items waiting in the player's unclaimed inbox rows, as "Name xN". */
    private static List<String> items(UUID p) {
        List<String> out = new ArrayList<>();
        for (InboxMessage m : inbox(p)) {
            // Claimed rows and rows without item text, such as pure money messages, are skipped.
            if (m.isClaimed || m.itemSnbt == null) continue;
            class_1799 s = snbtToItem(m.itemSnbt);
            out.add(s.method_7964().getString() + " x" + s.method_7947());
        }
        // Sorted so the asserts do not depend on the order of inbox rows.
        Collections.sort(out);
        return out;
    }

    /** The descriptions of the toasts the server sent this player. */
    private static List<String> toasts(class_3222 p) {
        // Reads the payloads the test platform recorded for this UUID and keeps only toasts; a
        // player who was sent nothing gives an empty list.
        return Platform.get().sentToPlayers.getOrDefault(p.method_5667(), List.of()).stream()
                .filter(x -> x instanceof AHPackets.ShowToastPayload)
                .map(x -> ((AHPackets.ShowToastPayload) x).description().getString()).toList();
    }

    private static Connection db() throws Exception {
        // The connection is a private static field, so it is read by reflection and passed null as
        // the instance.
        Field f = AHDatabaseManager.class.getDeclaredField("connection");
        f.setAccessible(true);
        return (Connection) f.get(null);
    }

    private static String query(String sql, String arg) throws Exception {
        try (PreparedStatement ps = db().prepareStatement(sql)) {
            ps.setString(1, arg);
            try (ResultSet rs = ps.executeQuery()) {
                // Returns the first column of the first row, or null when no row matches.
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    private static String status(String table, String id) throws Exception {
        // The table name is concatenated because a table name cannot be bound as a parameter; the
        // callers pass only fixed names.
        return query("SELECT status FROM " + table + " WHERE id = ?", id);
    }

    private static Listing row(String id) {
        // Searches all active rows with no filter or sort; a row that is no longer active throws
        // instead of returning null.
        return getActiveListings(null, null, null, false).stream().filter(l -> l.id.equals(id)).findFirst().orElseThrow();
    }

    /** The id the client sees for the server order on this item (from the browse list). */
    private static String serverOrderId(class_1792 item) {
        // Server orders get ids the test does not choose, so the id is found through the browse
        // list, just as a client would see it.
        return getActiveListings(null, null, null, false).stream()
                .filter(l -> l.isServerOrder && l.getItemStack().method_7909() == item).findFirst().orElseThrow().id;
    }

    private static List<String> ids(List<Listing> list) { return list.stream().map(l -> l.id).toList(); }

    /**
     * Drops one id before comparing order, so a row whose timestamp cannot be compared reliably
     * does not affect the result.
     */
    private static List<String> byStart(List<Listing> list, String without) {
        return list.stream().map(l -> l.id).filter(id -> !id.equals(without)).toList();
    }

    // ---- tests ----

    @Test
    void initSeedsTheDefaultCategoriesOnce(@TempDir Path dir) throws Exception {
        // The default categories expected after the first start, in the order getCategories
        // returns them.
        List<String> seeded = List.of("Armor", "Blocks", "Resources", "Tools", "Uncategorized", "Weapons");
        try (TestGame game = TestGame.start(dir)) {
            assertEquals(seeded, getCategories());
        }
        // Opening the same world again seeds nothing twice.
        try (TestGame game = TestGame.start(dir)) {
            // The second start reuses the same directory, so the database already exists and must
            // not gain duplicate categories.
            assertEquals(seeded, getCategories());
        }
    }

    @Test
    void listingAndBuyOrderMatchBothWays(@TempDir Path dir) throws Exception {
        try (TestGame game = TestGame.start(dir)) {
            class_3222 alice = game.join("Alice", 0), bob = game.join("Bob", 0);
            UUID a = alice.method_5667(), b = bob.method_5667();

            // A new listing fills a waiting buy order at the midpoint of ask 10 and bid 15.
            String bo = order(b, "minecraft:diamond", 5, 15);
            // Five diamonds trade at 12 each, which is the midpoint of 10 and 15 rounded down:
            // Alice is owed 5 × 12 = 60, and Bob gets back 5 × (15 − 12) = 15 of the money held
            // for his bid.
            String l = list(a, 0, DIAMOND, 8, 10, 24, false);
            assertEquals("FILLED", status("buy_orders", bo));
            assertEquals("ACTIVE", status("listings", l));
            // 8 listed minus 5 sold leaves 3, which matches the slot count; the slot stays locked
            // because the listing is still active.
            assertEquals(3, row(l).quantity - row(l).soldQuantity);
            assertEquals(3, count(a, 0));
            assertTrue(WH.isSlotLocked(a, 0, 0));
            assertEquals(60, money(a));
            assertEquals(15, money(b), "the buyer gets 5 x (15 - 12) back");
            assertEquals(List.of("Diamond x5"), items(b));
            assertEquals(List.of("Sold Diamond x5 for 60 c"), toasts(alice));
            assertEquals(List.of("Received Diamond x5"), toasts(bob));
            // No offline-sale record, because Alice was online when the sale happened.
            assertTrue(DatabaseManager.OFFLINE_SALES.isEmpty());

            // A new buy order takes the rest of the listing while the seller is offline.
            game.server.leavePlayer(alice);
            // The new order of 4 at 10 takes the listing's remaining 3 at 10, so it stays ACTIVE
            // with 3 of 4 filled, and Alice's payout grows by 30 to 90.
            String bo2 = order(b, "minecraft:diamond", 4, 10);
            assertEquals("ACTIVE", status("buy_orders", bo2));
            assertEquals(3, getPlayerActiveBuyOrders(b).get(0).filledQuantity);
            assertEquals(90, money(a));
            assertEquals(List.of("Diamond x3", "Diamond x5"), items(b));
            // Because Alice was offline, the sale of 3 for 30 c is queued as an offline sale for
            // her to be told about later.
            assertEquals(List.of(new DatabaseManager.OfflineSale(a, "Auction House", "Diamond", 3, 30, "c")), DatabaseManager.OFFLINE_SALES);
        }
    }

    @Test
    void serverOrdersMatchNewListingsAndBuyOrdersUntilRemoved(@TempDir Path dir) throws Exception {
        try (TestGame game = TestGame.start(dir)) {
            class_3222 alice = game.join("Alice", 0), bob = game.join("Bob", 0);
            UUID a = alice.method_5667(), b = bob.method_5667();
            // The server buys diamonds at 20 and sells emeralds at 5, and the side is given in
            // lowercase here.
            assertTrue(addServerOrder("minecraft:diamond", "buy", 20, "c", "Admin"));
            assertTrue(addServerOrder("minecraft:emerald", "sell", 5, "c", "Admin"));

            // The server buys the whole listing at its own price, also out of the open menu.
            game.server.method_30002().placeBlock(new class_2338(0, 64, 0), AHModRegistry.AUCTION_HOUSE.get().method_9564(), alice);
            // Alice has the auction-house block open while she lists, so the sale runs with her
            // menu open.
            game.server.method_30002().useBlock(new class_2338(0, 64, 0), alice);
            String l = list(a, 0, DIAMOND, 4, 10, 24, false);
            // The server order takes all 4 diamonds at its own price of 20 instead of the ask of
            // 10, so the slot is emptied and unlocked and Alice is owed 80.
            assertEquals("SOLD", status("listings", l));
            alice.method_7346();
            assertEquals(0, count(a, 0));
            assertFalse(WH.isSlotLocked(a, 0, 0));
            assertEquals(80, money(a));
            assertEquals(List.of("Sold Diamond x4 to the server"), toasts(alice));

            // The server sells to a buy order at its price and the rest of the bid is refunded.
            String bo = order(b, "minecraft:emerald", 3, 8);
            // 3 emeralds at a bid of 8 hold 24; the server sells at 5, which costs 15, so 9 is
            // refunded.
            assertEquals("FILLED", status("buy_orders", bo));
            assertEquals(List.of("Emerald x3"), items(b));
            assertEquals(9, money(b));
            assertEquals(List.of("Bought Emerald x3 from the server"), toasts(bob));

            // Removing returns true only when an active server order for that item and side
            // exists.
            assertTrue(removeServerOrder("minecraft:diamond", "buy"));
            assertFalse(removeServerOrder("minecraft:stone", "buy"));
            String l2 = list(a, 1, DIAMOND, 2, 10, 24, false);
            // After removal, the new diamond listing at 10 finds no buyer and stays ACTIVE.
            assertEquals("ACTIVE", status("listings", l2), "a removed server order buys nothing");
        }
    }

    @Test
    void fulfillBuyOrderPartlyAndRefusedForOtherItemsAndLockedSlots(@TempDir Path dir) throws Exception {
        try (TestGame game = TestGame.start(dir)) {
            class_3222 alice = game.join("Alice", 0), bob = game.join("Bob", 0);
            UUID a = alice.method_5667(), b = bob.method_5667();
            // Bob wants 10 diamonds at 7 each.
            String bo = order(b, "minecraft:diamond", 10, 7);

            // Player order, from a warehouse slot, asking for 4 of 6.
            WH.setItemInSlot(a, 0, 2, stack(DIAMOND, 6));
            // Selling 4 out of a 6-stack in warehouse slot 2 leaves 2 behind and pays 4 × 7 = 28.
            assertTrue(fulfillBuyOrder(alice, bo, false, 0, 2, false, 4));
            assertEquals(2, count(a, 2));
            assertEquals(28, money(a));
            assertEquals(List.of("Diamond x4"), items(b));
            // The order is only partly filled, so it stays active with 4 of 10.
            assertEquals(4, getPlayerActiveBuyOrders(b).get(0).filledQuantity);
            assertEquals(List.of("Sold Diamond x4 to a player"), toasts(alice));
            assertEquals(List.of("Received Diamond x4"), toasts(bob));

            // Refused: another item, or a slot locked by a listing.
            WH.setItemInSlot(a, 0, 3, stack(STONE, 5));
            // A stone stack does not match a diamond order; the refusal is told in chat and the
            // stack is not touched.
            assertFalse(fulfillBuyOrder(alice, bo, false, 0, 3, false, 5));
            assertTrue(chat(alice).contains("That item does not match this buy order."), chat(alice));
            assertEquals(5, count(a, 3));
            // The same slot that sold before is refused once a listing lock sits on it, and keeps
            // its 2 diamonds.
            WH.lockSlot(a, 0, 2, "PSLOCKED");
            assertFalse(fulfillBuyOrder(alice, bo, false, 0, 2, false, 2));
            assertEquals(2, count(a, 2));
            assertFalse(fulfillBuyOrder(alice, bo, false, 0, 9, false, 1), "an empty slot sells nothing");
            assertEquals(28, money(a));

            // From the player's inventory.
            alice.method_31548().method_5447(4, stack(DIAMOND, 3));
            // Taken from player inventory slot 4, which empties it; 4 + 3 = 7 of the 10 are now
            // filled.
            assertTrue(fulfillBuyOrder(alice, bo, false, 0, 4, true, 3));
            assertTrue(alice.method_31548().method_5438(4).method_7960());
            assertEquals(7, getPlayerActiveBuyOrders(b).get(0).filledQuantity);
        }
    }

    @Test
    void expiredListingGoesToInboxAndIsRelisted(@TempDir Path dir) throws Exception {
        try (TestGame game = TestGame.start(dir)) {
            class_3222 alice = game.join("Alice", 0), bob = game.join("Bob", 0);
            UUID a = alice.method_5667();
            order(bob.method_5667(), "minecraft:diamond", 2, 9);
            // The waiting order for 2 at 9 buys 2 of the 5 at once, which leaves 3 in the slot.
            String l = list(a, 0, DIAMOND, 5, 9, 0, false); // zero hours: over at once; 2 of 5 sell at once
            assertEquals(3, count(a, 0));
            // A listing lasting 24 hours, to check that only the ended listing expires.
            String keep = list(a, 1, EMERALD, 2, 9, 24, false);
            try (var st = db().createStatement()) { // a listing that cannot be marked EXPIRED waits for the next run
                st.execute("CREATE TRIGGER fail BEFORE UPDATE OF status ON listings BEGIN SELECT RAISE(ABORT, 'disk full'); END");
                checkExpiredListings();
                st.execute("DROP TRIGGER fail");
            }

            // With the trigger dropped, this run expires the listing that the failed run left
            // ACTIVE.
            checkExpiredListings();
            assertEquals("EXPIRED", status("listings", l));
            assertEquals("ACTIVE", status("listings", keep));
            // The unsold 3 leave the slot for the inbox, and the lock is released, while the
            // emerald listing in slot 1 stays put.
            assertEquals(0, count(a, 0));
            assertFalse(WH.isSlotLocked(a, 0, 0));
            assertEquals(2, count(a, 1));
            assertEquals(List.of("Diamond x3"), items(a), "only the unsold part comes back");
            InboxMessage m = message(a, "expired");
            // The expiry message keeps the original price of 9 for relisting and marks the row as
            // a plain listing, not an auction.
            assertEquals(9, m.relistPrice);
            assertEquals(1, m.relistDuration);
            assertFalse(m.relistIsAuction);
            // The earlier sale toast comes first, then the expiry toast.
            assertEquals(List.of("Sold Diamond x2 for 18 c", "Diamond expired and went to your inbox"), toasts(alice));

            // A relisted message cannot be relisted again.
            WH.giveCurrency(a, "c", 5);
            // The first relist succeeds; a second relist of the same message is refused, so one
            // message yields at most one new listing.
            assertEquals("SUCCESS", relistFromInbox(m.id, alice));
            assertEquals("ALREADY_CLAIMED", relistFromInbox(m.id, alice));

            // A cancel message carries no relist price.
            assertTrue(cancelListing(keep, a));
            assertEquals("NOT_RELISTABLE", relistFromInbox(message(a, "Cancelled listing").id, alice));
        }
    }

    @Test
    void autoRefillTopsUpTheListingSlotAfterASale(@TempDir Path dir) throws Exception {
        try (TestGame game = TestGame.start(dir)) {
            class_3222 alice = game.join("Alice", 0), bob = game.join("Bob", 0);
            UUID a = alice.method_5667(), b = bob.method_5667();
            // The listing in slot 2 is priced at 50, above the order below, so it never trades and
            // its 7 stay locked in place.
            String locked = list(a, 2, DIAMOND, 7, 50, 24, false); // a locked slot is never a source
            WH.setItemInSlot(a, 0, 3, stack(DIAMOND, 2));
            WH.setItemInSlot(a, 0, 4, stack(STONE, 9));
            WH.setItemInSlot(a, 0, 5, stack(DIAMOND, 5));
            // The refill listing sits in slot 0 with 4 diamonds at 10.
            String l = list(a, 0, DIAMOND, 4, 10, 24, true);

            // The order for 3 at 10 buys 3 from slot 0. The refill then tops the slot back up to 4
            // from unlocked diamond stacks: both of slot 3 and 1 from slot 5 (5 down to 4). It
            // skips slot 2 (locked) and slot 4 (stone), and the sold count goes back to 0.
            order(b, "minecraft:diamond", 3, 10);
            assertEquals(List.of("Diamond x3"), items(b));
            assertEquals(4, count(a, 0));
            assertEquals(7, count(a, 2));
            assertEquals(0, count(a, 3));
            assertEquals(9, count(a, 4));
            assertEquals(4, count(a, 5));
            assertEquals(0, row(l).soldQuantity);
            assertEquals("ACTIVE", status("listings", locked));

            // Without auto-refill the sold part stays sold.
            String plain = list(a, 6, EMERALD, 4, 10, 24, false);
            // A spare stack of emeralds, to show that a listing without refill does not draw on
            // it.
            WH.setItemInSlot(a, 0, 7, stack(EMERALD, 3));
            order(b, "minecraft:emerald", 1, 10);
            // One sold: slot 6 drops from 4 to 3, the sold count stays at 1, and slot 7 keeps its
            // 3.
            assertEquals(1, row(plain).soldQuantity);
            assertEquals(3, count(a, 6));
            assertEquals(3, count(a, 7));
        }
    }

    @Test
    void bidRefusalsOutbidAnnouncementAndBuyoutOverALeader(@TempDir Path dir) throws Exception {
        try (TestGame game = TestGame.start(dir)) {
            class_3222 alice = game.join("Alice", 0), bob = game.join("Bob", 0), carol = game.join("Carol", 0);
            UUID a = alice.method_5667(), b = bob.method_5667(), c = carol.method_5667();
            WH.giveCurrency(b, "c", 1000);
            WH.giveCurrency(c, "c", 1000);
            // 3 diamonds with a start price of 100 and a buyout of 500.
            String au = auction(a, 0, DIAMOND, 3, 100, 500, 24);

            assertEquals("CANNOT_BID_ON_OWN", placeBid(alice, au, 200));
            // A first bid may equal the start price; Bob's 100 is taken from his balance, which
            // leaves 900.
            assertEquals("SUCCESS", placeBid(bob, au, 100));
            assertEquals("ALREADY_HIGHEST_BIDDER", placeBid(bob, au, 150));
            // A later bid equal to the current bid of 100 is refused, while 120 is accepted.
            assertEquals("BID_TOO_LOW", placeBid(carol, au, 100), "a later bid must beat the current one by the increment");
            assertEquals("SUCCESS", placeBid(carol, au, 120));
            // The outbid announcement reaches the seller and gives the 20 c raise as well as the
            // new total.
            assertTrue(chat(alice).contains("[AH] Carol has outbid Bob for Diamond by 20 c, for a total of 120 c!"), chat(alice));
            assertEquals(List.of(au), getPlayerActiveBids(b).stream().map(x -> x.id).toList(), "an outbid bidder still sees the auction");

            try (var st = db().createStatement()) { // a failed write takes no money and refunds no leader
                st.execute("CREATE TRIGGER fail BEFORE UPDATE ON auctions BEGIN SELECT RAISE(ABORT, 'disk full'); END");
                assertEquals("DATABASE_ERROR", placeBid(bob, au, 200));
                assertEquals("DATABASE_ERROR", buyoutAuction(bob, au));
                // Both failed writes leave Bob at 900, and Carol, who still leads, is refunded
                // nothing.
                assertEquals(900, balance(b));
                assertEquals(0, money(c));
                st.execute("DROP TRIGGER fail");
            }

            // Buyout: the buyer pays the buyout price, the leader is refunded, the seller gets the buyout price.
            assertEquals("BUYOUT_SUCCESS", buyoutAuction(bob, au));
            // Bob is not the leader, so he pays the full buyout: 900 − 500 = 400. Carol's 120 goes
            // to her inbox, and Alice is owed the 500 buyout price.
            assertEquals("SOLD", status("auctions", au));
            assertEquals(400, balance(b));
            assertEquals(120, money(c));
            assertEquals(List.of("Diamond x3"), items(b));
            assertEquals(500, money(a));
            assertEquals(0, count(a, 0));
            assertFalse(WH.isSlotLocked(a, 0, 0));
            assertEquals(List.of("You won Diamond x3"), toasts(bob));
            assertEquals(List.of("Auction " + au + " sold for 500 c"), toasts(alice));
            // Once sold, the auction takes no more bids.
            assertEquals("AUCTION_NOT_ACTIVE", placeBid(carol, au, 600));
        }
    }

    @Test
    void leaderBuysOutForTheDifferenceAndOnlyTheSellerCancels(@TempDir Path dir) throws Exception {
        try (TestGame game = TestGame.start(dir)) {
            class_3222 alice = game.join("Alice", 0), bob = game.join("Bob", 0);
            UUID a = alice.method_5667(), b = bob.method_5667();
            WH.giveCurrency(b, "c", 100);
            String au = auction(a, 0, DIAMOND, 1, 10, 50, 24);
            // Bob's first bid of 10 leaves him 90 of his 100.
            assertEquals("SUCCESS", placeBid(bob, au, 10));
            // A bid at the buyout price buys out; the leader's held bid counts toward it.
            assertEquals("BUYOUT_SUCCESS", placeBid(bob, au, 60));
            // A bid of 60 at or over the buyout of 50 buys out. Bob's held 10 counts toward it, so
            // only 40 more is taken (90 → 50), and Alice is owed the buyout price of 50, not 60.
            assertEquals(50, balance(b));
            assertEquals(List.of("Diamond x1"), items(b));
            assertEquals(50, money(a));

            String c = auction(a, 1, STONE, 4, 10, 0, 24);
            // Bob is not the seller, so his cancel is refused.
            assertFalse(cancelAuction(b, c));
            assertEquals("SUCCESS", placeBid(bob, c, 10));
            assertFalse(cancelAuction(a, c), "an auction with a bid cannot be cancelled");
            assertEquals("ACTIVE", status("auctions", c));
            // Bob has 50 − 10 = 40 left after the stone bid, which is short of the buyout of 80.
            assertEquals("INSUFFICIENT_FUNDS", buyoutAuction(bob, auction(a, 2, EMERALD, 1, 10, 80, 24)));
        }
    }

    @Test
    void expiredAuctionsPayTheSellerOrReturnTheLot(@TempDir Path dir) throws Exception {
        try (TestGame game = TestGame.start(dir)) {
            class_3222 alice = game.join("Alice", 0), bob = game.join("Bob", 0);
            UUID a = alice.method_5667(), b = bob.method_5667();
            WH.giveCurrency(b, "c", 100);
            String sold = auction(a, 0, DIAMOND, 2, 50, 0, 1);
            // Still shows the existing zero-hours rule; this auction gets no bids.
            String unsold = auction(a, 1, EMERALD, 3, 40, 0, 0); // zero hours: over at once
            // Bob's bid of 60 on the 2 diamonds leaves his balance at 40.
            assertEquals("SUCCESS", placeBid(bob, sold, 60));
            // Bids are refused once an auction has ended, so the won auction is ended by hand.
            try (PreparedStatement ps = db().prepareStatement("UPDATE auctions SET end_time = ? WHERE id = ?")) {
                // The end time is set one second in the past, so the next check treats the won
                // auction as over.
                ps.setTimestamp(1, new Timestamp(System.currentTimeMillis() - 1000));
                ps.setString(2, sold);
                ps.executeUpdate();
            }

            // One run settles both auctions: the won lot goes to Bob with 60 to Alice, and the
            // unsold lot goes back to Alice's inbox.
            checkExpiredAuctions();
            assertEquals("SOLD", status("auctions", sold));
            assertEquals(List.of("Diamond x2"), items(b));
            assertEquals(60, money(a));
            assertEquals(0, count(a, 0));
            assertFalse(WH.isSlotLocked(a, 0, 0));
            assertEquals(List.of("You won Diamond x2"), toasts(bob));
            assertTrue(toasts(alice).contains("Auction " + sold + " sold for 60 c"), toasts(alice).toString());
            // 60 for 2 diamonds is averaged per item, which gives 30.
            assertEquals(30.0, getAveragePrices().get("minecraft:diamond").get("c"));

            assertTrue(toasts(alice).contains("Auction " + unsold + " ended with no bids"), toasts(alice).toString());

            // The returned lot is relisted as an auction at its start price.
            InboxMessage m = message(a, "expired with no bids");
            // The returned lot is marked for relisting as an auction.
            assertTrue(m.relistIsAuction);
            WH.giveCurrency(a, "c", 1);
            assertEquals("SUCCESS", relistFromInbox(m.id, alice));
            // Only the relisted auction is active; it keeps the start price of 40 and the quantity
            // of 3, and its stack sits locked in the warehouse slot recorded on the row.
            AuctionListing re = getActiveAuctions(null, null, null, false).get(0);
            assertEquals(1, getActiveAuctions(null, null, null, false).size());
            assertEquals(40, re.startPrice);
            assertEquals(3, re.quantity);
            assertEquals(3, count(a, re.slotIndex));
        }
    }

    @Test
    void browseListsFilterByCategoryAndSort(@TempDir Path dir) throws Exception {
        try (TestGame game = TestGame.start(dir)) {
            class_3222 alice = game.join("Alice", 0), bob = game.join("Bob", 0);
            UUID a = alice.method_5667(), b = bob.method_5667();
            // Three listings: diamond at 30 for 3 hours, stone at 10 for 1 hour, sword at 50 for 2
            // hours.
            String diamond = list(a, 0, DIAMOND, 1, 30, 3, false);
            String stone = list(a, 1, STONE, 1, 10, 1, false);
            String sword = list(a, 2, SWORD, 1, 50, 2, false);
            String iron = order(b, "minecraft:iron_ingot", 1, 20);
            assertTrue(addServerOrder("minecraft:emerald", "SELL", 5, "c", "Admin"));
            String emerald = serverOrderId(EMERALD);

            // The Resources filter returns the diamond listing, the iron buy order and the emerald
            // server order, so buy orders and server orders are sorted into categories too.
            assertEquals(Set.of(diamond, iron, emerald), new HashSet<>(ids(getActiveListings(null, "Resources", null, false))));
            // An empty search with a lowercase category name still finds the stone listing, so
            // category matching does not depend on case.
            assertEquals(List.of(stone), ids(getActiveListings("", "blocks", null, false)));
            // The text search is left to the client screen; the server sends every row.
            assertEquals(5, getActiveListings("diamond", null, "price", true).size());
            // Price descending: sword 50, diamond 30, iron 20, stone 10, emerald 5.
            assertEquals(List.of(sword, diamond, iron, stone, emerald), ids(getActiveListings(null, null, "price", false)));
            // By end time: listings of 1, 2 and 3 hours, a buy order shown for 24 hours, a server order for a year.
            assertEquals(List.of(stone, sword, diamond, iron, emerald), ids(getActiveListings(null, null, "time", true)));
            // By start time: the server order is stamped when the list is built. (The buy order is left
            // out: its database-stamped time is read in the JVM's time zone.)
            assertEquals(emerald, byStart(getActiveListings(null, null, "start_time", false), iron).get(0));
            // After iron is removed, four rows remain; the server order is newest, so it is first
            // in descending order and last, at index 3, in ascending order.
            assertEquals(emerald, byStart(getActiveListings(null, null, "start_time", true), iron).get(3));
            assertEquals(emerald, byStart(getActiveListings(null, null, null, true), iron).get(0), "no key: newest first");

            WH.giveCurrency(b, "c", 500);
            String aDiamond = auction(a, 3, DIAMOND, 1, 100, 0, 3);
            String aStone = auction(a, 4, STONE, 1, 120, 0, 1);
            String aSword = auction(a, 5, SWORD, 1, 80, 0, 2);
            assertEquals("SUCCESS", placeBid(bob, aDiamond, 150));
            // Bob's 150 on the diamond auction puts it above stone's 120 and sword's 80, so
            // ascending price order is sword, stone, diamond. The search text "x" filters nothing.
            List<String> byPrice = getActiveAuctions("x", null, "price", true).stream().map(x -> x.id).toList();
            assertEquals(List.of(aSword, aStone, aDiamond), byPrice, "a bid counts over the start price");
            assertEquals(List.of(aDiamond, aStone, aSword), getActiveAuctions(null, null, "price", false).stream().map(x -> x.id).toList());
            // By end time, the 1-hour stone ends first, then the 2-hour sword, then the 3-hour
            // diamond.
            assertEquals(List.of(aStone, aSword, aDiamond), getActiveAuctions(null, null, "time", true).stream().map(x -> x.id).toList());
        }
    }

    @Test
    void adminForceCancelsAndCompletesAuctionsAndOrders(@TempDir Path dir) throws Exception {
        try (TestGame game = TestGame.start(dir)) {
            class_3222 alice = game.join("Alice", 0), bob = game.join("Bob", 0);
            UUID a = alice.method_5667(), b = bob.method_5667();
            WH.giveCurrency(b, "c", 100);
            String au = auction(a, 1, EMERALD, 2, 30, 0, 24);
            // Bob's bid of 40 is held against the emerald auction.
            assertEquals("SUCCESS", placeBid(bob, au, 40));
            String bo = order(b, "minecraft:iron_ingot", 3, 7);
            assertTrue(addServerOrder("minecraft:stone", "SELL", 2, "c", "Admin"));
            String so = serverOrderId(STONE);

            // Force-cancel: the goods go back to the seller, the bid and the order money back to the buyer.
            assertTrue(forceCancelListingAdmin(au));
            // A second force-cancel of the same auction returns false, because it is no longer
            // active; so does an id that matches nothing.
            assertFalse(forceCancelListingAdmin(au));
            assertTrue(forceCancelListingAdmin(bo));
            assertTrue(forceCancelListingAdmin(so));
            assertFalse(forceCancelListingAdmin("PSNOPE23"));
            assertEquals("CANCELLED", status("auctions", au));
            assertEquals("CANCELLED", status("buy_orders", bo));
            assertEquals(List.of("Emerald x2"), items(a));
            assertEquals(0, count(a, 1));
            assertFalse(WH.isSlotLocked(a, 0, 1));
            // Bob gets back his bid of 40 plus the 3 × 7 = 21 held for the buy order.
            assertEquals(40 + 21, money(b));
            // Force-cancelling a server order removes it from the active server-order items.
            assertTrue(getActiveServerOrderItems().isEmpty());

            // Force-complete: the auction goes to its bidder, the order is filled.
            String au2 = auction(a, 3, EMERALD, 2, 30, 0, 24);
            assertEquals("SUCCESS", placeBid(bob, au2, 50));
            String bo2 = order(b, "minecraft:iron_ingot", 3, 7);
            // Force-complete gives the auction to its leader and fills the buy order, even though
            // no seller supplied the iron.
            assertTrue(forceCompleteListingAdmin(au2));
            assertTrue(forceCompleteListingAdmin(bo2));
            assertFalse(forceCompleteListingAdmin(au2));
            // A force-completed auction ends as ENDED, not SOLD, and cannot be completed a second
            // time.
            assertEquals("ENDED", status("auctions", au2));
            assertEquals("FILLED", status("buy_orders", bo2));
            assertEquals(0, count(a, 3));
            assertFalse(WH.isSlotLocked(a, 0, 3));
            // Alice is owed Bob's bid of 50, and the lot's slot is emptied and unlocked.
            assertEquals(50, money(a));
            assertEquals(List.of("Emerald x2", "Iron Ingot x3"), items(b));
        }
    }

    @Test
    void adminServerOrderPriceNewCategoryNamesAndAuditLogText(@TempDir Path dir) throws Exception {
        try (TestGame game = TestGame.start(dir)) {
            class_3222 alice = game.join("Alice", 0), bob = game.join("Bob", 0);
            UUID a = alice.method_5667();
            String l = list(a, 0, DIAMOND, 5, 10, 24, false);
            order(bob.method_5667(), "minecraft:stone", 1, 3);
            assertTrue(addServerOrder("minecraft:emerald", "SELL", 5, "c", "Admin"));

            // The server order is addressed by item and side in lowercase, although it was added
            // with "SELL".
            assertTrue(changeListingPriceAdmin("minecraft:emerald:sell", 7));
            assertEquals(7, row(serverOrderId(EMERALD)).priceEach);

            assertTrue(createCategory("Gems"));
            // Creating a category that already exists is refused, and deleting one that is gone is
            // refused too.
            assertFalse(createCategory("Gems"));
            assertTrue(deleteCategory("Gems"));
            assertFalse(deleteCategory("Gems"));
            assertFalse(changeListingPriceAdmin("PSNOPE23", 30), "nothing active under that id");
            // Assigning an item to a category that does not exist creates the category as well.
            assertTrue(assignCategory("minecraft:stone", "Ores"), "assigning to a new name creates the category");
            assertTrue(getCategories().contains("Ores"));
            assertEquals("Ores", getItemCategory(stack(STONE, 1)));

            List<String> logs = getAuditLogs(1, 50);
            // Creating a listing and a buy order each write an audit line naming the player, the
            // quantity, the item and, for listings, the price and id.
            assertTrue(logs.stream().anyMatch(s -> s.contains("Admin Alice: Listing Created: Alice listed 5 x minecraft:diamond for 10 c each (ID: " + l + ")")), logs.toString());
            assertTrue(logs.stream().anyMatch(s -> s.contains("Buy Order Created: Bob requested 1 x minecraft:stone")), logs.toString());
            // getAuditLogs takes a page number and a page size; page 2 with size 1 holds one entry
            // that differs from page 1's.
            assertEquals(1, getAuditLogs(2, 1).size());
            assertNotEquals(getAuditLogs(1, 1), getAuditLogs(2, 1));
        }
    }

    @Test
    void aCompleteCopyIsNotOverwritten(@TempDir Path dir) throws Exception {
        // nanoTime makes the name unique per run, so an older copy left in the shared folder
        // cannot make the first call fail.
        String time = "tdb-test-" + System.nanoTime();
        File folder = new File("RPG Auction House Backups");
        boolean folderExisted = folder.exists();
        try (TestGame game = TestGame.start(dir)) {
            assertTrue(backupCompleteDatabase(time));
            // A second copy under the same name is refused rather than replacing the first.
            assertFalse(backupCompleteDatabase(time), "an existing copy is not overwritten");
        } finally {
            // The cleanup runs even if an assert failed; the folder is removed only if this test
            // created it, and only once it is empty.
            new File(folder, "Player-AH-Backup-complete-" + time + ".db").delete();
            if (!folderExisted) folder.delete();
        }
    }

    @Test
    void averagePricesAndPlayerNameFallbacks(@TempDir Path dir) throws Exception {
        UUID zed = UUID.randomUUID();
        try (TestGame game = TestGame.start(dir)) {
            class_3222 alice = game.join("Alice", 0), bob = game.join("Bob", 0);
            UUID a = alice.method_5667(), b = bob.method_5667();

            // Sales: 2 diamonds at 10 and 2 at 20; a running auction with a bid of 300 for 3 emeralds.
            order(b, "minecraft:diamond", 2, 10);
            list(a, 0, DIAMOND, 2, 10, 24, false);
            // The first pair trades 2 diamonds at 10 and the second pair 2 at 20, so the average
            // is 15.
            order(b, "minecraft:diamond", 2, 20);
            list(a, 1, DIAMOND, 2, 20, 24, false);
            WH.giveCurrency(b, "c", 300);
            // A running auction's bid of 300 for 3 emeralds counts as 100 each, before the auction
            // has ended.
            assertEquals("SUCCESS", placeBid(bob, auction(a, 2, EMERALD, 3, 100, 0, 24), 300));
            Map<String, Map<String, Double>> avg = getAveragePrices();
            assertEquals(15.0, avg.get("minecraft:diamond").get("c"));
            assertEquals(100.0, avg.get("minecraft:emerald").get("c"));
            // Only the two traded items appear in the averages.
            assertEquals(2, avg.size());

            assertEquals("Server/NPC", resolvePlayerName(null));
            assertEquals("Server", resolvePlayerName(new UUID(0, 0)));
            // A UUID with no stored name falls back to the generic name.
            assertEquals("Player", resolvePlayerName(zed));
            savePlayerName(zed, "Zed");
            savePlayerName(zed, "Zedd");
            // The later save replaces the earlier one, both in name resolution and in the stored
            // row read back below.
            assertEquals("Zedd", resolvePlayerName(zed));
            assertEquals("Zedd", query("SELECT player_name FROM player_names WHERE player_uuid = ?", zed.toString()));
        }
    }
}
