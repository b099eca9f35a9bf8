// Stand-in for Minecraft 1.21.1's BlockHitResult (Mojang name): a type only; the mod reads nothing from it.
package net.minecraft;

public class class_3965 {
}
