/*
 * Runs the auction-house chat commands end to end inside a TestGame started in a temporary
 * directory, and reads each reply from the player's chat. Every command goes through run, which
 * clears that player's messages first, so the reply holds only that command's output. Backups are
 * written to a fixed folder outside the temporary directory. Each test therefore notes the
 * folder's file names before it starts, and afterwards deletes only the files that appeared, plus
 * the folder itself if the test created it and left it empty. Results are checked both in the
 * reply text and in the rows AHDatabaseManager returns.
 */
package com.welrolin.command;

import com.rpgwarehouse.storage.RPGWarehouseMod;
import com.rpgwarehouse.storage.platform.Platform;
import com.welrolin.TestGame;
import com.welrolin.db.AHDatabaseManager;
import com.welrolin.network.AHPackets;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3222;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.stream.Collectors;

import static com.welrolin.TestGame.chat;
import static org.junit.jupiter.api.Assertions.*;

class AHCommandsTest {
    /**
     * A relative path, so it resolves against the working directory and is shared by every test
     * and every run; this is why the tests clean up by name instead of relying on the temporary
     * directory.
     */
    private static final File BACKUPS = new File("RPG Auction House Backups");
    /**
     * File names present before the current test; both cleanup and newBackupsOf treat any name
     * outside this set as written by the test.
     */
    private Set<String> before;
    private boolean folderExisted;

    @BeforeEach
    void noteBackups() {
        // Recorded before anything can create the folder, so cleanup knows whether the folder is
        // the test's to remove.
        folderExisted = BACKUPS.exists();
        before = backups();
    }

    @AfterEach
    void removeOurBackups() {
        // Only names missing from the snapshot are deleted, so backups that existed before the run
        // survive it.
        for (String n : backups()) if (!before.contains(n)) new File(BACKUPS, n).delete();
        String[] left = BACKUPS.list();
        // The folder is removed only when this test created it and nothing is left in it; if it
        // was deleted earlier, left is null and nothing happens.
        if (!folderExisted && left != null && left.length == 0) BACKUPS.delete();
    }

    private static Set<String> backups() {
        String[] names = BACKUPS.list();
        // File.list gives null when the folder does not exist, which is treated as holding no
        // backups.
        return names == null ? new HashSet<>() : new HashSet<>(Arrays.asList(names));
    }

    /** Backups this test wrote for the named player. */
    private List<String> newBackupsOf(String name) {
        // The trailing "-" in the prefix keeps the filter to this exact name, so "Bob" does not
        // pick up a file beginning "Bobby-".
        return backups().stream().filter(n -> !before.contains(n) && n.startsWith(name + "-")).collect(Collectors.toList());
    }

    private static String run(TestGame game, class_3222 p, String line) {
        // Clearing first means the returned chat holds only what this command produced.
        p.messages.clear();
        game.server.runCommand(p, line);
        return chat(p);
    }

    @Test
    void announcementsOptOutStopsListingAnnouncements(@TempDir Path dir) throws Exception {
        try (TestGame game = TestGame.start(dir)) {
            class_3222 alice = game.join("Alice", 0);
            class_3222 bob = game.joinLocal("Bob", 0);
            // Bob's 1000 c pays for the buy order below (1 diamond at 10 each).
            RPGWarehouseMod.getAPI().giveCurrency(bob.method_5667(), "c", 1000);

            // The command toggles, so the first call turns the opt-out on and the database flag
            // follows.
            assertTrue(run(game, alice, "ah announcements").contains("disabled"));
            assertTrue(AHDatabaseManager.isListingAnnouncementsDisabled(alice.method_5667()));
            alice.messages.clear();
            // Bob joined through joinLocal, so the payload sent to the server is handled as his.
            // The buy-order announcement should reach Bob and skip Alice while she is opted out.
            Platform.get().sendToServer(new AHPackets.CreateBuyOrderPayload("minecraft:diamond", 1, 10, "c"));
            assertTrue(chat(bob).contains("Bob is buying"), chat(bob));
            assertFalse(chat(alice).contains("is buying"), chat(alice));

            // A second call toggles back, after which Alice receives the announcement again.
            assertTrue(run(game, alice, "ah announcements").contains("enabled"));
            assertFalse(AHDatabaseManager.isListingAnnouncementsDisabled(alice.method_5667()));
            alice.messages.clear();
            Platform.get().sendToServer(new AHPackets.CreateBuyOrderPayload("minecraft:diamond", 1, 10, "c"));
            assertTrue(chat(alice).contains("Bob is buying"), chat(alice));
        }
    }

