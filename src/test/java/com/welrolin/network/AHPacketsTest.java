package com.welrolin.network;

import com.rpgwarehouse.storage.RPGWarehouseMod;
import com.rpgwarehouse.storage.api.IWarehouseAPI;
import com.rpgwarehouse.storage.config.ModConfig;
import com.rpgwarehouse.storage.platform.Platform;
import com.welrolin.TestGame;
import com.welrolin.db.AHDatabaseManager.AuctionListing;
import com.welrolin.db.AHDatabaseManager.InboxMessage;
import com.welrolin.db.AHDatabaseManager.Listing;
import com.welrolin.inventory.AuctionHouseMenu;
import com.welrolin.network.AHPackets.*;
import com.welrolin.registry.AHModRegistry;
import net.minecraft.*;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;

/** Every C2S payload handler, sent by a player's client through Platform while the auction house is open. */
class AHPacketsTest {
    private static final IWarehouseAPI API = RPGWarehouseMod.getAPI();
    private static final class_3414 FAIL = class_3417.field_15057;
    private final Map<UUID, class_746> clients = new HashMap<>();
    private TestGame game;

    /** A player joins on their own client, gets money, places an auction house block and opens it. */
    private class_3222 player(String name, int level, long money) {
        class_3222 p = game.joinLocal(name, level);
        clients.put(p.method_5667(), class_310.method_1551().field_1724);
        API.giveCurrency(p.method_5667(), "c", money);
        class_2338 pos = new class_2338(clients.size() * 2, 64, 0);
        game.server.method_30002().placeBlock(pos, AHModRegistry.AUCTION_HOUSE.get().method_9564(), p);
        game.server.method_30002().useBlock(pos, p);
        return p;
    }

    /** The payload leaves that player's client. */
    private void send(class_3222 p, class_8710 payload) {
        class_310.method_1551().field_1724 = clients.get(p.method_5667());
        Platform.get().sendToServer(payload);
    }

    @SuppressWarnings("unchecked")
    private static <T> T last(class_3222 p, Class<T> type) {
        List<class_8710> sent = Platform.get().sentToPlayers.getOrDefault(p.method_5667(), List.of());
        for (int i = sent.size() - 1; i >= 0; i--) if (type.isInstance(sent.get(i))) return (T) sent.get(i);
        return null;
    }

    private static void put(class_3222 p, int slot, class_1792 item, int count) {
        API.setItemInSlot(p.method_5667(), 0, slot, new class_1799(item, count));
    }

    private static class_1799 wh(class_3222 p, int slot) { return API.getItemInSlot(p.method_5667(), 0, slot); }
    private static long money(class_3222 p) { return API.countCurrency(p.method_5667(), "c"); }
    private static long fails(class_3222 p) { return p.sounds.stream().filter(s -> s == FAIL).count(); }
    private static String chat(class_3222 p) { return TestGame.chat(p); }

