// Stand-in for Minecraft 1.21.1's SoundEvents (Mojang name): the sounds the mod names, as constants.
package net.minecraft;

public class class_3417 {
    /** The error sound (believed CREEPER_PRIMED) */
    public static final class_3414 field_15057 = sound("entity.creeper.primed");
    /** EXPERIENCE_ORB_PICKUP (believed) */
    public static final class_3414 field_14627 = sound("entity.experience_orb.pickup");
    /** VILLAGER_NO (believed) */
    public static final class_3414 field_15008 = sound("entity.villager.no");
    /** NOTE_BLOCK_PLING (believed), a holder */
    public static final class_6880.class_6883<class_3414> field_14622 = new class_6880.class_6883<>(sound("block.note_block.pling"));
    /** UI_BUTTON_CLICK, a holder */
    public static final class_6880.class_6883<class_3414> field_15015 = new class_6880.class_6883<>(sound("ui.button.click"));

    private static class_3414 sound(String path) { return new class_3414(class_2960.method_60656(path)); }
}
