// Stand-in for Minecraft 1.21.1's Direction (Mojang name), written from this mod's calls.
package net.minecraft;

public enum class_2350 {
    field_11033, // DOWN
    field_11036, // UP
    field_11043, // NORTH
    field_11035, // SOUTH
    field_11039, // WEST
    field_11034; // EAST

    /** getOpposite */
    public class_2350 method_10153() {
        return switch (this) {
            case field_11033 -> field_11036;
            case field_11036 -> field_11033;
            case field_11043 -> field_11035;
            case field_11035 -> field_11043;
            case field_11039 -> field_11034;
            case field_11034 -> field_11039;
        };
    }

    /** fromYRot: yaw 0 looks south, 90 west, 180 north, 270 east. */
    public static class_2350 method_10150(double yRot) {
        int quarter = (int) Math.floor(yRot / 90.0 + 0.5) & 3;
        return new class_2350[] {field_11035, field_11039, field_11043, field_11034}[quarter];
    }
}
