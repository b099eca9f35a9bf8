// Stand-in for Minecraft 1.21.1's ClickType (Mojang name): the kinds of slot click the menu handles.
package net.minecraft;

/**
 * Only three click kinds exist here, while the game's ClickType also has clone, throw, quick-craft
 * and pickup-all.
 */
public enum class_1713 {
    field_7790, // PICKUP (button 0 left, 1 right)
    field_7794, // QUICK_MOVE (shift-click)
    field_7791 // SWAP (button = hotbar slot 0-8)
}