    private List<InboxMessage> inbox(class_3222 p) {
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

    private List<AuctionListing> auctions(class_3222 p) {
        send(p, new RequestAuctionsPayload("", "All", "price", true));
        return last(p, SyncAuctionsPayload.class).auctions();
    }

    private void list(class_3222 p, int slot, long price, int hours) {
        send(p, new CreateListingPayload(0, slot, price, "c", hours, false, false, false));
    }

    private void auction(class_3222 p, int slot, long start, long buyout, int hours) {
        send(p, new CreateAuctionPayload(0, slot, start, buyout, "c", hours, false, false));
    }

    private static String action(String type, String target, String extra, long value) {
        return "ACTION|" + type + "|" + target + "|" + extra + "|" + value;
    }

    private static long totalMoney(List<InboxMessage> inbox) {
        return inbox.stream().mapToLong(m -> m.currencyAmount).sum();
    }

    @Test
    void listingFromAWarehouseSlotAndFromTheInventory(@TempDir Path dir) throws Exception {
        try (TestGame g = TestGame.start(dir)) {
            game = g;
            class_3222 alice = player("Alice", 0, 10);
            put(alice, 0, class_1802.field_8477, 5);
            alice.method_31548().method_5447(3, new class_1799(class_1802.field_8620, 4));

            list(alice, 0, 8, 2);
            assertTrue(chat(alice).contains("Listed Diamond for 8 c each."), chat(alice));
            assertEquals(8, money(alice));
            assertTrue(API.isSlotLocked(alice.method_5667(), 0, 0));

            send(alice, new CreateListingPayload(0, 3, 2, "c", 1, false, true, false));
            assertTrue(alice.method_31548().method_5438(3).method_7960());
            assertEquals(4, wh(alice, 1).method_7947());
            assertTrue(API.isSlotLocked(alice.method_5667(), 0, 1));
            assertEquals(7, money(alice));
            // The open menu shows the item moved from the inventory, and closing it keeps it there.
            AuctionHouseMenu menu = (AuctionHouseMenu) alice.field_7512;
            assertEquals(class_1802.field_8620, menu.warehouseContainer.method_5438(1).method_7909());
            alice.method_7346();
            assertEquals(4, wh(alice, 1).method_7947());

            List<Listing> mine = mine(alice).listings();
            assertEquals(2, mine.size());
            assertEquals(9, mine.stream().mapToInt(l -> l.quantity).sum());
            assertEquals(alice.method_5667(), browse(alice, "All").get(0).sellerUuid);
        }
    }

    @Test
    void listingIsRefusedForAnEmptySlotTheCapAndAnUncoveredFee(@TempDir Path dir) throws Exception {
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
            list(alice, 0, 8, 4);
            assertTrue(chat(alice).contains("Not enough funds for the listing fee of 4 c."));
            assertEquals(3, fails(alice));

            ModConfig.get().maxAuctionHouseListings = 1;
            list(alice, 0, 8, 1);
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
            assertEquals(88, money(bob));
            send(bob, new CreateBuyOrderPayload("minecraft:stone", 2, 50, "c"));
            assertTrue(chat(bob).contains("Not enough funds: this buy order costs 100 c."), chat(bob));
            for (int i = 0; i < 5; i++) send(bob, new CreateBuyOrderPayload("minecraft:emerald", 1, 1, "c"));
            assertTrue(chat(bob).contains("You have reached the maximum number of active buy orders."));
            assertEquals(2, fails(bob));
            assertEquals(84, money(bob));
            assertEquals(5, mine(bob).buyOrders().size());
            assertEquals(5, browse(bob, "All").stream().filter(l -> l.isBuyOrder).count());
        }
    }

    @Test
    void newListingsAndBuyOrdersMatchEachOtherAtOnce(@TempDir Path dir) throws Exception {
        try (TestGame g = TestGame.start(dir)) {
            game = g;
            class_3222 bob = player("Bob", 0, 20);
            class_3222 alice = player("Alice", 0, 10);
            put(alice, 0, class_1802.field_8477, 2);
            put(alice, 1, class_1802.field_8620, 3);
            send(bob, new CreateBuyOrderPayload("minecraft:diamond", 2, 5, "c"));
            list(alice, 0, 5, 1); // sells straight into Bob's order
            list(alice, 1, 2, 1);
            send(bob, new CreateBuyOrderPayload("minecraft:iron_ingot", 3, 2, "c")); // buys Alice's listing at once

            assertTrue(mine(alice).listings().isEmpty());
            assertTrue(mine(bob).buyOrders().isEmpty());
            List<InboxMessage> bobs = inbox(bob);
            assertTrue(bobs.stream().anyMatch(m -> m.itemSnbt.contains("minecraft:diamond") && m.itemSnbt.contains("count:2")), bobs.get(0).itemSnbt);
            assertTrue(bobs.stream().anyMatch(m -> m.itemSnbt.contains("minecraft:iron_ingot") && m.itemSnbt.contains("count:3")));
            assertEquals(16, totalMoney(inbox(alice)));
            alice.method_7346();
            assertTrue(wh(alice, 0).method_7960() && wh(alice, 1).method_7960());
            assertFalse(API.isSlotLocked(alice.method_5667(), 0, 0) || API.isSlotLocked(alice.method_5667(), 0, 1));
        }
    }

