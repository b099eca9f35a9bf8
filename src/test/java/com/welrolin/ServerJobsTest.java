/*
 * Runs the mod's server-side handlers through a TestGame built on each test's own temporary
 * folder. Players join, their warehouse slots and currency are seeded through the warehouse API,
 * and client actions are imitated by handing payloads to Platform.sendToServer. Results are read
 * back from the packets recorded per player in Platform.sentToPlayers, from each player's chat,
 * from the client menu and screen, and from the SQLite file through plain JDBC. Since closing a
 * TestGame stops its server, persistence is checked by starting a second game on the same folder.
 */
package com.welrolin;

import com.rpgwarehouse.storage.RPGWarehouseMod;
import com.rpgwarehouse.storage.api.IWarehouseAPI;
import com.rpgwarehouse.storage.db.DatabaseManager;
import com.rpgwarehouse.storage.network.ModPackets;
import com.rpgwarehouse.storage.platform.Platform;
import com.welrolin.block.AuctionHouseBlock;
import com.welrolin.block.entity.AuctionHouseBlockEntity;
import com.welrolin.client.AuctionHouseScreen;
import com.welrolin.db.AHDatabaseManager;
import com.welrolin.inventory.AuctionHouseMenu;
import com.welrolin.network.AHPackets;
import com.welrolin.registry.AHModRegistry;
import net.minecraft.*;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;

/** The server-side jobs that run from the game's own events: start/stop, join/quit, the block, the menu, ticks, announcements. */
class ServerJobsTest {
    private static final class_2338 POS = new class_2338(4, 64, 4);
    /**
     * Obtained once for the class; its calls act on whichever server the current test is running.
     */
    private static final IWarehouseAPI API = RPGWarehouseMod.getAPI();

    private static class_2680 block() { return AHModRegistry.AUCTION_HOUSE.get().method_9564(); }

    /** The player places the block and uses it, as a player opening the auction house does. */
    private static AuctionHouseMenu open(TestGame game, class_3222 p) {
        class_3218 level = game.server.method_30002();
        // The block is placed only when something else is at POS, so a second call reuses the
        // block already there. The method returns null when using the block left no
        // AuctionHouseMenu open, which the not-ready database test relies on.
        if (!(level.method_8320(POS).method_26204() instanceof AuctionHouseBlock)) level.placeBlock(POS, block(), p);
        level.useBlock(POS, p);
        return p.field_7512 instanceof AuctionHouseMenu menu ? menu : null;
    }

    /**
     * Sends a listing request as the client does, so it acts for the player who joined through
     * joinLocal; callers seed that player's warehouse tab 0 first. Slot, price, hours and
     * anonymity vary per call, while the currency is always c and the two trailing flags are
     * always false.
     */
    private static void list(int slot, long price, int hours, boolean anonymous) {
        Platform.get().sendToServer(new AHPackets.CreateListingPayload(0, slot, price, "c", hours, anonymous, false, false));
    }

    /**
     * Collects every class_1531 among the level's entities, so the hologram test can demand
     * exactly one after placing and none after removal.
     */
    private static List<class_1531> stands(class_3218 level) {
        List<class_1531> out = new ArrayList<>();
        for (class_1297 e : level.method_27909()) if (e instanceof class_1531 s) out.add(s);
        return out;
    }

    private static Connection db(Path dir) throws Exception {
        // Opens the very file the mod writes under the world folder, so rows can be read or
        // changed without passing through the mod's cache.
        return DriverManager.getConnection("jdbc:sqlite:" + dir.resolve("world/rpg_auction_house/auction_db.db"));
    }

