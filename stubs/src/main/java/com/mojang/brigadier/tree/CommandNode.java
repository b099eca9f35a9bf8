// Stand-in for Brigadier's CommandNode (one node of the command tree), written from this mod's calls.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public abstract class CommandNode<S> {
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private final Predicate<S> requirement;
    private Command<S> command;

    protected CommandNode(Command<S> command, Predicate<S> requirement) {
        this.command = command;
        this.requirement = requirement;
    }

    public abstract String getName();

    /** Reads this node's part of the line at the reader's cursor, putting argument values into arguments. */
    public abstract void parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException;

    public Command<S> getCommand() { return command; }
    public Predicate<S> getRequirement() { return requirement; }
    public boolean canUse(S source) { return requirement.test(source); }
    public Collection<CommandNode<S>> getChildren() { return children.values(); }

    // A literal and an argument may share a name (the word "force" beside a true/false "force").
    private String key() { return this instanceof LiteralCommandNode ? getName() : "<" + getName() + ">"; }

    /** Adds a child; a child of the same name and kind is merged (its command replaced, its children added). */
    public void addChild(CommandNode<S> node) {
        // Brigadier keys children by name alone and throws if a RootCommandNode is added; this
        // stub does neither.
        CommandNode<S> existing = children.get(node.key());
        if (existing == null) {
            children.put(node.key(), node);
            return;
        }
        if (node.getCommand() != null) existing.command = node.getCommand();
        for (CommandNode<S> child : node.getChildren()) existing.addChild(child);
    }

    /** Children in the order they are tried: literals first, then arguments. */
    public List<CommandNode<S>> getOrderedChildren() {
        // Brigadier tries only the literal matching the next word, else the arguments; this list
        // holds every literal, then every argument.
        List<CommandNode<S>> list = new ArrayList<>();
        for (CommandNode<S> c : children.values()) if (c instanceof LiteralCommandNode) list.add(c);
        for (CommandNode<S> c : children.values()) if (!(c instanceof LiteralCommandNode)) list.add(c);
        return list;
    }
}
