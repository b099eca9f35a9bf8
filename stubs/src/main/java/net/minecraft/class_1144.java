// Stand-in for Minecraft 1.21.1's SoundManager (Mojang name): nothing is played; the sounds asked for are kept.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1144 {
    public final List<class_1113> played = new ArrayList<>();

    public void method_4873(class_1113 sound) { played.add(sound); } // play
}
