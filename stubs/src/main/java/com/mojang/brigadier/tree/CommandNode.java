// Stand-in for Brigadier's CommandNode: a node of the command tree with its children, command, requirement and redirect.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

public abstract class CommandNode<S> {
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private final Predicate<S> requirement;
    private final CommandNode<S> redirect;
    private Command<S> command;

    protected CommandNode(Command<S> command, Predicate<S> requirement, CommandNode<S> redirect) {
        this.command = command;
        this.requirement = requirement;
        this.redirect = redirect;
    }

    public abstract String getName();

    /** The children in the order they were first added. */
    public Collection<CommandNode<S>> getChildren() {
        return Collections.unmodifiableCollection(children.values());
    }

    public CommandNode<S> getChild(String name) {
        return children.get(name);
    }

    /** The command run when input ends on this node, or null if it has none. */
    public Command<S> getCommand() {
        return command;
    }

    public Predicate<S> getRequirement() {
        return requirement;
    }

    public boolean canUse(S source) {
        return requirement.test(source);
    }

    /** The node whose children parsing continues with after this one, or null. */
    public CommandNode<S> getRedirect() {
        return redirect;
    }

    /**
     * Adds {@code node} as a child. If a child of the same name exists, the two are merged: the
     * existing child keeps its requirement and redirect, takes the new command if there is one,
     * and gets the new node's children added to it the same way.
     */
    public void addChild(CommandNode<S> node) {
        // Brigadier throws UnsupportedOperationException when node is a RootCommandNode; this stub
        // adds it like any other node.
        CommandNode<S> existing = children.get(node.getName());
        if (existing == null) {
            children.put(node.getName(), node);
            return;
        }
        if (node.command != null) {
            existing.command = node.command;
        }
        for (CommandNode<S> grandchild : node.children.values()) {
            existing.addChild(grandchild);
        }
    }
}
