// Stand-in for Brigadier's CommandDispatcher, written from this mod's calls: it keeps the command tree,
// parses a typed line against it (skipping nodes whose requirement fails) and runs the command reached.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Parses input (without '/') for source and runs its command; returns the command's result. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> end = parseChildren(root, reader, source, arguments);
        if (end == root || end.getCommand() == null) {
            throw CommandSyntaxException.at(reader, "Unknown or incomplete command");
        }
        // Only the reached node's command runs, for the one source; this stub never follows a
        // redirect, while Brigadier parses on through redirects and can fork to several sources.
        return end.getCommand().run(new CommandContext<>(source, input, arguments));
    }

    // Tries the usable children of node at the cursor, literals first, going back to the next child when
    // the rest of the line does not fit below one. Returns the last node reached.
    private CommandNode<S> parseChildren(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments) throws CommandSyntaxException {
        if (!reader.canRead()) return node;
        if (node != root) {
            if (reader.peek() != ' ') throw CommandSyntaxException.at(reader, "Expected whitespace to end one argument, but found trailing data");
            reader.skip();
        }
        int start = reader.getCursor();
        CommandSyntaxException error = null;
        // The first usable child whose rest parses wins here; Brigadier tries every relevant child
        // and keeps the best-ranked parse.
        for (CommandNode<S> child : node.getOrderedChildren()) {
            if (!child.canUse(source)) continue;
            Map<String, Object> args = new HashMap<>(arguments);
            try {
                child.parse(reader, args);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw CommandSyntaxException.at(reader, "Expected whitespace to end one argument, but found trailing data");
                }
                CommandNode<S> end = parseChildren(child, reader, source, args);
                arguments.putAll(args);
                return end;
            } catch (CommandSyntaxException e) {
                // The error furthest into the line is kept; at the same place, an argument that failed
                // to read says more than a literal that did not match.
                if (error == null || e.getCursor() > error.getCursor()
                        || e.getCursor() == error.getCursor() && !(child instanceof LiteralCommandNode)) error = e;
                reader.setCursor(start);
            }
        }
        throw error != null ? error : CommandSyntaxException.at(reader, "Unknown command");
    }
}
