// Stand-in for Minecraft 1.21.1's CommandSourceStack (Mojang name), written from this mod's calls:
// the player who typed a command, the server, a permission level, and replies to that player.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.server.MinecraftServer;

import java.util.function.Supplier;

public class class_2168 {
    private final class_3222 player;
    private final MinecraftServer server;
    private final int permissionLevel;

    public class_2168(class_3222 player, MinecraftServer server, int permissionLevel) {
        this.player = player;
        this.server = server;
        this.permissionLevel = permissionLevel;
    }

    /** getPlayerOrException. */
    public class_3222 method_9207() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    /** getServer. */
    public MinecraftServer method_9211() { return server; }

    /** hasPermission(level). */
    public boolean method_9259(int level) { return permissionLevel >= level; }

    /** sendSuccess(message, broadcastToAdmins): to the player's chat. */
    public void method_9226(Supplier<class_2561> message, boolean broadcastToAdmins) {
        // broadcastToAdmins is ignored and nothing is sent without a player, while the game also
        // relays the message to operators and can reply to a console source.
        if (player != null) player.method_43496(message.get());
    }

    /** sendFailure(message): to the player's chat. */
    public void method_9213(class_2561 message) {
        // The message is sent as it is here, while the game colours failures red and can also
        // reply to a console source.
        if (player != null) player.method_43496(message);
    }
}