    @Test
    void fulfillingSellsIntoPlayerAndServerBuyOrders(@TempDir Path dir) throws Exception {
        try (TestGame g = TestGame.start(dir)) {
            game = g;
            class_3222 bob = player("Bob", 0, 50);
            class_3222 admin = player("Admin", 2, 0);
            class_3222 alice = player("Alice", 0, 0);
            send(bob, new CreateBuyOrderPayload("minecraft:diamond", 3, 4, "c"));
            send(admin, new AdminCreateServerOrderPayload("minecraft:iron_ingot", 1, 2, "c", true));
            String order = mine(bob).buyOrders().get(0).id;
            String serverOrder = browse(alice, "All").stream().filter(l -> l.isServerOrder).findFirst().orElseThrow().id;
            put(alice, 0, class_1802.field_8477, 5);
            alice.method_31548().method_5447(2, new class_1799(class_1802.field_8620, 4));

            send(alice, new FulfillBuyOrderPayload(order, false, 0, 0, false, 10));
            assertTrue(chat(alice).contains("Sold 3 x Diamond to a player's buy order."), chat(alice));
            assertEquals(2, wh(alice, 0).method_7947());
            send(alice, new FulfillBuyOrderPayload(serverOrder, true, 0, 2, true, 4));
            assertTrue(chat(alice).contains("Sold 4 x Iron Ingot to the server."), chat(alice));
            assertTrue(alice.method_31548().method_5438(2).method_7960());
            // An empty slot sells nothing.
            send(alice, new FulfillBuyOrderPayload(serverOrder, true, 0, 9, false, 1));
            assertEquals(1, fails(alice));

            assertEquals(20, totalMoney(inbox(alice)));
            List<InboxMessage> bobs = inbox(bob);
            assertEquals(1, bobs.size());
            assertTrue(bobs.get(0).itemSnbt.contains("minecraft:diamond") && bobs.get(0).itemSnbt.contains("count:3"), bobs.get(0).itemSnbt);
            assertTrue(mine(bob).buyOrders().isEmpty());

            // Closing the open menu must not bring the sold diamonds back.
            alice.method_7346();
            assertEquals(2, wh(alice, 0).method_7947());
        }
    }

    @Test
    void cancellingReturnsTheListingAndRefundsTheBuyOrderButOnlyForTheOwner(@TempDir Path dir) throws Exception {
        try (TestGame g = TestGame.start(dir)) {
            game = g;
            class_3222 bob = player("Bob", 0, 0);
            class_3222 alice = player("Alice", 0, 30);
            put(alice, 0, class_1802.field_8477, 5);
            list(alice, 0, 8, 1);
            send(alice, new CreateBuyOrderPayload("minecraft:emerald", 4, 5, "c"));
            SyncMyListingsPayload own = mine(alice);
            String listing = own.listings().get(0).id, order = own.buyOrders().get(0).id;

            send(bob, new CancelListingPayload(listing));
            send(bob, new CancelBuyOrderPayload(order));
            assertEquals(2, fails(bob));
            assertEquals(1, mine(alice).listings().size());

            send(alice, new CancelListingPayload(listing));
            send(alice, new CancelBuyOrderPayload(order));
            own = mine(alice);
            assertTrue(own.listings().isEmpty() && own.buyOrders().isEmpty());
            assertFalse(API.isSlotLocked(alice.method_5667(), 0, 0));
            List<InboxMessage> box = inbox(alice);
            assertEquals(20, totalMoney(box));
            assertTrue(box.stream().anyMatch(m -> m.itemSnbt != null && m.itemSnbt.contains("minecraft:diamond") && m.itemSnbt.contains("count:5")));
            // The five diamonds now wait in the inbox only: the warehouse slot is empty, also after the menu closes.
            assertTrue(wh(alice, 0).method_7960());
            alice.method_7346();
            assertTrue(wh(alice, 0).method_7960());
        }
    }

