// Stand-in for Brigadier's Message (the text of a command message), written from this mod's calls.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
