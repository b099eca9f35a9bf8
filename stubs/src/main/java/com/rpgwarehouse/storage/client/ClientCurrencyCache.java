// Stand-in for the RPG Warehouse mod's client currency cache, written from this mod's calls.
package com.rpgwarehouse.storage.client;

import java.util.LinkedHashMap;
import java.util.Map;

public class ClientCurrencyCache {
    public static class Entry {
        public final String iconItem;
        public final long warehouse;
        public final long inventory;
        public Entry(String iconItem, long warehouse, long inventory) { this.iconItem = iconItem; this.warehouse = warehouse; this.inventory = inventory; }
        public long total() { return warehouse + inventory; }
    }

    private static Map<String, Entry> balances = new LinkedHashMap<>();

    public static Map<String, Entry> getBalances() { return balances; }
    public static void setBalances(Map<String, Entry> b) { balances = new LinkedHashMap<>(b); }
}