    @Test
    void backupThenImportRestoresRows(@TempDir Path dir) throws Exception {
        try (TestGame game = TestGame.start(dir)) {
            class_3222 admin = game.join("Admin", 2);
            class_3222 bob = game.join("Bob", 0);
            UUID b = bob.method_5667();
            assertTrue(AHDatabaseManager.createBuyOrder("PO-1", b, "minecraft:diamond", 2, 50, "c"));
            assertTrue(AHDatabaseManager.createListing("PS-1", b, false, TestGame.stack(class_1802.field_8477, 5), 5, 10, "c", 24, 0, 0, false));
            AHDatabaseManager.addInboxMessage(b, "Kept", class_1799.field_8037, 5, "c"); // a row with empty columns

            // Bob must be online; the reply is kept for the failure messages of the asserts below.
            String said = run(game, admin, "ah backup Bob");
            List<String> files = newBackupsOf("Bob");
            assertEquals(1, files.size(), said);
            String file = files.get(0);
            // The file name joins the player name, the UUID, fixed text and a timestamp to the
            // second.
            assertTrue(file.matches("Bob-" + b + "-Player-AH-Backup-\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.json"), file);
            assertTrue(said.contains("Backed up the Auction House data of Bob"), said);
            assertTrue(Files.readString(BACKUPS.toPath().resolve(file)).contains("PO-1"));

            // Cancelling changes the rows after the backup was taken, so the import below can be
            // seen restoring them.
            assertTrue(AHDatabaseManager.cancelBuyOrder("PO-1", b));
            assertTrue(AHDatabaseManager.cancelListing("PS-1", b));
            assertTrue(AHDatabaseManager.getPlayerActiveBuyOrders(b).isEmpty());
            // Three messages: the Kept row plus one added by each of the two cancels.
            assertEquals(3, AHDatabaseManager.getInboxMessages(b).size());

            // Importing replaces Bob's rows with the backup's. The order and listing come back as
            // active, and the inbox returns to the Kept row alone, which drops the two cancel
            // messages.
            said = run(game, admin, "ah import Bob " + file);
            assertTrue(said.contains("Imported backup " + file + " for Bob"), said);
            assertEquals(List.of("PO-1"), AHDatabaseManager.getPlayerActiveBuyOrders(b).stream().map(o -> o.id).collect(Collectors.toList()));
            assertEquals(5, AHDatabaseManager.getPlayerActiveListings(b).get(0).quantity);
            assertEquals(List.of("Kept"), AHDatabaseManager.getInboxMessages(b).stream().map(m -> m.messageText).collect(Collectors.toList()));

            // A file name not found in the folder is reported in chat and changes nothing.
            said = run(game, admin, "ah import Bob missing.json");
            assertTrue(said.contains("Could not import missing.json: File does not exist."), said);
        }
    }

    @Test
    void refusedBackupAndImport(@TempDir Path dir) throws Exception {
        try (TestGame game = TestGame.start(dir)) {
            class_3222 admin = game.join("Admin", 2);
            game.join("Bob", 0);
            class_3222 carol = game.join("Carol", 0);
            UUID c = carol.method_5667();

            // Backup of a player who is not online is refused and writes no file.
            assertTrue(run(game, admin, "ah backup Ghost").contains("Player Ghost is not online."));
            assertTrue(newBackupsOf("Ghost").isEmpty());

            // Carol gets a row of her own, so the refused import can be seen leaving her data
            // untouched.
            assertTrue(AHDatabaseManager.createBuyOrder("PO-C", c, "minecraft:stone", 1, 5, "c"));
            run(game, admin, "ah backup Bob");
            String file = newBackupsOf("Bob").get(0);

            // The backup records Bob's UUID, so importing it for Carol is refused unless force is
            // given, and her order stays.
            String said = run(game, admin, "ah import Carol " + file);
            assertTrue(said.contains("belongs to a different player than Carol. Add force"), said);
            assertEquals("PO-C", AHDatabaseManager.getPlayerActiveBuyOrders(c).get(0).id);

            said = run(game, admin, "ah import Carol " + file + " force");
            assertTrue(said.contains("Imported backup"), said);
            // Bob's backup holds no rows, so Carol's are replaced by none.
            assertTrue(AHDatabaseManager.getPlayerActiveBuyOrders(c).isEmpty());
        }
    }

