// Stand-in for Minecraft 1.21.1's PlayerList (Mojang name): the players on the server, in join order.
package net.minecraft;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.server.MinecraftServer;

public class class_3324 {
    private final MinecraftServer server;
    /**
     * A copy-on-write list, so iterating it while players join or leave does not throw, unlike the
     * game's plain list.
     */
    private final List<class_3222> players = new CopyOnWriteArrayList<>();

    public class_3324(MinecraftServer server) {
        this.server = server;
    }

    /** getPlayers */
    public List<class_3222> method_14571() { return players; }

    /** getPlayer(UUID): null when that player is not online. */
    public class_3222 method_14602(UUID uuid) {
        for (class_3222 p : players)
            if (p.method_5667().equals(uuid)) return p;
        return null;
    }

    /** getPlayerByName (case-insensitive, as the game does). */
    public class_3222 method_14566(String name) {
        for (class_3222 p : players)
            if (p.method_7334().getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    /** Host side of join and leave (used by MinecraftServer). */
    public void add(class_3222 player) { players.add(player); }

    public void remove(class_3222 player) { players.remove(player); }
}