    @Test
    void claimClaimAllAndClearClaimed(@TempDir Path dir) throws Exception {
        try (TestGame g = TestGame.start(dir)) {
            game = g;
            class_3222 alice = player("Alice", 0, 10);
            class_1792[] items = {class_1802.field_8477, class_1802.field_8620, class_1802.field_8687};
            for (int s = 0; s < 3; s++) put(alice, s, items[s], s + 1);
            for (int s = 0; s < 3; s++) list(alice, s, 8, 1);
            for (Listing l : mine(alice).listings()) send(alice, new CancelListingPayload(l.id));
            List<InboxMessage> box = inbox(alice);
            assertEquals(3, box.size());

            send(alice, new ClaimInboxPayload(box.get(0).id));
            assertEquals(1, last(alice, SyncInboxPayload.class).messages().stream().filter(m -> m.isClaimed).count());
            send(alice, new ClaimInboxPayload(box.get(0).id)); // already claimed
            assertEquals(1, fails(alice));

            // With the warehouse full nothing can be claimed, and Claim All says so.
            for (int s = 0; s < 54; s++) if (wh(alice, s).method_7960()) put(alice, s, class_1802.field_20391, 1);
            send(alice, new ClaimAllInboxPayload());
            assertEquals(2, fails(alice));
            assertEquals(1, inbox(alice).stream().filter(m -> m.isClaimed).count());
            for (int s = 0; s < 54; s++) if (wh(alice, s).method_7909() == class_1802.field_20391) API.setItemInSlot(alice.method_5667(), 0, s, class_1799.field_8037);
            send(alice, new ClaimAllInboxPayload());
            assertEquals(2, fails(alice));
            assertTrue(last(alice, SyncInboxPayload.class).messages().stream().allMatch(m -> m.isClaimed));

            // The claimed items sit in the warehouse, also after the open menu is closed.
            alice.method_7346();
            assertEquals(6, java.util.stream.IntStream.range(0, 3).map(s -> wh(alice, s).method_7947()).sum());

            send(alice, new ClearClaimedInboxPayload());
            assertTrue(chat(alice).contains("Cleared 3 claimed messages."), chat(alice));
            assertTrue(last(alice, SyncInboxPayload.class).messages().isEmpty());
        }
    }

    @Test
    void relistingAnExpiredListingNeedsTheFee(@TempDir Path dir) throws Exception {
        try (TestGame g = TestGame.start(dir)) {
            game = g;
            class_3222 alice = player("Alice", 0, 0);
            put(alice, 0, class_1802.field_8477, 2);
            list(alice, 0, 6, 0);
            for (int t = 0; t < 1200; t++) game.server.tick();
            InboxMessage expired = inbox(alice).get(0);
            assertEquals(6, expired.relistPrice);

            send(alice, new RelistInboxPayload(expired.id));
            assertTrue(chat(alice).contains("Not enough funds to pay the relist fee."), chat(alice));
            assertEquals(1, fails(alice));

            API.giveCurrency(alice.method_5667(), "c", 1);
            send(alice, new RelistInboxPayload(expired.id));
            assertTrue(chat(alice).contains("Item relisted."));
            assertEquals(0, money(alice));
            Listing relisted = mine(alice).listings().get(0);
            assertEquals(6, relisted.priceEach);
            assertEquals(2, relisted.quantity);
            // The open menu shows the item back in its slot, and closing it keeps it.
            AuctionHouseMenu menu = (AuctionHouseMenu) alice.field_7512;
            assertEquals(2, menu.warehouseContainer.method_5438(0).method_7947());
            alice.method_7346();
            assertEquals(2, wh(alice, 0).method_7947());
            assertTrue(API.isSlotLocked(alice.method_5667(), 0, 0));
        }
    }

