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
    /** Operator level (0 to 4). */
    public int permissionLevel;
    /** Every message the player was sent, in order. */
    public final List<class_2561> messages = new ArrayList<>();

    public class_1657(class_1937 level, GameProfile profile) {
        super(level);
        this.gameProfile = profile;
        this.uuid = profile.getId();
        this.inventory = new class_1661(this);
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
        if (field_7512 != null) {
            class_1703 menu = field_7512;
            field_7512 = null;
            menu.method_7595(this);
        }
    }
}