    @Test
    void databaseOpensAtStartAndClosesAtStop(@TempDir Path dir) throws Exception {
        try (TestGame game = TestGame.start(dir)) {
            assertTrue(Files.exists(dir.resolve("world/rpg_auction_house/auction_db.db")));
            assertTrue(AHDatabaseManager.isReady());
            class_3222 alice = game.joinLocal("Alice", 0);
            API.setItemInSlot(alice.method_5667(), 0, 0, TestGame.stack(class_1802.field_8477, 3));
            // 24 c covers the fee, which the screen tests show as 24 c for a 24-hour listing.
            API.giveCurrency(alice.method_5667(), "c", 24);
            list(0, 7, 24, false);
        }
        // Closing the game stopped the server, and the manager stays not ready until the next
        // start.
        assertFalse(AHDatabaseManager.isReady());
        // The next start opens the same file: the listing made before the stop is still for sale.
        try (TestGame game = TestGame.start(dir)) {
            class_3222 bob = game.joinLocal("Bob", 0);
            Platform.get().sendToServer(new AHPackets.RequestBrowsePayload("", "All", "price", true));
            // Bob's recorded packets were cleared when he joined, so the first one is the reply to
            // the browse request just sent.
            List<AHDatabaseManager.Listing> seen = ((AHPackets.SyncBrowsePayload) Platform.get().sentToPlayers.get(bob.method_5667()).get(0)).listings();
            assertEquals(1, seen.size());
            assertEquals(7, seen.get(0).priceEach);
            assertEquals(class_1802.field_8477, seen.get(0).getItemStack().method_7909());
        }
    }

    @Test
    void joinStoresTheNameAndQuitDropsTheCachedPreference(@TempDir Path dir) throws Exception {
        try (TestGame game = TestGame.start(dir)) {
            class_3222 alice = game.joinLocal("Alice", 0);
            class_3222 bob = game.join("Bob", 0);
            // The real command creates Bob's preference row, which is why the UPDATE below expects
            // to touch exactly one row.
            game.server.runCommand(bob, "ah announcements");
            // The stored opt-out is turned back on outside the running server's cache.
            try (Connection c = db(dir); PreparedStatement ps = c.prepareStatement(
                    "UPDATE player_preferences SET listing_announcements_disabled = ? WHERE player_uuid = ?")) {
                ps.setBoolean(1, false);
                ps.setString(2, bob.method_5667().toString());
                assertEquals(1, ps.executeUpdate());
            }
            // If quitting kept the cached opt-out, the rejoined Bob would still be excluded and
            // the chat check below would fail.
            game.server.leavePlayer(bob);
            bob = game.join("Bob", 0);
            API.setItemInSlot(alice.method_5667(), 0, 0, TestGame.stack(class_1802.field_8477, 1));
            list(0, 5, 0, false);
            assertTrue(TestGame.chat(bob).contains("[AH] Alice is selling Diamond for 5 c!"), TestGame.chat(bob));
        }
        // Read after the game is closed: both names must be stored against their name-based UUIDs.
        try (Connection c = db(dir); PreparedStatement ps = c.prepareStatement("SELECT player_name FROM player_names WHERE player_uuid = ?")) {
            for (String name : new String[] {"Alice", "Bob"}) {
                ps.setString(1, TestGame.uuid(name).toString());
                try (ResultSet rs = ps.executeQuery()) {
                    assertTrue(rs.next());
                    assertEquals(name, rs.getString(1));
                }
            }
        }
    }

