// Stand-in for Minecraft 1.21.1's RegistryAccess (Mojang name): a type only (the one item registry is
// class_7923).
package net.minecraft;

public interface class_5455 extends class_7225.class_7874 {
    /** EMPTY */
    class_6890 field_40585 = new class_6890() {};

    /** RegistryAccess.Frozen */
    interface class_6890 extends class_5455 {
    }
}
