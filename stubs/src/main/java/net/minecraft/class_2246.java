// Stand-in for Minecraft 1.21.1's Blocks (Mojang name): only air, which fills every empty position.
package net.minecraft;

public class class_2246 {
    /** AIR */
    public static final class_2248 field_10124 = new class_2248(class_4970.class_2251.method_9637());
}
