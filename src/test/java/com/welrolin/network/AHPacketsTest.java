/*
 * Drives the auction house's server payload handlers end to end inside a TestGame, checking
 * refusals and rules through what players receive. Each test starts a game in a temporary folder
 * and joins players, and each player places and opens their own auction house block. Slots and
 * currency are seeded through the warehouse API, then payloads are sent as if from that player's
 * client. Results are read back in four ways: the newest sync payload of a type that Platform
 * recorded for the player, chat text, the count of the refusal sound, and the warehouse API. All
 * helpers share the game field and the client map, so player() only works once a test has set
 * game.
 */
package com.welrolin.network;

import com.rpgwarehouse.storage.RPGWarehouseMod;
import com.rpgwarehouse.storage.api.IWarehouseAPI;
import com.rpgwarehouse.storage.config.ModConfig;
import com.rpgwarehouse.storage.platform.Platform;
import com.welrolin.TestGame;
import com.welrolin.db.AHDatabaseManager.AuctionListing;
import com.welrolin.db.AHDatabaseManager.InboxMessage;
import com.welrolin.db.AHDatabaseManager.Listing;
import com.welrolin.network.AHPackets.*;
import com.welrolin.registry.AHModRegistry;
import net.minecraft.*;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;

/** Payload handler refusals and rules no screen test reaches, sent by a player's client through Platform while the auction house is open. */
class AHPacketsTest {
    /**
     * Shared warehouse API, used directly to seed item slots and currency and to read them back,
     * bypassing the auction handlers.
     */
    private static final IWarehouseAPI API = RPGWarehouseMod.getAPI();
    /**
     * Sound the handlers play on each refusal; fails() counts how often a player heard it.
     */
    private static final class_3414 FAIL = class_3417.field_15057;
    /**
     * Maps each player's UUID to the value of the client's field_1724 taken right after that
     * player joined, so send() can put it back before sending for them.
     */
    private final Map<UUID, class_746> clients = new HashMap<>();
    /**
     * Set by every test from its try-with-resources before any helper runs.
     */
    private TestGame game;

    /** A player joins on their own client, gets money, places an auction house block and opens it. */
    private class_3222 player(String name, int level, long money) {
        class_3222 p = game.joinLocal(name, level);
        // Captured right after joinLocal, so it holds whatever that join left in field_1724 for
        // this player.
        clients.put(p.method_5667(), class_310.method_1551().field_1724);
        // Every test prices in currency "c", so this is the only balance money() reads.
        API.giveCurrency(p.method_5667(), "c", money);
        // The map was filled on the line before, so the first player's block sits at x=2 and the
        // second at x=4, giving each player a separate block.
        class_2338 pos = new class_2338(clients.size() * 2, 64, 0);
        // Placing and then using the block is what opens the menu; the refresh test relies on open
        // menus being re-synced.
        game.server.method_30002().placeBlock(pos, AHModRegistry.AUCTION_HOUSE.get().method_9564(), p);
        game.server.method_30002().useBlock(pos, p);
        return p;
    }

    /** The payload leaves that player's client. */
    private void send(class_3222 p, class_8710 payload) {
        class_310.method_1551().field_1724 = clients.get(p.method_5667());
        // Platform sends from the current client, so field_1724 must be swapped first or the
        // payload would go out as the last player who joined.
        Platform.get().sendToServer(payload);
    }

    @SuppressWarnings("unchecked")
    private static <T> T last(class_3222 p, Class<T> type) {
        // A player with nothing recorded yields an empty list, so the method returns null instead
        // of throwing.
        List<class_8710> sent = Platform.get().sentToPlayers.getOrDefault(p.method_5667(), List.of());
        // Scans from the end so the newest payload of the type wins, e.g. the reply to the request
        // just sent rather than an older refresh.
        for (int i = sent.size() - 1; i >= 0; i--) if (type.isInstance(sent.get(i))) return (T) sent.get(i);
        return null;
    }

    private static void put(class_3222 p, int slot, class_1792 item, int count) {
        // Always page 0 of the warehouse; an existing stack in the slot is replaced.
        API.setItemInSlot(p.method_5667(), 0, slot, new class_1799(item, count));
    }