    @Test
    void auctionsTakeBidsAndRefundTheOutbidPlayer(@TempDir Path dir) throws Exception {
        int window = ModConfig.get().antiSnipeWindowSeconds;
        try (TestGame g = TestGame.start(dir)) {
            game = g;
            class_3222 bob = player("Bob", 0, 100);
            class_3222 carol = player("Carol", 0, 100);
            class_3222 alice = player("Alice", 0, 1);
            put(alice, 0, class_1802.field_8477, 2);
            put(alice, 1, class_1802.field_8620, 1);
            auction(alice, 1, 10, 0, 5);
            assertTrue(chat(alice).contains("Not enough funds for the listing fee of 5 c."), chat(alice));
            auction(alice, 0, 10, 50, 1);
            assertTrue(chat(alice).contains("Auction started for Diamond at 10 c."), chat(alice));
            assertTrue(API.isSlotLocked(alice.method_5667(), 0, 0));
            String id = auctions(bob).get(0).id;

            send(bob, new PlaceBidPayload(id, 9));
            assertEquals(1, fails(bob));
            send(bob, new PlaceBidPayload(id, 10));
            assertEquals(90, money(bob));
            long end = auctions(carol).get(0).endTime.getTime();
            // Inside the anti-snipe window (here: the whole hour) a bid extends the auction.
            ModConfig.get().antiSnipeWindowSeconds = 7200;
            send(carol, new PlaceBidPayload(id, 12));
            assertTrue(chat(carol).contains("Bid placed! The auction was extended by 30 seconds."), chat(carol));
            assertEquals(88, money(carol));
            AuctionListing now = auctions(carol).get(0);
            assertEquals(12, now.currentBid);
            assertEquals(end + 30_000, now.endTime.getTime());
            assertTrue(chat(bob).contains("You were outbid on auction " + id + ". Your bid of 10 c was refunded to your inbox."), chat(bob));
            assertEquals(10, totalMoney(inbox(bob)));
            assertEquals(id, mine(carol).playerBids().get(0).id);
            assertEquals(id, mine(alice).playerAuctions().get(0).id);
        } finally {
            ModConfig.get().antiSnipeWindowSeconds = window;
        }
    }

