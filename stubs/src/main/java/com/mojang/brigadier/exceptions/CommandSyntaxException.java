// Stand-in for Brigadier's CommandSyntaxException, written from this mod's calls.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;
import com.mojang.brigadier.StringReader;

/** A command or argument that could not be parsed or used; getMessage() is the text shown to the player. */
public class CommandSyntaxException extends Exception {
    private final String rawMessage;
    private final int cursor;

    public CommandSyntaxException(String message) {
        this(message, message, -1);
    }

    public CommandSyntaxException(Message message) { this(message.getString()); }

    /** The message followed by the input up to the cursor, as "...text<--[HERE]". */
    public static CommandSyntaxException at(StringReader reader, String message) {
        String input = reader.getString();
        int cursor = Math.min(reader.getCursor(), input.length());
        String before = input.substring(Math.max(0, cursor - 10), cursor);
        return new CommandSyntaxException(message + " at position " + cursor + ": " + (cursor > 10 ? "..." : "") + before + "<--[HERE]", message, cursor);
    }

    private CommandSyntaxException(String message, String rawMessage, int cursor) {
        // Stack traces and suppression are always off here; Brigadier enables both by default.
        super(message, null, false, false);
        this.rawMessage = rawMessage;
        this.cursor = cursor;
    }

    /** Where in the input the error is, or -1 when not known. */
    public int getCursor() { return cursor; }
}