    private static class_1799 wh(class_3222 p, int slot) { return API.getItemInSlot(p.method_5667(), 0, slot); }
    private static long money(class_3222 p) { return API.countCurrency(p.method_5667(), "c"); }
    /**
     * Counts over the whole test, so each assertion on fails() is a running total, not a count
     * since the previous step.
     */
    private static long fails(class_3222 p) { return p.sounds.stream().filter(s -> s == FAIL).count(); }
    private static String chat(class_3222 p) { return TestGame.chat(p); }

    private List<InboxMessage> inbox(class_3222 p) {
        // These request helpers read the reply straight after sending, which assumes Platform has
        // recorded it by the time send() returns.
        send(p, new RequestInboxPayload());
        return last(p, SyncInboxPayload.class).messages();
    }

    private SyncMyListingsPayload mine(class_3222 p) {
        send(p, new RequestMyListingsPayload());
        return last(p, SyncMyListingsPayload.class);
    }

    private List<Listing> browse(class_3222 p, String category) {
        send(p, new RequestBrowsePayload("", category, "price", true));
        return last(p, SyncBrowsePayload.class).listings();
    }

    private void list(class_3222 p, int slot, long price, int hours) {
        // Page 0 and all three flags false; the first test sets the second flag to get the
        // inventory-slot refusal instead.
        send(p, new CreateListingPayload(0, slot, price, "c", hours, false, false, false));
    }

    private void auction(class_3222 p, int slot, long start, long buyout, int hours) {
        send(p, new CreateAuctionPayload(0, slot, start, buyout, "c", hours, false, false));
    }

    private static String action(String type, String target, String extra, long value) {
        // For example action("MOD_PRICE", id, "", 50) gives "ACTION|MOD_PRICE|" + id + "||50"; an
        // empty extra leaves two bars side by side.
        return "ACTION|" + type + "|" + target + "|" + extra + "|" + value;
    }

    @Test
    void listingIsRefusedForAnEmptySlotTheCapAndAnUncoveredFee(@TempDir Path dir) throws Exception {
        // ModConfig is global, so the cap is saved here and restored in finally to keep other
        // tests unaffected.
        int cap = ModConfig.get().maxAuctionHouseListings;
        try (TestGame g = TestGame.start(dir)) {
            game = g;
            class_3222 alice = player("Alice", 0, 3);
            put(alice, 0, class_1802.field_8477, 1);
            put(alice, 1, class_1802.field_8477, 1);

            list(alice, 5, 8, 1);
            assertTrue(chat(alice).contains("That slot is empty or already listed."));
            send(alice, new CreateListingPayload(0, 7, 8, "c", 1, false, true, false));
            assertTrue(chat(alice).contains("That inventory slot is empty."));
            // Alice holds 3 c and a 4-hour listing costs 4 c, so it is refused; the 1-hour listing
            // later costs 1 c, which is why her balance ends at 2.
            list(alice, 0, 8, 4);
            assertTrue(chat(alice).contains("Not enough funds for the listing fee of 4 c."));
            // Three refusals so far, one sound each.
            assertEquals(3, fails(alice));

            ModConfig.get().maxAuctionHouseListings = 1;
            list(alice, 0, 8, 1);
            // With the cap at 1 the listing from slot 0 fills it, so slot 1 is refused and stays
            // unlocked.
            list(alice, 1, 8, 1);
            assertTrue(chat(alice).contains("You have reached the maximum number of active listings."));
            assertEquals(4, fails(alice));
            assertEquals(1, mine(alice).listings().size());
            assertEquals(2, money(alice));
            assertFalse(API.isSlotLocked(alice.method_5667(), 0, 1));
        } finally {
            ModConfig.get().maxAuctionHouseListings = cap;
        }
    }

