// Stand-in for Minecraft 1.21.1's Player (Mojang name), written from this mod's calls.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;

public class class_1657 extends class_1297 {
    private final GameProfile gameProfile;
    private final class_1661 inventory;
    /** containerMenu: the open menu, or null when none is open. */
    public class_1703 field_7512;
    /** inventoryMenu: the menu open when no other is (the 36 inventory slots). */
    public final class_1703 field_7498;
    /** Operator level (0 to 4). */
    public int permissionLevel;
    /** Every message the player was sent, in order. */
    public final List<class_2561> messages = new ArrayList<>();

    public class_1657(class_1937 level, GameProfile profile) {
        super(level);
        this.gameProfile = profile;
        this.uuid = profile.getId();
        this.inventory = new class_1661(this);
        this.field_7498 = new class_1703(null, 0) {
            {
                // Only the 36 main slots are made, with menu slot i holding inventory slot i. The
                // game's inventory menu also has crafting, armour and offhand slots, 46 in all,
                // with the hotbar last.
                for (int i = 0; i < 36; i++) method_7621(new class_1735(inventory, i, 0, 0));
            }

            public boolean method_7597(class_1657 player) { return true; }

            // Shift-click never moves anything from this menu, unlike the game's inventory menu.
            public class_1799 method_7601(class_1657 player, int index) { return class_1799.field_8037; }
        };
        this.field_7512 = field_7498;
    }

    /** getGameProfile */
    public GameProfile method_7334() { return gameProfile; }

    /** getInventory */
    public class_1661 method_31548() { return inventory; }

    @Override
    protected int method_5691() { return permissionLevel; }

    @Override
    public class_2561 method_5477() { return class_2561.method_43470(gameProfile.getName()); }

    @Override
    public String method_5820() { return gameProfile.getName(); }

    /** sendSystemMessage: kept in messages and printed as a chat line. */
    @Override
    public void method_43496(class_2561 message) {
        messages.add(message);
        System.out.println("[Chat -> " + gameProfile.getName() + "] " + message.getString());
    }

    /** playNotifySound: only a server player hears it (see class_3222). */
    public void method_17356(class_3414 sound, class_3419 source, float volume, float pitch) {
    }

    /** closeContainer: the open menu is told it was removed, then none is open. */
    public void method_7346() {
        if (field_7512 != field_7498) {
            class_1703 menu = field_7512;
            field_7512 = field_7498;
            menu.method_7595(this);
        }
    }
}
