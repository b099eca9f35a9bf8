// Stand-in for Minecraft 1.21.1's ArmorStand (Mojang name), written from this mod's calls.
package net.minecraft;

public class class_1531 extends class_1297 {
    /** DATA_CLIENT_FLAGS: 1 small, 4 show arms, 8 no base plate, 16 marker. */
    public static final class_2940<Byte> field_7107 = new class_2940<>(15, (byte) 0);

    public class_1531(class_1937 level, double x, double y, double z) {
        super(level);
        method_5814(x, y, z);
    }

    private boolean flag(int bit) {
        return (method_5841().method_12789(field_7107) & bit) != 0;
    }

    /** showArms */
    public boolean method_6929() { return flag(4); }

    /** isMarker */
    public boolean method_6912() { return flag(16); }
}
