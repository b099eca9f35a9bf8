// Stand-in for Minecraft 1.21.1's Holder (Mojang name), written from this mod's calls.
package net.minecraft;

public interface class_6880<T> {
    /** value */
    T comp_349();

    /** Holder.Reference */
    final class class_6883<T> implements class_6880<T> {
        /**
         * No key or tags here, unlike the game's.
         */
        private final T value;

        /** Host call: a reference holding value. */
        public class_6883(T value) { this.value = value; }

        @Override public T comp_349() { return value; }
    }
}
