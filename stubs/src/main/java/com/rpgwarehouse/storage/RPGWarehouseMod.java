// Stand-in for the RPG Warehouse mod's main class, written from this mod's calls.
package com.rpgwarehouse.storage;

import com.rpgwarehouse.storage.api.IWarehouseAPI;
import com.rpgwarehouse.storage.api.WarehouseAPIImpl;
import com.rpgwarehouse.storage.db.DatabaseManager;
import com.rpgwarehouse.storage.network.ModPackets;
import com.rpgwarehouse.storage.platform.Platform;
import com.welrolin.inventory.AuctionHouseMenu;
import dev.architectury.event.events.common.LifecycleEvent;
import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

import java.util.Map;
import java.util.function.Supplier;

public class RPGWarehouseMod {
    public static MinecraftServer currentServer;
    public static Supplier<Map<String, Map<String, Double>>> averagePriceProvider;
    private static final IWarehouseAPI API = new WarehouseAPIImpl();

    public static IWarehouseAPI getAPI() {
        return API;
    }

    /** The warehouse mod's own start; runs before the other mods' entrypoints. */
    public static void init() {
        LifecycleEvent.SERVER_STARTING.register(server -> {
            currentServer = server;
            DatabaseManager.open(server.method_27050(class_5218.field_24188));
        });
        LifecycleEvent.SERVER_STOPPING.register(server -> currentServer = null);
        // Change-tab request from the warehouse view of the auction screen.
        Platform.get().registerServerReceiver(ModPackets.ChangeTabPayload.TYPE, ModPackets.ChangeTabPayload.CODEC, (payload, player) -> {
            if (player.field_7512 instanceof AuctionHouseMenu menu) {
                menu.changeTabOnServer(payload.tab());
                menu.method_7623();
            }
        });
    }
}
