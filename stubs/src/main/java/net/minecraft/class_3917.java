// Stand-in for Minecraft 1.21.1's MenuType (Mojang name). The menu factory lives with the platform
// registry that made the type.
package net.minecraft;

public class class_3917<T extends class_1703> {
    public class_3917() {
    }
}
