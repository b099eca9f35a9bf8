// Stand-in for the RPG Warehouse mod's client average price cache, written from this mod's calls.
package com.rpgwarehouse.storage.client;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_7923;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClientAveragePriceCache {
    /** item id -> currency group -> average unit price */
    private static Map<String, Map<String, Double>> prices = new HashMap<>();

    public static void setPrices(Map<String, Map<String, Double>> p) { prices = new HashMap<>(p); }

    public static double getAveragePrice(String itemId, String currency) {
        Map<String, Double> m = prices.get(itemId);
        Double v = m == null ? null : m.get(currency);
        return v == null ? 0.0 : v;
    }

    public static void appendAveragePriceTooltip(class_1799 stack, List<class_2561> tooltip) {
        if (stack.method_7960()) return;
        Map<String, Double> m = prices.get(class_7923.field_41178.method_10221(stack.method_7909()).toString());
        if (m == null) return;
        for (Map.Entry<String, Double> e : m.entrySet()) {
            tooltip.add(class_2561.method_43470("Avg. price: " + String.format("%.1f", e.getValue()) + " " + e.getKey()));
        }
    }
}