    @Test
    void placedBlockFacesThePlacerAndKeepsItsHologramAcrossSaveAndLoad(@TempDir Path dir) throws Exception {
        try (TestGame game = TestGame.start(dir)) {
            class_3222 alice = game.join("Alice", 0);
            alice.method_36456(180f); // looking north
            class_3218 level = game.server.method_30002();
            assertTrue(level.placeBlock(POS, block(), alice));
            // For that yaw the block's FACING must be field_11035, so the front turns toward the
            // placer.
            assertEquals(class_2350.field_11035, level.method_8320(POS).method_11654(AuctionHouseBlock.FACING));

            List<class_1531> stands = stands(level);
            assertEquals(1, stands.size());
            class_1531 stand = stands.get(0);
            assertEquals("Auction House", stand.method_5797().getString());
            assertTrue(stand.method_5807() && stand.method_5767() && stand.method_6912() && stand.method_6929());
            // The stand's x is the block's x plus half a block, 4 + 0.5. Its y, 64 + 0.9, is
            // compared with a tolerance because 64.9 is not exact as a double.
            assertEquals(4.5, stand.method_23317());
            assertEquals(64.9, stand.method_23318(), 1e-9);

            // The chunk is saved to SNBT and loaded into a fresh block entity.
            String saved = ((AuctionHouseBlockEntity) level.method_8321(POS)).method_38244(game.server.method_30611()).toString();
            // A fresh entity reads the saved compound back, and method_8438 puts it in the level
            // in place of the original. Removal below therefore depends only on what survived the
            // save.
            AuctionHouseBlockEntity loaded = new AuctionHouseBlockEntity(POS, level.method_8320(POS));
            loaded.method_58690(class_2522.method_10718(saved), game.server.method_30611());
            level.method_8438(loaded);

            // Breaking the loaded block still finds and removes the stand it spawned.
            assertTrue(level.removeBlock(POS));
            assertTrue(stands(level).isEmpty());
            // The stand captured before the save is the one checked, proving the loaded data still
            // pointed at that same entity.
            assertTrue(stand.method_31481());
        }
    }

    @Test
    void usingTheBlockOpensTheMenuAndTheClientScreen(@TempDir Path dir) throws Exception {
        try (TestGame game = TestGame.start(dir)) {
            class_3222 alice = game.joinLocal("Alice", 0);
            API.setItemInSlot(alice.method_5667(), 0, 3, TestGame.stack(class_1802.field_8477, 4));
            AuctionHouseMenu menu = open(game, alice);
            assertNotNull(menu);
            // The server menu is opened on the user's own warehouse, and its slot 3 holds the four
            // diamonds seeded there.
            assertEquals(alice.method_5667(), menu.targetUuid);
            assertEquals(4, menu.warehouseContainer.method_5438(3).method_7947());

            class_310 mc = class_310.method_1551();
            assertInstanceOf(AuctionHouseScreen.class, mc.field_1755);
            AuctionHouseMenu client = (AuctionHouseMenu) mc.field_1724.field_7512;
            assertEquals(alice.method_5667(), client.targetUuid);
            assertEquals("Alice", client.targetName);
            // The client copy receives the target's name and a warehouse of 54 slots from the
            // server.
            assertEquals(54, client.totalWarehouseSlots);
            assertEquals(class_1802.field_8477, client.method_7611(3).method_7677().method_7909());
            // The client was sent the warehouse view of the open menu.
            assertTrue(Platform.get().sentToPlayers.get(alice.method_5667()).stream().anyMatch(p -> p instanceof AHPackets.UpdateAHWarehousePayload));
        }
    }

    @Test
    void usingTheBlockWhileTheDatabaseIsNotReadyOnlyTellsThePlayer(@TempDir Path dir) throws Exception {
        // A file where the database folder belongs: the database cannot open.
        Files.createDirectories(dir.resolve("world"));
        Files.writeString(dir.resolve("world/rpg_auction_house"), "");
        try (TestGame game = TestGame.start(dir)) {
            class_3222 alice = game.joinLocal("Alice", 0);
            assertNull(open(game, alice));
            assertTrue(TestGame.chat(alice).contains("Database is not ready yet"), TestGame.chat(alice));
            // Only the chat message is sent; no client screen opens.
            assertNull(class_310.method_1551().field_1755);
        }
    }

