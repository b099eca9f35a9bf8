// Stand-in for Minecraft 1.21.1's Component (Mojang name), written from this mod's calls.
package net.minecraft;

import com.mojang.brigadier.Message;

public interface class_2561 extends Message {
    /** literal */
    static class_5250 method_43470(String text) { return new class_5250(text, null, null, new Object[0]); }

    /** translatable */
    static class_5250 method_43471(String key) { return new class_5250(null, key, null, new Object[0]); }

    /** translatable with arguments (components, or values shown as text) */
    static class_5250 method_43469(String key, Object... args) { return new class_5250(null, key, null, args); }

    /** translatableWithFallback: the fallback is shown when no language file has the key. */
    static class_5250 method_48322(String key, String fallback) { return new class_5250(null, key, fallback, new Object[0]); }

    /** copy */
    class_5250 method_27661();

    /** getString: the plain text, translations resolved (Message). */
    @Override String getString();
}
