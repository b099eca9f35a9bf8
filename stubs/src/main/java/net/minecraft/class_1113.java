// Stand-in for Minecraft 1.21.1's SoundInstance (Mojang name).
package net.minecraft;

public interface class_1113 {
}
