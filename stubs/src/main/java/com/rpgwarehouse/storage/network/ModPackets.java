// Stand-in for the RPG Warehouse mod's packets, written from this mod's calls. In one process the
// server-to-client sends fill the client caches directly when the player is the local client's.
package com.rpgwarehouse.storage.network;

import com.rpgwarehouse.storage.RPGWarehouseMod;
import com.rpgwarehouse.storage.client.ClientAveragePriceCache;
import com.rpgwarehouse.storage.client.ClientCurrencyCache;
import com.rpgwarehouse.storage.client.WarehouseTheme;
import com.rpgwarehouse.storage.config.ModConfig;
import com.rpgwarehouse.storage.platform.Platform;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

import java.util.LinkedHashMap;
import java.util.Map;

public class ModPackets {
    public record ChangeTabPayload(int tab) implements class_8710 {
        @SuppressWarnings({"unchecked", "rawtypes"})
        public static final class_8710.class_9154<ChangeTabPayload> TYPE = new class_8710.class_9154(class_2960.method_60655("rpgwarehouse", "change_tab"));
        public static final class_9139<class_9129, ChangeTabPayload> CODEC = new class_9139<class_9129, ChangeTabPayload>() {
            @Override public ChangeTabPayload decode(class_9129 buf) { return new ChangeTabPayload(buf.readInt()); }
            @Override public void encode(class_9129 buf, ChangeTabPayload val) { buf.method_53002(val.tab()); }
        };
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
    }

    /** Client to server: the warehouse tab clicked in the open menu. */
    public static void sendChangeTab(int tab) {
        Platform.get().sendToServer(new ChangeTabPayload(tab));
    }

    /** The config is shared in one process: nothing to carry. */
    public static void sendConfigSync(class_3222 player) {
    }

    public static void sendSyncTheme(class_3222 player, String theme) {
        if (Platform.get().localPlayer(player) != null) WarehouseTheme.activeTheme = WarehouseTheme.byName(theme);
    }

    public static void sendAveragePrices(class_3222 player) {
        if (Platform.get().localPlayer(player) == null || RPGWarehouseMod.averagePriceProvider == null) return;
        ClientAveragePriceCache.setPrices(RPGWarehouseMod.averagePriceProvider.get());
    }

    public static void sendCurrencyBalances(class_3222 player) {
        if (Platform.get().localPlayer(player) == null) return;
        Map<String, ClientCurrencyCache.Entry> balances = new LinkedHashMap<>();
        for (Map.Entry<String, ModConfig.CurrencyGroup> g : ModConfig.get().currencyGroups.entrySet()) {
            long warehouse = RPGWarehouseMod.getAPI().countCurrency(player.method_5667(), g.getKey());
            long inventory = 0;
            for (int i = 0; i < player.method_31548().method_5439(); i++) {
                class_1799 stack = player.method_31548().method_5438(i);
                if (stack.method_7960()) continue;
                String id = class_7923.field_41178.method_10221(stack.method_7909()).toString();
                for (ModConfig.CurrencyDenomination d : g.getValue().denominations) {
                    if (d.item.equals(id)) { inventory += stack.method_7947() * d.value; break; }
                }
            }
            String icon = g.getValue().denominations.isEmpty() ? "" : g.getValue().denominations.get(0).item;
            balances.put(g.getKey(), new ClientCurrencyCache.Entry(icon, warehouse, inventory));
        }
        ClientCurrencyCache.setBalances(balances);
    }
}
