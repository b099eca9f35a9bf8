// Stand-in for Minecraft 1.21.1's DirectionProperty (Mojang name), written from this mod's calls.
package net.minecraft;

import java.util.List;

public class class_2753 extends class_2769<class_2350> {
    public class_2753(String name, class_2350... values) {
        super(name, List.of(values));
    }
}