    @Test
    void buyOrdersArePaidUpFrontAndCappedAtFive(@TempDir Path dir) throws Exception {
        try (TestGame g = TestGame.start(dir)) {
            game = g;
            class_3222 bob = player("Bob", 0, 100);
            send(bob, new CreateBuyOrderPayload("minecraft:diamond", 3, 4, "c"));
            assertTrue(chat(bob).contains("Buy order placed: 3 x Diamond at 4 c each."), chat(bob));
            // 3 × 4 = 12 c is taken at once, so 100 − 12 = 88.
            assertEquals(88, money(bob));
            send(bob, new CreateBuyOrderPayload("minecraft:stone", 2, 50, "c"));
            // 2 × 50 = 100 c exceeds the 88 left, so it is refused and nothing is charged.
            assertTrue(chat(bob).contains("Not enough funds: this buy order costs 100 c."), chat(bob));
            // The diamond order plus four of these makes five, so the fifth emerald order hits the
            // cap; 88 − 4 × 1 = 84 remains.
            for (int i = 0; i < 5; i++) send(bob, new CreateBuyOrderPayload("minecraft:emerald", 1, 1, "c"));
            assertTrue(chat(bob).contains("You have reached the maximum number of active buy orders."));
            assertEquals(2, fails(bob));
            assertEquals(84, money(bob));
            assertEquals(5, mine(bob).buyOrders().size());
        }
    }

    @Test
    void cancellingIsRefusedForAnotherPlayerAndForWhatIsNoLongerActive(@TempDir Path dir) throws Exception {
        try (TestGame g = TestGame.start(dir)) {
            game = g;
            class_3222 bob = player("Bob", 0, 0);
            class_3222 alice = player("Alice", 0, 30);
            put(alice, 0, class_1802.field_8477, 5);
            list(alice, 0, 8, 1);
            // Alice pays the 1 c listing fee and 4 × 5 = 20 c up front, so her 30 c covers both.
            send(alice, new CreateBuyOrderPayload("minecraft:emerald", 4, 5, "c"));
            SyncMyListingsPayload own = mine(alice);
            String listing = own.listings().get(0).id, order = own.buyOrders().get(0).id;

            send(bob, new CancelListingPayload(listing));
            send(bob, new CancelBuyOrderPayload(order));
            // Neither cancel belongs to Bob, so both are refused and Alice's listing and order
            // stay active, with her slot still locked.
            assertEquals(2, fails(bob));
            own = mine(alice);
            assertEquals(1, own.listings().size());
            assertEquals(1, own.buyOrders().size());
            assertTrue(API.isSlotLocked(alice.method_5667(), 0, 0));

            send(alice, new CancelListingPayload(listing));
            send(alice, new CancelListingPayload(listing)); // no longer active
            assertEquals(1, fails(alice));
            // The one cancel that went through sends the listed stack to Alice's inbox as a single
            // message.
            assertEquals(1, inbox(alice).size());
        }
    }

    @Test
    void inboxRefusesAnotherPlayerARepeatedClaimAndAFullWarehouseAndClearingKeepsUnclaimedRows(@TempDir Path dir) throws Exception {
        try (TestGame g = TestGame.start(dir)) {
            game = g;
            class_3222 bob = player("Bob", 0, 0);
            class_3222 alice = player("Alice", 0, 10);
            class_1792[] items = {class_1802.field_8477, class_1802.field_8620, class_1802.field_8687};
            for (int s = 0; s < 3; s++) put(alice, s, items[s], s + 1);
            // Three 1-hour listings cost 1 c each from Alice's 10 c; cancelling all three gives
            // three inbox messages.
            for (int s = 0; s < 3; s++) list(alice, s, 8, 1);
            for (Listing l : mine(alice).listings()) send(alice, new CancelListingPayload(l.id));
            List<InboxMessage> box = inbox(alice);
            assertEquals(3, box.size());

            send(bob, new ClaimInboxPayload(box.get(0).id)); // not his
            assertEquals(1, fails(bob));
            send(alice, new ClaimInboxPayload(box.get(0).id));
            send(alice, new ClaimInboxPayload(box.get(0).id)); // already claimed
            assertEquals(1, fails(alice));

            // With the warehouse full nothing can be claimed, and Claim All says so.
            for (int s = 0; s < 54; s++) if (wh(alice, s).method_7960()) put(alice, s, class_1802.field_20391, 1);
            send(alice, new ClaimAllInboxPayload());
            // The two unclaimed messages have nowhere to go, so Claim All refuses once, bringing
            // the total to two.
            assertEquals(2, fails(alice));

            // Clearing removes the claimed row only.
            send(alice, new ClearClaimedInboxPayload());
            assertTrue(chat(alice).contains("Cleared 1 claimed messages."), chat(alice));
            // Clearing sends a fresh inbox sync on its own; the remaining ids must be the two
            // unclaimed ones in their original order.
            assertEquals(box.stream().skip(1).map(m -> m.id).toList(), last(alice, SyncInboxPayload.class).messages().stream().map(m -> m.id).toList());
        }
    }