    @Test
    void buyoutAndCancellingAnAuction(@TempDir Path dir) throws Exception {
        try (TestGame g = TestGame.start(dir)) {
            game = g;
            class_3222 poor = player("Poor", 0, 10);
            class_3222 bob = player("Bob", 0, 100);
            class_3222 alice = player("Alice", 0, 10);
            put(alice, 0, class_1802.field_8477, 2);
            put(alice, 1, class_1802.field_8620, 1);
            put(alice, 2, class_1802.field_8687, 1);
            auction(alice, 0, 10, 50, 1);
            auction(alice, 1, 10, 0, 1);
            auction(alice, 2, 10, 0, 1);
            put(alice, 3, class_1802.field_20391, 4);
            auction(alice, 3, 1, 8, 1);
            List<AuctionListing> open = auctions(bob);
            String stone = open.stream().filter(a -> a.buyoutPrice == 8).findFirst().orElseThrow().id;
            String withBuyout = open.stream().filter(a -> a.buyoutPrice == 50).findFirst().orElseThrow().id;
            String iron = open.stream().filter(a -> a.getItemStack().method_7909() == class_1802.field_8620).findFirst().orElseThrow().id;
            String emerald = open.stream().filter(a -> a.getItemStack().method_7909() == class_1802.field_8687).findFirst().orElseThrow().id;

            send(poor, new BuyoutAuctionPayload(withBuyout));
            assertTrue(chat(poor).contains("You do not have enough funds for the buyout."), chat(poor));
            send(alice, new BuyoutAuctionPayload(withBuyout));
            assertTrue(chat(alice).contains("You cannot bid on your own auction."), chat(alice));
            assertEquals(2, fails(poor) + fails(alice));
            send(bob, new BuyoutAuctionPayload(withBuyout));
            assertTrue(chat(bob).contains("You bought out auction " + withBuyout + "!"), chat(bob));
            assertEquals(50, money(bob));
            assertTrue(inbox(bob).get(0).itemSnbt.contains("minecraft:diamond"));
            assertEquals(50, totalMoney(inbox(alice)));
            assertTrue(wh(alice, 0).method_7960());
            assertFalse(API.isSlotLocked(alice.method_5667(), 0, 0));
            // A bid at or over the buyout price buys out at that price.
            send(poor, new PlaceBidPayload(stone, 9));
            assertTrue(chat(poor).contains("You bought out auction " + stone + "!"), chat(poor));
            assertEquals(2, money(poor));

            // An auction with a bid cannot be cancelled; one without goes back to the inbox.
            send(bob, new PlaceBidPayload(iron, 10));
            send(alice, new CancelAuctionPayload(iron));
            assertEquals(2, fails(alice));
            send(alice, new CancelAuctionPayload(emerald));
            assertEquals(List.of(iron), auctions(alice).stream().map(a -> a.id).toList());
            assertTrue(inbox(alice).stream().anyMatch(m -> m.itemSnbt != null && m.itemSnbt.contains("minecraft:emerald")));
            assertFalse(API.isSlotLocked(alice.method_5667(), 0, 2));
            alice.method_7346();
            assertTrue(wh(alice, 2).method_7960());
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
            assertEquals(List.of(weapons.get(0).id), last(alice, SyncBrowsePayload.class).listings().stream().map(l -> l.id).toList());

            send(alice, new RequestAuctionsPayload("", "Resources", "price", true));
            assertEquals(1, last(alice, SyncAuctionsPayload.class).auctions().size());
            list(bob, 1, 1, 1);
            List<AuctionListing> seen = last(alice, SyncAuctionsPayload.class).auctions();
            assertEquals(1, seen.size());
            assertEquals(class_1802.field_8620, seen.get(0).getItemStack().method_7909());
            assertEquals(4, last(bob, SyncBrowsePayload.class).listings().size());
        }
    }

    @Test
    void myListingsInboxAndServerOrderRequests(@TempDir Path dir) throws Exception {
        try (TestGame g = TestGame.start(dir)) {
            game = g;
            class_3222 admin = player("Admin", 2, 0);
            class_3222 alice = player("Alice", 0, 20);
            put(alice, 0, class_1802.field_8477, 1);
            list(alice, 0, 4, 1);
            send(alice, new CreateBuyOrderPayload("minecraft:stone", 1, 2, "c"));
            SyncMyListingsPayload own = mine(alice);
            assertEquals(1, own.listings().size());
            assertEquals(1, own.buyOrders().size());
            assertTrue(own.playerAuctions().isEmpty() && own.playerBids().isEmpty());
            assertTrue(inbox(alice).isEmpty());
            send(alice, new CancelBuyOrderPayload(own.buyOrders().get(0).id));
            assertEquals(2, totalMoney(inbox(alice)));

            send(admin, new AdminCreateServerOrderPayload("minecraft:stone", 1, 3, "c", false));
            send(alice, new AdminRequestServerOrdersPayload());
            List<String> seen = last(alice, SyncServerOrdersPayload.class).orders();
            assertEquals(1, seen.size());
            assertTrue(seen.get(0).contains("Item: minecraft:stone | Type: SELL | Price: 3 c | Admin: Admin"), seen.get(0));
            send(admin, new AdminRequestServerOrdersPayload());
            List<String> adminSees = last(admin, SyncServerOrdersPayload.class).orders();
            assertTrue(adminSees.size() > 1 && adminSees.stream().skip(1).allMatch(s -> s.startsWith("LOG|")), adminSees.toString());
        }
    }

