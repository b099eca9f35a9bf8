// Stand-in for Minecraft 1.21.1's Entity (Mojang name), written from this mod's calls.
package net.minecraft;

import java.util.UUID;
import net.minecraft.server.MinecraftServer;

public class class_1297 {
    protected UUID uuid = UUID.randomUUID();
    /** The level the entity is in. */
    class_1937 level;
    private double x, y, z;
    private float yRot;
    private class_2561 customName;
    private boolean customNameVisible, invisible, noGravity, removed;
    private final class_2945 entityData = new class_2945();

    public class_1297(class_1937 level) {
        this.level = level;
    }

    /** getUUID */
    public UUID method_5667() { return uuid; }

    /** level() */
    public class_1937 method_37908() { return level; }

    /** getServer: the server of a server-side level, else null. */
    public MinecraftServer method_5682() {
        return level instanceof class_3218 sl ? sl.method_8503() : null;
    }

    /** getPermissionLevel: plain entities have none. */
    protected int method_5691() { return 0; }

    /** hasPermissions */
    public boolean method_5687(int level) { return method_5691() >= level; }

    /** getName */
    public class_2561 method_5477() {
        // Without a custom name the stub falls back to the Java class's simple name, whereas the
        // game's Entity falls back to its entity type's description.
        return customName != null ? customName : class_2561.method_43470(getClass().getSimpleName());
    }

    /** getDisplayName */
    public class_2561 method_5476() { return method_5477(); }

    /** getScoreboardName: entities other than players are scored by UUID. */
    public String method_5820() { return uuid.toString(); }

    /** sendSystemMessage: entities other than players ignore messages. */
    public void method_43496(class_2561 message) {
    }

    /** setPos */
    public void method_5814(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** getX / getY / getZ */
    public double method_23317() { return x; }
    public double method_23318() { return y; }

    /**
     * Any float is stored here, whereas the game's setYRot refuses values that are not finite and
     * keeps the old rotation.
     */
    public void method_36456(float yRot) { this.yRot = yRot; }

    /** getDirection: the horizontal direction the entity looks. */
    public class_2350 method_5735() { return class_2350.method_10150(yRot); }

    /** setCustomName / getCustomName */
    public void method_5665(class_2561 name) { customName = name; }
    public class_2561 method_5797() { return customName; }

    /** setCustomNameVisible / isCustomNameVisible */
    public void method_5880(boolean visible) { customNameVisible = visible; }
    public boolean method_5807() { return customNameVisible; }

    /** setInvisible / isInvisible */
    public void method_5648(boolean invisible) { this.invisible = invisible; }
    public boolean method_5767() { return invisible; }

    /** setNoGravity / isNoGravity */
    public void method_5875(boolean noGravity) { this.noGravity = noGravity; }

    /** isAlive */
    public boolean method_5805() { return !removed; }

    /** isRemoved */
    public boolean method_31481() { return removed; }

    /** discard: removes the entity from its level. */
    public void method_31472() {
        removed = true;
        if (level instanceof class_3218 sl) sl.removeEntity(this);
    }

    /** getEntityData */
    public class_2945 method_5841() { return entityData; }
}