    @Test
    void browseAndAuctionQueriesStayInTheOpenMenuForRefreshes(@TempDir Path dir) throws Exception {
        try (TestGame g = TestGame.start(dir)) {
            game = g;
            class_3222 bob = player("Bob", 0, 10);
            class_3222 alice = player("Alice", 0, 10);
            put(alice, 0, class_1802.field_8802, 1);
            put(alice, 1, class_1802.field_8477, 1);
            put(alice, 2, class_1802.field_8102, 1);
            put(alice, 3, class_1802.field_8620, 1);
            list(alice, 0, 30, 1);
            list(alice, 1, 20, 1);
            auction(alice, 2, 5, 0, 1);
            auction(alice, 3, 5, 0, 1);

            // Another player's trade refreshes every open menu with the query that player chose last.
            List<Listing> weapons = browse(alice, "Weapons");
            assertEquals(1, weapons.size());
            assertEquals(class_1802.field_8802, weapons.get(0).getItemStack().method_7909());
            put(bob, 0, class_1802.field_8687, 1);
            put(bob, 1, class_1802.field_20391, 1);
            list(bob, 0, 1, 1);
            // Bob's new listing triggers a refresh for Alice that still applies her "Weapons"
            // filter, so only her weapon comes back.
            assertEquals(List.of(weapons.get(0).id), last(alice, SyncBrowsePayload.class).listings().stream().map(l -> l.id).toList());

            send(alice, new RequestAuctionsPayload("", "Resources", "price", true));
            assertEquals(1, last(alice, SyncAuctionsPayload.class).auctions().size());
            list(bob, 1, 1, 1);
            // After Alice chose an auction query, Bob's next listing refreshes her auctions with
            // "Resources", still showing only the one matching auction.
            List<AuctionListing> seen = last(alice, SyncAuctionsPayload.class).auctions();
            assertEquals(1, seen.size());
            assertEquals(class_1802.field_8620, seen.get(0).getItemStack().method_7909());
            // Bob never chose a query, yet his refresh lists all four fixed-price listings
            // (Alice's two and his two) and neither auction.
            assertEquals(4, last(bob, SyncBrowsePayload.class).listings().size());
        }
    }

    @Test
    void adminActionsAreRefusedBelowPermissionLevelTwo(@TempDir Path dir) throws Exception {
        try (TestGame g = TestGame.start(dir)) {
            game = g;
            // Level 1 is one below the level two that the admin actions require.
            class_3222 alice = player("Alice", 1, 10);
            put(alice, 0, class_1802.field_8477, 1);
            list(alice, 0, 5, 1);
            String id = mine(alice).listings().get(0).id;
            // Taken after setup so that any reply to the admin payloads would raise the count.
            int said = alice.messages.size();

            send(alice, new AdminCreateServerOrderPayload("minecraft:stone", 1, 3, "c", false));
            send(alice, new AdminRemoveServerOrderPayload(id));
            for (String type : List.of("MOD_CANCEL", "MOD_COMPLETE", "MOD_PRICE", "CATEGORY_CREATE", "UTIL_FORCE_EXPIRE", "UTIL_MAINTENANCE", "UTIL_BACKUP"))
                send(alice, new AdminRemoveServerOrderPayload(action(type, type.startsWith("MOD") ? id : "X", "", 50)));

            // Refusals here are silent: no chat message at all.
            assertEquals(said, alice.messages.size());
            List<Listing> all = browse(alice, "All");
            assertEquals(1, all.size());
            // MOD_PRICE asked for 50, yet the price stays 5 and no server order appears.
            assertEquals(5, all.get(0).priceEach);
            assertFalse(all.get(0).isServerOrder);
        }
    }
}
