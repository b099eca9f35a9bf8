// Stand-in for Minecraft 1.21.1's SimpleSoundInstance (Mojang name), written from this mod's calls.
package net.minecraft;

public class class_1109 implements class_1113 {
    public final class_3414 sound;
    public final float pitch;

    /**
     * Only the sound and pitch are kept here, whereas the game's forUI also sets the volume to
     * 0.25 and plays the sound without a position.
     */
    private class_1109(class_3414 sound, float pitch) { this.sound = sound; this.pitch = pitch; }

    /** forUI(Holder<SoundEvent>, pitch) */
    public static class_1109 method_47978(class_6880<class_3414> sound, float pitch) { return new class_1109(sound.comp_349(), pitch); }
}
