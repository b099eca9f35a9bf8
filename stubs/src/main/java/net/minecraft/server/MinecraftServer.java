// Stand-in for Minecraft 1.21.1's MinecraftServer (the integrated server), written from this mod's calls.
// Besides the game's members the mod calls, it has the host's own calls that the game stand-in and the
// tests use: start, tick, joinPlayer, leavePlayer, runCommand, stop, getDispatcher.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import dev.architectury.event.events.common.CommandRegistrationEvent;
import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.event.events.common.PlayerEvent;
import dev.architectury.event.events.common.TickEvent;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3312;
import net.minecraft.class_3324;
import net.minecraft.class_5218;
import net.minecraft.class_5455;
import net.minecraft.class_7157;

public class MinecraftServer {
    /** Run for every player who joins (after the player is in the list and the level). */
    public static final List<Consumer<class_3222>> JOIN_LISTENERS = new CopyOnWriteArrayList<>();

    private final Path worldDir;
    private final class_3218 overworld;
    private final class_3324 playerList;
    private final class_3312 profileCache = new class_3312();
    /**
     * Always empty, unlike the game's server, which holds all registries.
     */
    private final class_5455.class_6890 registryAccess = class_5455.field_40585;
    private CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    private MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        this.overworld = new class_3218(this);
        this.playerList = new class_3324(this);
    }

    /** Host call: starts the server on a world folder (created if missing). */
    public static MinecraftServer start(Path worldDir) {
        try {
            Files.createDirectories(worldDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        MinecraftServer server = new MinecraftServer(worldDir);
        // Only SERVER_STARTING fires; Architectury's SERVER_STARTED and SERVER_LEVEL_LOAD never do
        // here.
        LifecycleEvent.SERVER_STARTING.invoker().stateChanged(server);
        server.dispatcher = new CommandDispatcher<>();
        CommandRegistrationEvent.EVENT.invoker().register(server.dispatcher, new class_7157(), class_2170.class_5364.field_25421);
        return server;
    }

    /** Host call: one server tick; each open menu broadcasts its changes, then TickEvent.SERVER_POST fires. */
    public void tick() {
        // No levels, entities or players tick and SERVER_PRE never fires; only menus broadcast.
        for (class_3222 p : playerList.method_14571())
            p.field_7512.method_7623();
        TickEvent.SERVER_POST.invoker().tick(this);
    }

    /** Host call: a player joins the overworld. */
    public class_3222 joinPlayer(String name, UUID uuid, int permissionLevel) {
        GameProfile profile = new GameProfile(uuid, name);
        class_3222 player = new class_3222(this, overworld, profile);
        player.permissionLevel = permissionLevel;
        // As the game's op-level entity event does, this machine's client player learns its level.
        net.minecraft.class_746 local = net.minecraft.class_310.method_1551().field_1724;
        if (local != null && local.method_5667().equals(uuid)) local.permissionLevel = permissionLevel;
        profileCache.method_14508(profile);
        playerList.add(player);
        overworld.method_8649(player);
        System.out.println("[Server] " + name + " joined the game");
        // Architectury's PlayerEvent.PLAYER_JOIN is not fired here; only these listeners run.
        for (Consumer<class_3222> l : JOIN_LISTENERS) l.accept(player);
        return player;
    }

    /** Host call: a player leaves; PLAYER_QUIT fires, the open menu closes, the player is removed. */
    public void leavePlayer(class_3222 player) {
        PlayerEvent.PLAYER_QUIT.invoker().quit(player);
        player.method_7346();
        playerList.remove(player);
        overworld.removePlayer(player);
        System.out.println("[Server] " + player.method_7334().getName() + " left the game");
    }

    /** Host call: runs a command line (without '/') as the player; syntax errors go to the player's chat. */
    public int runCommand(class_3222 player, String line) {
        try {
            return dispatcher.execute(line, new class_2168(player, this, player.permissionLevel));
        } catch (CommandSyntaxException e) {
            player.method_43496(class_2561.method_43470(e.getMessage()));
            return 0;
        }
    }

    /** Host call: stops the server (SERVER_STOPPING fires). */
    public void stop() {
        // Nothing is saved or closed, and SERVER_STOPPED never fires.
        LifecycleEvent.SERVER_STOPPING.invoker().stateChanged(this);
    }

    /** Host call: the command dispatcher built at start. */
    public CommandDispatcher<class_2168> getDispatcher() { return dispatcher; }

    /** getPlayerList */
    public class_3324 method_3760() { return playerList; }

    /** getWorldPath */
    public Path method_27050(class_5218 resource) {
        return worldDir.resolve(resource.method_27423()).normalize();
    }

    /** registryAccess */
    public class_5455.class_6890 method_30611() { return registryAccess; }

    /** getProfileCache */
    public class_3312 method_3793() { return profileCache; }

    /** overworld */
    public class_3218 method_30002() { return overworld; }
}
