// Stand-in for Minecraft 1.21.1's Font (Mojang name), written from this mod's calls: every character is 6 px wide.
package net.minecraft;

public class class_327 {
    public static final int CHAR_WIDTH = 6;

    /** width(String) */
    public int method_1727(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    /** width(FormattedText) */
    public int method_27525(class_2561 text) {
        return text == null ? 0 : method_1727(text.getString());
    }

    /** plainSubstrByWidth: the longest start of the text that fits in maxWidth. */
    public String method_27523(String text, int maxWidth) {
        int n = Math.max(0, Math.min(text.codePointCount(0, text.length()), maxWidth / CHAR_WIDTH));
        return text.substring(0, text.offsetByCodePoints(0, n));
    }
}
