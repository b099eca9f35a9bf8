// Stand-in for Brigadier's LiteralCommandNode (a fixed word), written from this mod's calls.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Map;
import java.util.function.Predicate;

public class LiteralCommandNode<S> extends CommandNode<S> {
    private final String literal;

    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) {
        super(command, requirement);
        this.literal = literal;
    }

    public String getLiteral() { return literal; }
    @Override public String getName() { return literal; }

    @Override
    public void parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (!reader.readWord().equals(literal)) {
            reader.setCursor(start);
            // Brigadier reports "Expected literal" with the literal here; this stub reports
            // "Unknown command".
            throw CommandSyntaxException.at(reader, "Unknown command");
        }
    }
}
