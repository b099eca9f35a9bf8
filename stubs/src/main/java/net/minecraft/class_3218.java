// Stand-in for Minecraft 1.21.1's ServerLevel (Mojang name), written from this mod's calls: a server-side
// level that also keeps its entities by UUID.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;
    private final Map<UUID, class_1297> entities = new LinkedHashMap<>();

    public class_3218(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    /** getServer */
    public MinecraftServer method_8503() { return server; }

    /** getEntity(UUID) */
    public class_1297 method_14190(UUID uuid) { return entities.get(uuid); }

    /** addFreshEntity: refused when an entity with that UUID is already here. */
    public boolean method_8649(class_1297 entity) {
        if (entity.method_31481() || entities.containsKey(entity.method_5667()))
            return false;
        entity.level = this;
        entities.put(entity.method_5667(), entity);
        return true;
    }

    /** getAllEntities */
    public Iterable<class_1297> method_27909() { return new ArrayList<>(entities.values()); }

    /** Removes an entity (discarded, or a player leaving). */
    void removeEntity(class_1297 entity) {
        entities.remove(entity.method_5667(), entity);
    }

    /** Host side of a player leaving: the player is no longer in the level. */
    public void removePlayer(class_3222 player) {
        removeEntity(player);
    }
}
