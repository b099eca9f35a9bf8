/*
 * Registers the auction house block, its item, its block entity type and its menu type through the
 * platform layer, keeping each returned Supplier in a static field. The item and block entity
 * factories read AUCTION_HOUSE inside their lambdas, so the block is registered first. All four
 * fields stay null until init runs.
 */
package com.welrolin.registry;

import com.welrolin.block.AuctionHouseBlock;
import com.welrolin.block.entity.AuctionHouseBlockEntity;
import com.welrolin.inventory.AuctionHouseMenu;
import com.rpgwarehouse.storage.platform.Platform;

import java.util.function.Supplier;

import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_2248;
import net.minecraft.class_2591;
import net.minecraft.class_3620;
import net.minecraft.class_3917;
import net.minecraft.class_4970;

public class AHModRegistry {
    public static Supplier<class_2248> AUCTION_HOUSE;
    public static Supplier<class_1792> AUCTION_HOUSE_ITEM;
    public static Supplier<class_2591<AuctionHouseBlockEntity>> AUCTION_HOUSE_ENTITY;
    public static Supplier<class_3917<AuctionHouseMenu>> AUCTION_HOUSE_MENU;

    public static void init() {
        AUCTION_HOUSE = Platform.get().registerBlock("welrolin:auction_house", () -> new AuctionHouseBlock(
                class_4970.class_2251.method_9637().method_31710(class_3620.field_16009).method_9632(3.5F).method_22488()
        ));

        // Uses the block's id; the block is resolved only when the platform invokes this factory.
        AUCTION_HOUSE_ITEM = Platform.get().registerItem("welrolin:auction_house", () -> new class_1747(
                AUCTION_HOUSE.get(), new class_1792.class_1793()
        ));

        AUCTION_HOUSE_ENTITY = Platform.get().registerBlockEntity("welrolin:auction_house", () ->
                class_2591.class_2592.method_20528(AuctionHouseBlockEntity::new,
                AUCTION_HOUSE.get()).method_11034(null));

        // Forwards the sync id, inventory and extra buffer unchanged to the menu constructor.
        AUCTION_HOUSE_MENU = Platform.get().registerMenu("welrolin:auction_house_menu",
            (syncId, inventory, buf) -> new AuctionHouseMenu(syncId, inventory, buf));
    }
}
