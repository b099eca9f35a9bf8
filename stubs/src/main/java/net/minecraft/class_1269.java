// Stand-in for Minecraft 1.21.1's InteractionResult (Mojang name), written from this mod's calls.
package net.minecraft;

public enum class_1269 {
    field_5812, // SUCCESS
    field_21466, // CONSUME
    field_5811, // PASS
    field_5814; // FAIL

    /** sidedSuccess: success on the client, consume on the server. */
    public static class_1269 method_29236(boolean isClientSide) {
        return isClientSide ? field_5812 : field_21466;
    }
}
