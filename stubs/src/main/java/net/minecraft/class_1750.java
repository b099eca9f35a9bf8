// Stand-in for Minecraft 1.21.1's BlockPlaceContext (Mojang name), written from this mod's calls.
package net.minecraft;

public class class_1750 {
    private final class_1657 player;

    /**
     * Only the placer is kept here, while the game's context also holds the hand, the item stack
     * and the hit result.
     */
    public class_1750(class_1657 player) {
        this.player = player;
    }

    /** getHorizontalDirection: the way the placer looks; north without a placer. */
    public class_2350 method_8042() {
        return player == null ? class_2350.field_11043 : player.method_5735();
    }
}