    @Test
    void adminCreatesAndRemovesServerOrders(@TempDir Path dir) throws Exception {
        try (TestGame g = TestGame.start(dir)) {
            game = g;
            class_3222 admin = player("Admin", 2, 0);
            send(admin, new AdminCreateServerOrderPayload("minecraft:stone", 1, 3, "c", false));
            send(admin, new AdminCreateServerOrderPayload("minecraft:iron_ingot", 1, 2, "c", true));
            assertTrue(chat(admin).contains("Created a server SELL order for minecraft:stone at 3 c."), chat(admin));
            assertEquals(2, browse(admin, "All").stream().filter(l -> l.isServerOrder).count());

            send(admin, new AdminRemoveServerOrderPayload("minecraft:stone:SELL"));
            assertTrue(chat(admin).contains("Removed the server order for minecraft:stone."), chat(admin));
            Listing iron = browse(admin, "All").get(0);
            assertTrue(iron.isServerOrder && iron.isBuyOrder);
            send(admin, new AdminRemoveServerOrderPayload(iron.id));
            assertTrue(browse(admin, "All").isEmpty());
        }
    }

    @Test
    void adminModeratesListings(@TempDir Path dir) throws Exception {
        try (TestGame g = TestGame.start(dir)) {
            game = g;
            class_3222 admin = player("Admin", 2, 0);
            class_3222 alice = player("Alice", 0, 10);
            for (int s = 0; s < 3; s++) put(alice, s, class_1802.field_8477, 2);
            for (int s = 0; s < 3; s++) list(alice, s, 5 + s, 1);
            List<Listing> ls = mine(alice).listings();

            send(admin, new AdminRemoveServerOrderPayload(action("MOD_PRICE", ls.get(0).id, "", 20)));
            assertTrue(chat(admin).contains("Changed the price of " + ls.get(0).id + " to 20."), chat(admin));
            send(admin, new AdminRemoveServerOrderPayload(action("MOD_CANCEL", ls.get(1).id, "", 0)));
            assertTrue(chat(admin).contains("Force-cancelled " + ls.get(1).id + "."));
            send(admin, new AdminRemoveServerOrderPayload(action("MOD_COMPLETE", ls.get(2).id, "", 0)));
            assertTrue(chat(admin).contains("Force-completed " + ls.get(2).id + "."));
            send(admin, new AdminRemoveServerOrderPayload(action("MOD_PRICE", ls.get(2).id, "", 30))); // no longer active
            assertEquals(1, fails(admin));

            List<Listing> left = mine(alice).listings();
            assertEquals(1, left.size());
            assertEquals(20, left.get(0).priceEach);
            List<InboxMessage> box = inbox(alice);
            assertEquals(2 * ls.get(2).priceEach, totalMoney(box));
            assertTrue(box.stream().anyMatch(m -> m.itemSnbt != null && m.itemSnbt.contains("minecraft:diamond")));
            alice.method_7346();
            assertEquals(1, java.util.stream.IntStream.range(0, 3).filter(s -> !wh(alice, s).method_7960()).count());
        }
    }

