// Stand-in for Minecraft 1.21.1's Items (Mojang name): a handful of items registered under their ids,
// one of each item type that the mod's categories test. Field names are the intermediary ones.
package net.minecraft;

public class class_1802 {
    /** AIR */
    public static final class_1792 field_8162 = item("minecraft:air", new class_1792(new class_1792.class_1793()));
    /** EMERALD */
    public static final class_1792 field_8687 = item("minecraft:emerald", new class_1792(new class_1792.class_1793()));
    /** DIAMOND */
    public static final class_1792 field_8477 = item("minecraft:diamond", new class_1792(new class_1792.class_1793()));
    /** IRON_INGOT */
    public static final class_1792 field_8620 = item("minecraft:iron_ingot", new class_1792(new class_1792.class_1793()));
    /** STONE (a block item) */
    public static final class_1792 field_20391 = item("minecraft:stone", new class_1747(new class_2248(class_4970.class_2251.method_9637()), new class_1792.class_1793()));
    /** DIAMOND_SWORD */
    public static final class_1792 field_8802 = item("minecraft:diamond_sword", new class_1829(new class_1792.class_1793().method_7889(1)));
    /** TRIDENT */
    public static final class_1792 field_8547 = item("minecraft:trident", new class_1835(new class_1792.class_1793().method_7889(1)));
    /** BOW */
    public static final class_1792 field_8102 = item("minecraft:bow", new class_1811(new class_1792.class_1793().method_7889(1)));
    /** DIAMOND_CHESTPLATE */
    public static final class_1792 field_8058 = item("minecraft:diamond_chestplate", new class_1738(new class_1792.class_1793().method_7889(1)));
    /** ELYTRA */
    public static final class_1792 field_8833 = item("minecraft:elytra", new class_1770(new class_1792.class_1793().method_7889(1)));
    /** DIAMOND_PICKAXE */
    public static final class_1792 field_8377 = item("minecraft:diamond_pickaxe", new class_1766(new class_1792.class_1793().method_7889(1)));
    /** SHEARS */
    public static final class_1792 field_8868 = item("minecraft:shears", new class_1820(new class_1792.class_1793().method_7889(1)));
    /** FISHING_ROD */
    public static final class_1792 field_8378 = item("minecraft:fishing_rod", new class_1787(new class_1792.class_1793().method_7889(1)));

    private static class_1792 item(String id, class_1792 item) { return class_7923.field_41178.register(id, item); }
}
