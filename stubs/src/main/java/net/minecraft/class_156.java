// Stand-in for Minecraft 1.21.1's Util (Mojang name), written from this mod's calls.
package net.minecraft;

public class class_156 {
    /** getMillis: a monotonic clock in milliseconds. */
    public static long method_658() { return System.nanoTime() / 1_000_000L; }
}
