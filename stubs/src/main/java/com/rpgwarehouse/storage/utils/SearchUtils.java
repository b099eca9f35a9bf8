// Stand-in for the RPG Warehouse mod's search helper, written from this mod's calls.
package com.rpgwarehouse.storage.utils;

import net.minecraft.class_1799;
import net.minecraft.class_7923;

import java.util.Locale;

public class SearchUtils {
    /** Empty text matches everything; otherwise a case-insensitive match on the item's name or id. */
    public static boolean matchesSearch(class_1799 stack, String text) {
        if (text == null || text.isEmpty()) return true;
        String q = text.toLowerCase(Locale.ROOT);
        return stack.method_7964().getString().toLowerCase(Locale.ROOT).contains(q)
                || class_7923.field_41178.method_10221(stack.method_7909()).toString().toLowerCase(Locale.ROOT).contains(q);
    }
}
