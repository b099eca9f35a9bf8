package com.welrolin.fabric.client;

import com.welrolin.client.AHPacketsClient;
import com.welrolin.client.AuctionHouseScreen;
import com.welrolin.registry.AHModRegistry;

import net.fabricmc.api.ClientModInitializer;
import net.minecraft.class_3929;

public class WelroLinModFabricClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        // Register the auction house screen for its menu type
        class_3929.method_17542(AHModRegistry.AUCTION_HOUSE_MENU.get(), 
                (menu, inventory, title) -> new AuctionHouseScreen(menu, inventory, title));
                
        // Register Client S2C Payload Handlers
        AHPacketsClient.registerClient();
    }
}