    @Test
    void logsArePagedTenAPage(@TempDir Path dir) throws Exception {
        try (TestGame game = TestGame.start(dir)) {
            class_3222 admin = game.join("Admin", 2);
            // Twelve entries mention Bob and one mentions Carol, so both paging and the name
            // filter are exercised.
            for (int i = 0; i < 12; i++) AHDatabaseManager.logAudit("Admin", "Edited listing " + i + " of Bob");
            AHDatabaseManager.logAudit("Admin", "Edited listing of Carol");

            // The lowercase "bob" still finds entries that say "Bob", so the name match does not
            // depend on case.
            String page1 = run(game, admin, "ah logs bob");
            assertTrue(page1.startsWith("Audit log for bob, page 1:"), page1);
            // Eleven lines are the heading plus ten entries; page 2 then holds the heading and the
            // remaining two.
            assertEquals(11, page1.split("\n").length, page1);
            String page2 = run(game, admin, "ah logs bob 2");
            assertTrue(page2.startsWith("Audit log for bob, page 2:"), page2);
            assertEquals(3, page2.split("\n").length, page2);
            String all = page1 + page2;
            for (int i = 0; i < 12; i++) assertTrue(all.contains("Admin Admin: Edited listing " + i + " of Bob"), all);
            assertFalse(all.contains("Carol"));
            // A page past the last entry gives this exact message, not an empty heading.
            assertEquals("No audit log entries for bob on page 3.", run(game, admin, "ah logs bob 3"));
        }
    }

    @Test
    void sellerByName(@TempDir Path dir) throws Exception {
        try (TestGame game = TestGame.start(dir)) {
            class_3222 admin = game.join("Admin", 2);
            class_3222 bob = game.join("Bob", 0);
            UUID b = bob.method_5667();
            // Stores the name so the seller can still be named after Bob leaves below.
            AHDatabaseManager.savePlayerName(b, "Bob");
            assertTrue(AHDatabaseManager.createListing("PS-7", b, true, TestGame.stack(class_1802.field_8477, 3), 3, 10, "c", 24, 0, 0, false));
            // With Bob offline, the name in the reply has to come from the stored name table.
            game.server.leavePlayer(bob);

            assertEquals("Listing PS-7 was created by Bob (" + b + ").", run(game, admin, "ah seller PS-7"));
            assertEquals("No listing found with ID PS-8.", run(game, admin, "ah seller PS-8"));
        }
    }

    @Test
    void levelTwoCommandsRefusedWithoutPermission(@TempDir Path dir) throws Exception {
        try (TestGame game = TestGame.start(dir)) {
            // Permission level 1 is below the level these commands need.
            class_3222 bob = game.join("Bob", 1);
            AHDatabaseManager.logAudit("Admin", "Edited listing of Bob");
            assertTrue(AHDatabaseManager.createListing("PS-1", bob.method_5667(), false, TestGame.stack(class_1802.field_8477, 1), 1, 10, "c", 24, 0, 0, false));
            // Each command is run as Bob; the cleanup of x.json never matters because the command
            // is refused before it reads anything.
            for (String line : List.of("ah backup Bob", "ah import Bob x.json force", "ah logs Bob", "ah seller PS-1")) {
                String said = run(game, bob, line);
                // Refused commands answer as if unknown and leak neither the seller's UUID nor any
                // audit entry.
                assertTrue(said.startsWith("Unknown"), line + ": " + said);
                assertFalse(said.contains("Bob ("), said);
                assertFalse(said.contains("Edited"), said);
            }
            assertTrue(newBackupsOf("Bob").isEmpty());
        }
    }
}
