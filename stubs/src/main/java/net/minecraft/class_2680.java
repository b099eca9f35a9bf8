// Stand-in for Minecraft 1.21.1's BlockState (Mojang name), written from this mod's calls.
package net.minecraft;

import java.util.Map;

public class class_2680 extends class_4970.class_4971 {
    public class_2680(class_2248 block, Map<class_2769<?>, Comparable<?>> values) {
        super(block, values);
    }

    @Override
    protected class_2680 withValues(Map<class_2769<?>, Comparable<?>> values) {
        return new class_2680(owner, values);
    }
}
