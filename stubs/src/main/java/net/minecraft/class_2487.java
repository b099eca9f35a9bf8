// Stand-in for Minecraft 1.21.1's CompoundTag (Mojang name), written from this mod's calls. Values are
// String, Byte, Integer or int[] (a UUID is four ints);
// toString() is SNBT with the keys sorted, as the game prints it.
package net.minecraft;

import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class class_2487 {
    final Map<String, Object> values = new TreeMap<>();

    /** putString */
    public void method_10582(String key, String value) { values.put(key, value); }

    /** putByte */
    public void method_10567(String key, byte value) { values.put(key, value); }

    /** putInt */
    public void method_10569(String key, int value) { values.put(key, value); }

    /** putUUID: stored as an int array of four. */
    public void method_25927(String key, UUID id) {
        long m = id.getMostSignificantBits(), l = id.getLeastSignificantBits();
        values.put(key, new int[] {(int) (m >> 32), (int) m, (int) (l >> 32), (int) l});
    }

    /** hasUUID */
    public boolean method_25928(String key) { return values.get(key) instanceof int[] a && a.length == 4; }

    /** getUUID */
    public UUID method_25926(String key) {
        // An absent key gives a NullPointerException here and a key holding another type a
        // ClassCastException, where the game throws IllegalArgumentException for anything that is
        // not a four-int array.
        int[] a = (int[]) values.get(key);
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    /** contains */
    public boolean method_10545(String key) { return values.containsKey(key); }

    /** getString: "" when absent or not a string. */
    public String method_10558(String key) { return values.get(key) instanceof String s ? s : ""; }

    /** getInt: 0 when absent or not a number. */
    public int method_10550(String key) { return values.get(key) instanceof Number n ? n.intValue() : 0; }

    @Override public String toString() { return snbt(this); }

    private static String snbt(Object v) {
        if (v instanceof class_2487 c) {
            StringBuilder b = new StringBuilder("{");
            for (Map.Entry<String, Object> e : c.values.entrySet()) {
                if (b.length() > 1) b.append(',');
                b.append(e.getKey().matches("[A-Za-z0-9._+-]+") ? e.getKey() : quote(e.getKey())).append(':').append(snbt(e.getValue()));
            }
            return b.append('}').toString();
        }
        if (v instanceof String s) return quote(s);
        if (v instanceof Byte n) return n + "b";
        if (v instanceof int[] a) {
            StringBuilder b = new StringBuilder("[I;");
            for (int i = 0; i < a.length; i++) b.append(i > 0 ? "," : "").append(a[i]);
            return b.append(']').toString();
        }
        return String.valueOf(v);
    }

    /** Double quotes, or single quotes when the text holds a double quote; backslash escapes the quote. */
    static String quote(String s) {
        // The game picks the quote from the first quote character in the text, so "it's \"x\"" is
        // double-quoted with escaped double quotes there but single-quoted here.
        char q = s.indexOf('"') >= 0 ? '\'' : '"';
        StringBuilder b = new StringBuilder().append(q);
        for (char c : s.toCharArray()) {
            if (c == '\\' || c == q) b.append('\\');
            b.append(c);
        }
        return b.append(q).toString();
    }
}
