// Stand-in for Brigadier's StringArgumentType (word, quotable string), written from this mod's calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * Only word and quotable kinds exist here; Brigadier also has greedyString, which takes the rest
 * of the line.
 */
public class StringArgumentType implements ArgumentType<String> {
    private final int kind; // 0 word, 1 quotable string

    private StringArgumentType(int kind) { this.kind = kind; }

    public static StringArgumentType word() { return new StringArgumentType(0); }
    public static StringArgumentType string() { return new StringArgumentType(1); }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        if (kind == 0) return reader.readUnquotedString();
        return reader.readString();
    }
}
