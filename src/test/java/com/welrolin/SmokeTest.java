package com.welrolin;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import java.nio.file.*;
import static org.junit.jupiter.api.Assertions.*;

class SmokeTest {
    @Test
    void starts(@TempDir Path dir) throws Exception {
        try (TestGame game = TestGame.start(dir)) {
            var p = game.joinLocal("Alice", 0);
            game.server.runCommand(p, "ah announcements");
            assertTrue(TestGame.chat(p).contains("disabled"), TestGame.chat(p));
        }
        assertTrue(Files.exists(dir.resolve("world/rpg_auction_house/auction_db.db")));
    }
}
