// Stand-in for the RPG Warehouse mod's GUI themes, written from this mod's calls (colours only).
package com.rpgwarehouse.storage.client;

public class WarehouseTheme {
    public static final WarehouseTheme DEFAULT = new WarehouseTheme("default", 0xFF404040, 0xFF808080, 0xFFFFFFFF,
            0xFFC6C6C6, 0xFF000000, 0xFFFFFFFF, 0xFF555555, 0xFF8B8B8B, 0xFF373737, 0xFFFFFFFF, 0xFF6F6F6F, 0xFF3A3A3A);
    public static final WarehouseTheme DARK = new WarehouseTheme("dark", 0xFFE0E0E0, 0xFF909090, 0xFFFFFF55,
            0xFF2B2B2B, 0xFF000000, 0xFF505050, 0xFF141414, 0xFF3C3C3C, 0xFF1A1A1A, 0xFF6A6A6A, 0xFF444444, 0xFF222222);
    public static WarehouseTheme activeTheme = DEFAULT;

    public final String name;
    public final int textColor, textInactiveColor, textActiveColor, panelBg, panelBorder, panelHighlight, panelShadow,
            slotBg, slotShadow, slotHighlight, buttonBg, buttonDisabledBg;

    public WarehouseTheme(String name, int textColor, int textInactiveColor, int textActiveColor, int panelBg, int panelBorder,
                          int panelHighlight, int panelShadow, int slotBg, int slotShadow, int slotHighlight, int buttonBg, int buttonDisabledBg) {
        this.name = name;
        this.textColor = textColor; this.textInactiveColor = textInactiveColor; this.textActiveColor = textActiveColor;
        this.panelBg = panelBg; this.panelBorder = panelBorder; this.panelHighlight = panelHighlight; this.panelShadow = panelShadow;
        this.slotBg = slotBg; this.slotShadow = slotShadow; this.slotHighlight = slotHighlight;
        this.buttonBg = buttonBg; this.buttonDisabledBg = buttonDisabledBg;
    }

    /** Unknown names give the default theme. */
    public static WarehouseTheme byName(String name) {
        return DARK.name.equals(name) ? DARK : DEFAULT;
    }
}
