// Stand-in for Minecraft 1.21.1's RegistryFriendlyByteBuf (Mojang name), written from this mod's calls.
package net.minecraft;

import io.netty.buffer.ByteBuf;

public class class_9129 extends class_2540 {
    /**
     * No getter here, unlike the game's registryAccess().
     */
    private final class_5455 registryAccess;

    public class_9129(ByteBuf source, class_5455 registryAccess) {
        super(source);
        this.registryAccess = registryAccess;
    }
}
