/*
 * Wires the mod into server events after WelroLinMod.init runs. On server start, the shared
 * WelroLinMod.currentServer is set, AHDatabaseManager opens on a path obtained from the server,
 * and it becomes RPGWarehouseMod's average-price source. On stop, the server reference is cleared
 * and the database closed. A quitting player's cache entry is dropped, expiry checks run for
 * listings and then auctions on a fixed tick count, and AHCommands joins the command dispatcher.
 */
package com.welrolin.fabric;

import com.welrolin.WelroLinMod;
import com.welrolin.command.AHCommands;
import com.welrolin.db.AHDatabaseManager;
import com.rpgwarehouse.storage.RPGWarehouseMod;

import dev.architectury.event.events.common.CommandRegistrationEvent;
import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.event.events.common.PlayerEvent;
import dev.architectury.event.events.common.TickEvent;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_5218;

public class WelroLinModFabric implements ModInitializer {
    @Override
    public void onInitialize() {
        WelroLinMod.init();

        // Server lifecycle events
        LifecycleEvent.SERVER_STARTING.register(server -> {
            WelroLinMod.currentServer = server;
            AHDatabaseManager.init(server.method_27050(class_5218.field_24188));
            RPGWarehouseMod.averagePriceProvider = AHDatabaseManager::getAveragePrices;
        });

        LifecycleEvent.SERVER_STOPPING.register(server -> {
            WelroLinMod.currentServer = null;
            AHDatabaseManager.close();
        });

        PlayerEvent.PLAYER_QUIT.register(player -> {
            AHDatabaseManager.clearCache(player.method_5667());
        });

        // Periodically expire listings and auctions
        TickEvent.SERVER_POST.register(server -> {
            tickCounter++;
            // The checks fire on post-ticks 1200, 2400 and so on. tickCounter is static and is
            // never reset on server stop, so a server started later in the same process continues
            // from the old count.
            if (tickCounter >= 1200) { // Check once a minute
                tickCounter = 0;
                AHDatabaseManager.checkExpiredListings();
                AHDatabaseManager.checkExpiredAuctions();
            }
        });

        CommandRegistrationEvent.EVENT.register((dispatcher, registryAccess, selection) -> {
            AHCommands.register(dispatcher);
        });
    }

    private static int tickCounter = 0;
}