    @Test
    void menuSlotsMoveItemsBetweenWarehouseTabsAndInventory(@TempDir Path dir) throws Exception {
        try (TestGame game = TestGame.start(dir)) {
            class_3222 alice = game.joinLocal("Alice", 0);
            UUID id = alice.method_5667();
            // Two unlocked tabs give the menu a second tab to switch to.
            DatabaseManager.setUnlockedTabs(id, 2);
            API.setItemInSlot(id, 0, 0, TestGame.stack(class_1802.field_20391, 8));
            API.setItemInSlot(id, 0, 1, TestGame.stack(class_1802.field_8477, 5));
            API.setItemInSlot(id, 1, 0, TestGame.stack(class_1802.field_8687, 2));
            alice.method_31548().method_5447(0, TestGame.stack(class_1802.field_8620, 3));
            list(0, 9, 0, false); // the stone in slot 0 is now listed and locked

            AuctionHouseMenu menu = open(game, alice);
            class_746 local = class_310.method_1551().field_1724;
            AuctionHouseMenu client = (AuctionHouseMenu) local.field_7512;

            // The locked slot refuses a pick-up.
            local.sendContainerClick(client, 0, 0, class_1713.field_7790);
            // Nothing reached the cursor, and the stone count in the warehouse is unchanged.
            assertTrue(menu.method_34255().method_7960());
            assertEquals(8, API.getItemInSlot(id, 0, 0).method_7947());

            // Shift-click: warehouse -> inventory (filled from the end), inventory -> warehouse.
            local.sendContainerClick(client, 1, 0, class_1713.field_7794);
            assertTrue(API.getItemInSlot(id, 0, 1).method_7960());
            assertEquals(5, alice.method_31548().method_5438(8).method_7947());
            assertTrue(client.method_7611(1).method_7677().method_7960());
            // Menu indices 0 to 53 are the warehouse. 54 + 27 = 81 skips the 27 main inventory
            // slots and lands on inventory slot 0, where the iron sits.
            local.sendContainerClick(client, 54 + 27, 0, class_1713.field_7794);
            assertTrue(alice.method_31548().method_5438(0).method_7960());
            assertEquals(class_1802.field_8620, API.getItemInSlot(id, 0, 1).method_7909());

            // Tab 2 shows its own items; moving one there leaves tab 1 as it was.
            ModPackets.sendChangeTab(1);
            assertEquals(1, menu.activeTab);
            assertEquals(class_1802.field_8687, menu.warehouseContainer.method_5438(0).method_7909());
            // On the second tab the emerald is picked from slot 0 and dropped in slot 5, so the
            // store must write it under tab index 1, slot 5.
            local.sendContainerClick(client, 0, 0, class_1713.field_7790);
            local.sendContainerClick(client, 5, 0, class_1713.field_7790);
            ModPackets.sendChangeTab(0);
            // Back on the first tab, slot 1 still holds the iron moved in by the earlier
            // shift-click.
            assertEquals(class_1802.field_8620, menu.warehouseContainer.method_5438(1).method_7909());
            assertEquals(2, API.getItemInSlot(id, 1, 5).method_7947());
            assertTrue(API.getItemInSlot(id, 1, 0).method_7960());
            assertEquals(class_1802.field_20391, API.getItemInSlot(id, 0, 0).method_7909());

            // Closing with the iron on the cursor: the tab is saved, the iron goes back to the inventory.
            local.sendContainerClick(client, 1, 0, class_1713.field_7790);
            local.method_7346();
            // After closing, the player's own inventory menu is the open container again and no
            // client screen remains.
            assertSame(alice.field_7498, alice.field_7512);
            assertNull(class_310.method_1551().field_1755);
            assertTrue(API.getItemInSlot(id, 0, 1).method_7960());
            assertEquals(3, alice.method_31548().method_5438(0).method_7947());
            // The locked stone is untouched by the close.
            assertEquals(8, API.getItemInSlot(id, 0, 0).method_7947());
        }
    }

