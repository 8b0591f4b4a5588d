// Stand-in for Brigadier's ParseResults: what CommandDispatcher.parse read from an input, for execution or completion.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ParseResults<S> {
    /**
     * One matched node: {@code parent} is the node whose children it was chosen from (the redirect
     * target when the previous node redirects), {@code start}/{@code end} its range in the input,
     * {@code value} the parsed argument value (null for a literal).
     */
    record ParsedNode<S>(CommandNode<S> node, CommandNode<S> parent, int start, int end, Object value) {
    }

    private final String input;
    private final S source;
    private final List<ParsedNode<S>> nodes;
    private final CommandSyntaxException exception;

    ParseResults(String input, S source, List<ParsedNode<S>> nodes, CommandSyntaxException exception) {
        this.input = input;
        this.source = source;
        this.nodes = List.copyOf(nodes);
        this.exception = exception;
    }

    public String getInput() {
        return input;
    }

    public S getSource() {
        return source;
    }

    /** The context with every argument parsed from the input. */
    public CommandContext<S> getContext() {
        return contextOf(nodes.size());
    }

    /** Why the input did not parse to its end, or null if it did. */
    public CommandSyntaxException getException() {
        return exception;
    }

    List<ParsedNode<S>> nodes() {
        return nodes;
    }

    /** The context with the arguments of the first {@code count} matched nodes. */
    CommandContext<S> contextOf(int count) {
        Map<String, Object> arguments = new LinkedHashMap<>();
        for (ParsedNode<S> parsed : nodes.subList(0, count)) {
            if (parsed.value() != null) {
                arguments.put(parsed.node().getName(), parsed.value());
            }
        }
        return new CommandContext<>(source, input, arguments);
    }
}
