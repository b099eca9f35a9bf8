/*
 * Runs the mod's common setup. It registers content and network payloads, then hooks player joins
 * so that each joining player's id and profile name are saved to the auction database.
 */
package com.welrolin;

import com.welrolin.db.AHDatabaseManager;
import com.welrolin.network.AHPackets;
import com.welrolin.registry.AHModRegistry;
import com.rpgwarehouse.storage.platform.Platform;

import net.minecraft.server.MinecraftServer;

public class WelroLinMod {
    public static final String MOD_ID = "welrolin";
    public static MinecraftServer currentServer;
    private static int tickCounter = 0;

    public static void init() {
        AHModRegistry.init();
        AHPackets.register();

        // Register player join events
        Platform.get().registerPlayerJoin(player -> {
            AHDatabaseManager.savePlayerName(player.method_5667(), player.method_7334().getName());
        });

        System.out.println("[RPG Auction House] Common Mod initialized.");
    }
}
