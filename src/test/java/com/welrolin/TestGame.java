/*
 * Starts the mod's entrypoints once per JVM. Each instance then resets the client with a game
 * directory under the given folder and starts a server whose world lives in the world subfolder.
 * close makes every online player leave before the server stops, so quit handling runs at the end
 * of every test.
 */
package com.welrolin;

import com.rpgwarehouse.storage.platform.Platform;
import net.minecraft.class_1799;
import net.minecraft.class_1935;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_746;
import net.minecraft.client.main.Main;
import net.minecraft.server.MinecraftServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.UUID;
import java.util.stream.Collectors;

/** Starts the mod as the game stand-in does (entrypoints once per JVM), then a server on a test's world folder. */
public final class TestGame implements AutoCloseable {
    /**
     * Static, so later instances skip startMods.
     */
    private static boolean modsStarted;
    public final MinecraftServer server;

    private TestGame(Path world) throws Exception {
        if (!modsStarted) {
            Main.startMods();
            modsStarted = true;
        }
        // Files the client writes, such as the layout properties the screen test reads, land under
        // game in the test folder.
        class_310.reset().field_1697 = world.resolve("game").toFile();
        server = MinecraftServer.start(world.resolve("world"));
    }

    public static TestGame start(Path tempDir) throws Exception {
        return new TestGame(tempDir);
    }

    public static UUID uuid(String name) {
        // The same name always gives the same UUID, so data can be seeded under a name before that
        // player joins.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** A player joining on another machine. */
    public class_3222 join(String name, int permissionLevel) {
        // Clearing this UUID's recorded packets means a test sees only what was sent after this
        // join.
        Platform.get().sentToPlayers.remove(uuid(name));
        return server.joinPlayer(name, uuid(name), permissionLevel);
    }

    /** The player of this machine's client. */
    public class_3222 joinLocal(String name, int permissionLevel) {
        class_310.method_1551().field_1724 = new class_746(uuid(name), name);
        return join(name, permissionLevel);
    }

    public static class_1799 stack(class_1935 item, int count) {
        return new class_1799(item, count);
    }

    /** Everything the player was told in chat, one message a line. */
    public static String chat(class_3222 player) {
        return player.messages.stream().map(class_2561::getString).collect(Collectors.joining("\n"));
    }

    @Override
    public void close() {
        // Copying to an array first lets leavePlayer change the player list while the loop runs.
        for (class_3222 p : server.method_3760().method_14571().toArray(new class_3222[0])) server.leavePlayer(p);
        server.stop();
    }
}
