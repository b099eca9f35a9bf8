// Stand-in for Minecraft 1.21.1's ProjectileWeaponItem (Mojang name): only the type, which the mod's item categories test.
package net.minecraft;

/**
 * This type can be built directly here, while the game's ProjectileWeaponItem is abstract.
 */
public class class_1811 extends class_1792 {
    public class_1811(class_1792.class_1793 properties) { super(properties); }
}