    @Test
    void serverTicksExpireListingsAndAuctionsEveryTwelveHundredTicks(@TempDir Path dir) throws Exception {
        try (TestGame game = TestGame.start(dir)) {
            class_3222 alice = game.joinLocal("Alice", 0);
            UUID id = alice.method_5667();
            for (int s = 0; s < 3; s++) API.setItemInSlot(id, 0, s, TestGame.stack(class_1802.field_8477, s + 1));
            list(0, 5, 0, false);
            // The tick counter lives on from earlier servers: the first check comes within 1200 ticks.
            int ticks = 0;
            // The loop stops on the tick that ran the expiry check, so the counter is now aligned:
            // the next check comes exactly 1200 ticks later.
            while (API.isSlotLocked(id, 0, 0) && ticks < 1200) { game.server.tick(); ticks++; }
            assertFalse(API.isSlotLocked(id, 0, 0));

            list(1, 5, 0, false);
            // A zero-hour auction of slot 2 joins the zero-hour listing of slot 1. Both must still
            // be locked after 1199 ticks and released on the 1200th.
            Platform.get().sendToServer(new AHPackets.CreateAuctionPayload(0, 2, 5, 0, "c", 0, false, false));
            for (int t = 0; t < 1199; t++) game.server.tick();
            assertTrue(API.isSlotLocked(id, 0, 1) && API.isSlotLocked(id, 0, 2));
            game.server.tick();
            assertFalse(API.isSlotLocked(id, 0, 1) || API.isSlotLocked(id, 0, 2));

            Platform.get().sendToServer(new AHPackets.RequestInboxPayload());
            // Three expired items give three inbox messages, one each, and none of the items is
            // put back in its slot.
            List<AHDatabaseManager.InboxMessage> inbox = ((AHPackets.SyncInboxPayload) last(alice, AHPackets.SyncInboxPayload.class)).messages();
            assertEquals(3, inbox.size());
            for (int s = 0; s < 3; s++) assertTrue(API.getItemInSlot(id, 0, s).method_7960());
        }
    }

    @Test
    void announcementsReachOtherPlayersForEachKindOfTrade(@TempDir Path dir) throws Exception {
        try (TestGame game = TestGame.start(dir)) {
            class_3222 alice = game.joinLocal("Alice", 0);
            class_3222 bob = game.join("Bob", 0);
            UUID id = alice.method_5667();
            // 100 c leaves room for the listing fees, the auction and the buy order's total of 2 ×
            // 3 = 6 c.
            API.giveCurrency(id, "c", 100);
            API.setItemInSlot(id, 0, 0, TestGame.stack(class_1802.field_8477, 1));
            API.setItemInSlot(id, 0, 1, TestGame.stack(class_1802.field_8477, 1));
            API.setItemInSlot(id, 0, 2, TestGame.stack(class_1802.field_8620, 1));
            list(0, 5, 1, false);
            // This second listing is anonymous, so its announcement says A seller instead of the
            // name.
            list(1, 6, 1, true);
            Platform.get().sendToServer(new AHPackets.CreateBuyOrderPayload("minecraft:emerald", 2, 3, "c"));
            Platform.get().sendToServer(new AHPackets.CreateAuctionPayload(0, 2, 4, 0, "c", 1, false, false));

            // Bob joined without opting out, so his chat receives all four kinds of announcement.
            String told = TestGame.chat(bob);
            assertTrue(told.contains("[AH] Alice is selling Diamond for 5 c!"), told);
            assertTrue(told.contains("[AH] A seller is selling Diamond for 6 c!"), told);
            assertTrue(told.contains("[AH] Alice is buying Emerald for 3 c!"), told);
            assertTrue(told.contains("[AH] Alice has started an auction for Iron Ingot (starting at 4 c)!"), told);
        }
    }

    /**
     * Walks the recorded packets backwards and returns the newest one of the given type, or null
     * when none was sent.
     */
    private static Object last(class_3222 p, Class<?> type) {
        List<class_8710> sent = Platform.get().sentToPlayers.get(p.method_5667());
        for (int i = sent.size() - 1; i >= 0; i--) if (type.isInstance(sent.get(i))) return sent.get(i);
        return null;
    }
}
