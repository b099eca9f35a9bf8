// Stand-in for Minecraft 1.21.1's CustomPacketPayload (Mojang name), written from this mod's calls.
package net.minecraft;

public interface class_8710 {
    /** type */
    class_9154<? extends class_8710> method_56479();

    /** CustomPacketPayload.Type: a payload kind named by its id. */
    record class_9154<T extends class_8710>(class_2960 id) {
    }
}
