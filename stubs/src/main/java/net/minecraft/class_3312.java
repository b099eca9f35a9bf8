// Stand-in for Minecraft 1.21.1's GameProfileCache (Mojang name): profiles of players seen, by UUID.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class class_3312 {
    private final Map<UUID, GameProfile> byUuid = new ConcurrentHashMap<>();

    /** add */
    public void method_14508(GameProfile profile) {
        // Kept in memory only; the game's cache also saves itself to usercache.json.
        byUuid.put(profile.getId(), profile);
    }

    /** get(UUID) */
    public Optional<GameProfile> method_14512(UUID uuid) {
        return Optional.ofNullable(byUuid.get(uuid));
    }
}
