// Stand-in for Minecraft 1.21.1's LocalPlayer (Mojang name), written from this mod's calls: the client's
// player, on a client-side level. Its container actions reach the server player with the same UUID,
// the way the game's serverbound container packets would.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import com.rpgwarehouse.storage.RPGWarehouseMod;
import java.util.UUID;

public class class_746 extends class_1657 {
    public class_746(UUID uuid, String name) {
        super(new class_1937(true), new GameProfile(uuid, name));
    }

    /** The server's player for this client (null when no server runs or the player has not joined). */
    public class_3222 serverPlayer() {
        if (RPGWarehouseMod.currentServer == null) return null;
        return RPGWarehouseMod.currentServer.method_3760().method_14602(method_5667());
    }

    /**
     * handleInventoryMouseClick: the click runs on the client menu, then (as the container click packet)
     * on the server player's open menu, which then sends its changes.
     */
    public void sendContainerClick(class_1703 clientMenu, int slotId, int button, class_1713 type) {
        clientMenu.method_7593(slotId, button, type, this);
        class_3222 sp = serverPlayer();
        if (sp != null) {
            // This runs directly on the server menu. The game's packet handler first checks the
            // container id, the slot index and that the menu is still valid; none of that happens
            // here.
            sp.field_7512.method_7593(slotId, button, type, sp);
            sp.field_7512.method_7623();
        }
    }

    /** closeContainer: the server player closes its menu (close packet), then the screen goes away. */
    @Override
    public void method_7346() {
        class_3222 sp = serverPlayer();
        if (sp != null) sp.method_7346();
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == this && mc.field_1755 instanceof class_465<?>) {
            mc.method_1507(null); // the screen's removed() tells the client menu
            field_7512 = field_7498;
        } else {
            super.method_7346();
        }
    }
}
