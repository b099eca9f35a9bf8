// Stand-in for Minecraft 1.21.1's ServerPlayer (Mojang name), written from this mod's calls.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    private final MinecraftServer server;
    /** Every sound played to this player, in order. */
    public final List<class_3414> sounds = new ArrayList<>();

    public class_3222(MinecraftServer server, class_3218 level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    @Override
    public MinecraftServer method_5682() { return server; }

    /** serverLevel */
    public class_3218 method_51469() { return (class_3218) method_37908(); }

    @Override
    public void method_17356(class_3414 sound, class_3419 source, float volume, float pitch) {
        // Only recorded; the game sends the sound, source, volume and pitch to the player's
        // client.
        sounds.add(sound);
    }
}
