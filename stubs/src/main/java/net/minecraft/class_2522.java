// Stand-in for Minecraft 1.21.1's TagParser (Mojang name), written from this mod's calls: reads the SNBT
// that class_2487.toString() writes (a compound of quoted or bare strings, ints, bytes with their b suffix
// and int arrays).
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.List;

public class class_2522 {
    private final String s;
    private int pos;

    private class_2522(String s) { this.s = s; }

    /** parseTag: the whole text must be one compound. */
    public static class_2487 method_10718(String snbt) throws CommandSyntaxException {
        class_2522 p = new class_2522(snbt);
        class_2487 tag = p.compound();
        p.skipWs();
        if (p.pos < p.s.length()) throw p.error("Unexpected trailing data");
        return tag;
    }

    private CommandSyntaxException error(String msg) {
        return new CommandSyntaxException(msg + " at: " + s.substring(0, Math.min(pos, s.length())) + "<--[HERE]");
    }

    private void skipWs() { while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++; }

    private void expect(char c) throws CommandSyntaxException {
        skipWs();
        if (pos >= s.length() || s.charAt(pos) != c) throw error("Expected '" + c + "'");
        pos++;
    }

    private boolean peekIs(char c) { skipWs(); return pos < s.length() && s.charAt(pos) == c; }

    private class_2487 compound() throws CommandSyntaxException {
        expect('{');
        class_2487 tag = new class_2487();
        if (peekIs('}')) { pos++; return tag; }
        do {
            skipWs();
            String key = peekIs('"') || peekIs('\'') ? quoted() : bare();
            if (key.isEmpty()) throw error("Expected key");
            expect(':');
            tag.values.put(key, value());
        } while (peekIs(',') && ++pos > 0);
        expect('}');
        return tag;
    }

    private Object value() throws CommandSyntaxException {
        skipWs();
        if (peekIs('"') || peekIs('\'')) return quoted();
        if (peekIs('[') && s.startsWith("I;", pos + 1)) {
            pos += 3;
            List<Integer> ints = new ArrayList<>();
            // Elements are cast to Number and cut to int, so 1b is taken and a string element
            // throws ClassCastException, where the game refuses any element that is not an int.
            if (!peekIs(']')) do { ints.add(((Number) value()).intValue()); } while (peekIs(',') && ++pos > 0);
            expect(']');
            return ints.stream().mapToInt(Integer::intValue).toArray();
        }
        String word = bare();
        if (word.isEmpty()) throw error("Expected value");
        return number(word);
    }

    private String bare() {
        int start = pos;
        while (pos < s.length() && (Character.isLetterOrDigit(s.charAt(pos)) || "._+-".indexOf(s.charAt(pos)) >= 0)) pos++;
        return s.substring(start, pos);
    }

    private String quoted() throws CommandSyntaxException {
        char q = s.charAt(pos++);
        StringBuilder b = new StringBuilder();
        while (pos < s.length() && s.charAt(pos) != q) {
            char c = s.charAt(pos++);
            if (c == '\\' && pos < s.length()) c = s.charAt(pos++);
            b.append(c);
        }
        if (pos >= s.length()) throw error("Unclosed quoted string");
        pos++;
        return b.toString();
    }

    /** A bare word is a number when it looks like one (a byte with its b suffix, or an int), else a string. */
    private static Object number(String w) {
        try {
            // The words true and false, and words such as 5L or 1.5, stay strings here, where the
            // game's parser reads them as bytes, longs and doubles.
            if (w.matches("[-+]?\\d+[bB]")) return Byte.parseByte(w.substring(0, w.length() - 1));
            if (w.matches("[-+]?\\d+")) return Integer.parseInt(w);
        } catch (NumberFormatException e) {
            return w;
        }
        return w;
    }
}