    @Test
    void adminManagesCategories(@TempDir Path dir) throws Exception {
        try (TestGame g = TestGame.start(dir)) {
            game = g;
            class_3222 admin = player("Admin", 2, 10);
            put(admin, 0, class_1802.field_8477, 1);
            list(admin, 0, 5, 1);
            send(admin, new AdminRemoveServerOrderPayload(action("CATEGORY_CREATE", "Gems", "", 0)));
            assertTrue(chat(admin).contains("Created category Gems."), chat(admin));
            assertTrue(last(admin, UpdateAHWarehousePayload.class).categories().contains("Gems"));
            send(admin, new AdminRemoveServerOrderPayload(action("CATEGORY_ASSIGN", "minecraft:diamond", "Gems", 0)));
            assertTrue(chat(admin).contains("Assigned minecraft:diamond to category Gems."));
            assertEquals(1, browse(admin, "Gems").size());
            assertTrue(browse(admin, "Resources").isEmpty());
            send(admin, new AdminRemoveServerOrderPayload(action("CATEGORY_DELETE", "Gems", "", 0)));
            assertTrue(chat(admin).contains("Deleted category Gems."));
            assertFalse(last(admin, UpdateAHWarehousePayload.class).categories().contains("Gems"));
            assertEquals(1, browse(admin, "Resources").size());
            send(admin, new AdminRemoveServerOrderPayload(action("CATEGORY_DELETE", "Gems", "", 0)));
            assertEquals(1, fails(admin));
        }
    }

    @Test
    void adminUtilitiesBackupExpireAndAnnounceMaintenance(@TempDir Path dir) throws Exception {
        try (TestGame g = TestGame.start(dir)) {
            game = g;
            class_3222 bob = player("Bob", 0, 0);
            class_3222 admin = player("Admin", 2, 0);
            put(admin, 0, class_1802.field_8477, 1);
            put(admin, 1, class_1802.field_8620, 1);
            list(admin, 0, 5, 0);
            auction(admin, 1, 5, 0, 0);

            send(admin, new AdminRemoveServerOrderPayload(action("UTIL_FORCE_EXPIRE", "", "", 0)));
            assertTrue(chat(admin).contains("Checked for expired listings and auctions."), chat(admin));
            assertTrue(mine(admin).listings().isEmpty());
            assertTrue(auctions(admin).isEmpty());
            assertEquals(2, inbox(admin).size());

            send(admin, new AdminRemoveServerOrderPayload(action("UTIL_MAINTENANCE", "", "", 10)));
            for (class_3222 p : List.of(bob, admin))
                assertTrue(chat(p).contains("[Auction House] Server maintenance in 10 minutes. Please finish your trades."), chat(p));

            send(admin, new AdminRemoveServerOrderPayload(action("UTIL_BACKUP", "", "", 0)));
            String said = chat(admin);
            int at = said.indexOf("Database backup created (");
            assertTrue(at >= 0, said);
            String ts = said.substring(at + 25, said.indexOf(").", at));
            Path backup = Path.of("RPG Auction House Backups", "Player-AH-Backup-complete-" + ts + ".db");
            assertTrue(Files.exists(backup));
            Files.delete(backup);
        }
    }

    @Test
    void adminActionsAreRefusedBelowPermissionLevelTwo(@TempDir Path dir) throws Exception {
        try (TestGame g = TestGame.start(dir)) {
            game = g;
            class_3222 alice = player("Alice", 1, 10);
            put(alice, 0, class_1802.field_8477, 1);
            list(alice, 0, 5, 1);
            String id = mine(alice).listings().get(0).id;
            int said = alice.messages.size();

            send(alice, new AdminCreateServerOrderPayload("minecraft:stone", 1, 3, "c", false));
            send(alice, new AdminRemoveServerOrderPayload(id));
            for (String type : List.of("MOD_CANCEL", "MOD_COMPLETE", "MOD_PRICE", "CATEGORY_CREATE", "UTIL_FORCE_EXPIRE", "UTIL_MAINTENANCE", "UTIL_BACKUP"))
                send(alice, new AdminRemoveServerOrderPayload(action(type, type.startsWith("MOD") ? id : "X", "", 50)));

            assertEquals(said, alice.messages.size());
            List<Listing> all = browse(alice, "All");
            assertEquals(1, all.size());
            assertEquals(5, all.get(0).priceEach);
            assertFalse(all.get(0).isServerOrder);
        }
    }
}
