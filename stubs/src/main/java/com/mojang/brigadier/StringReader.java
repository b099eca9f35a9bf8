// Stand-in for Brigadier's StringReader (a cursor over the typed line), written from this mod's calls.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) { this.string = string; }

    public String getString() { return string; }
    public int getCursor() { return cursor; }
    public void setCursor(int cursor) { this.cursor = cursor; }
    public boolean canRead() { return cursor < string.length(); }
    public char peek() { return string.charAt(cursor); }
    public void skip() { cursor++; }

    public static boolean isAllowedInUnquotedString(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z'
            || c == '_' || c == '-' || c == '.' || c == '+';
    }

    /** Reads up to the next space (used by literals). */
    public String readWord() {
        int start = cursor;
        while (canRead() && peek() != ' ') cursor++;
        return string.substring(start, cursor);
    }

    public String readUnquotedString() throws CommandSyntaxException {
        int start = cursor;
        while (canRead() && isAllowedInUnquotedString(peek())) cursor++;
        // An empty word throws here; Brigadier returns an empty string.
        if (cursor == start) throw CommandSyntaxException.at(this, "Expected a word");
        return string.substring(start, cursor);
    }

    /** A word, or text in double quotes where \" and \\ are escapes. */
    public String readString() throws CommandSyntaxException {
        // Brigadier also opens quoted strings with single quotes; this stub only with double.
        if (!canRead() || peek() != '"') return readUnquotedString();
        int start = cursor;
        skip();
        StringBuilder sb = new StringBuilder();
        while (canRead()) {
            char c = peek();
            skip();
            // Brigadier rejects escapes other than backslash and the quote; this stub keeps any.
            if (c == '\\' && canRead()) { sb.append(peek()); skip(); }
            else if (c == '"') return sb.toString();
            else sb.append(c);
        }
        cursor = start;
        throw CommandSyntaxException.at(this, "Unclosed quoted string");
    }

    public int readInt() throws CommandSyntaxException {
        int start = cursor;
        while (canRead() && (Character.isDigit(peek()) || peek() == '-')) cursor++;
        String s = string.substring(start, cursor);
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            cursor = start;
            throw CommandSyntaxException.at(this, s.isEmpty() ? "Expected integer" : "Invalid integer '" + s + "'");
        }
    }

    public boolean readBoolean() throws CommandSyntaxException {
        int start = cursor;
        String s = readWord();
        if (s.equals("true")) return true;
        if (s.equals("false")) return false;
        cursor = start;
        throw CommandSyntaxException.at(this, s.isEmpty() ? "Expected bool" : "Invalid bool, expected true or false but found '" + s + "'");
    }
}
