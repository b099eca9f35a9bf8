// Stand-in for Minecraft 1.21.1's LevelResource (Mojang name): a path inside the world folder.
package net.minecraft;

public final class class_5218 {
    /** ROOT: the world folder itself. */
    public static final class_5218 field_24188 = new class_5218(".");

    private final String id;

    /**
     * Private in the game, public here.
     */
    public class_5218(String id) {
        this.id = id;
    }

    /** getId */
    public String method_27423() { return id; }
}
