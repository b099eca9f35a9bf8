// Stand-in for the RPG Warehouse mod's config, written from this mod's calls: public fields with defaults.
package com.rpgwarehouse.storage.config;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ModConfig {
    private static final ModConfig INSTANCE = new ModConfig();

    public static ModConfig get() { return INSTANCE; }

    public static class CurrencyDenomination {
        public String item;
        public long value;
        public CurrencyDenomination(String item, long value) { this.item = item; this.value = value; }
    }

    public static class CurrencyGroup {
        public List<CurrencyDenomination> denominations = new ArrayList<>();
    }

    public int columns = 9;
    public int rows = 6;
    public Map<String, CurrencyGroup> currencyGroups = new LinkedHashMap<>();
    public double listingFeePerHour = 1.0;
    public int maxAuctionHouseListings = 10;
    public boolean allowAuctionBuyout = true;
    public boolean allowAnonymousAuctions = true;
    public int minBidIncrement = 1;
    public boolean antiSnipeEnabled = true;
    public int antiSnipeWindowSeconds = 30;
    public int antiSnipeExtendSeconds = 30;
    public boolean restrictServerOrdersFromBrowse = false;

    public ModConfig() {
        CurrencyGroup c = new CurrencyGroup();
        c.denominations.add(new CurrencyDenomination("minecraft:emerald", 1));
        c.denominations.add(new CurrencyDenomination("minecraft:diamond", 10));
        currencyGroups.put("c", c);
    }
}
