// Stand-in for Brigadier's CommandDispatcher: holds the command tree, parses and runs input, and completes its last word.
package com.mojang.brigadier;

import com.mojang.brigadier.ParseResults.ParsedNode;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.StringRange;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /**
     * Builds {@code command} and adds it under the root, merging it into an existing command of
     * the same name. Returns the node now in the tree under that name.
     */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        root.addChild(command.build());
        // Brigadier's register returns the newly built node instead, even when it was merged.
        return (LiteralCommandNode<S>) root.getChild(command.getLiteral());
    }

    /**
     * Reads {@code input} word by word (words are separated by single spaces) from the root down.
     * At each node, a literal child whose name equals the next word is taken first; otherwise the
     * first argument child whose type reads a non-empty value ending at a space or the end of the
     * input. Children whose requirement refuses the source are skipped. After a node that
     * redirects, the next word is matched against the redirect target's children.
     */
    public ParseResults<S> parse(String input, S source) {
        List<ParsedNode<S>> parsed = new ArrayList<>();
        CommandNode<S> node = root;
        int pos = 0;
        CommandSyntaxException exception = null;
        while (true) {
            ParsedNode<S> next = parseChild(childrenOf(node), input, pos, source);
            if (next == null) {
                int wordEnd = input.indexOf(' ', pos);
                exception = new CommandSyntaxException(
                        parsed.isEmpty() ? "Unknown command" : "Incorrect argument for command",
                        input, wordEnd < 0 ? input.length() : wordEnd);
                break;
            }
            parsed.add(next);
            node = next.node();
            pos = next.end();
            if (pos >= input.length()) {
                break;
            }
            pos++; // the space before the next word
        }
        return new ParseResults<>(input, source, parsed, exception);
    }

    private ParsedNode<S> parseChild(CommandNode<S> parent, String input, int pos, S source) {
        int wordEnd = input.indexOf(' ', pos);
        String word = input.substring(pos, wordEnd < 0 ? input.length() : wordEnd);
        for (CommandNode<S> child : parent.getChildren()) {
            // A literal refused by its requirement falls through to the argument children here;
            // Brigadier tries no arguments once a literal's name matches.
            if (child instanceof LiteralCommandNode<S> literal && literal.getLiteral().equals(word)
                    && child.canUse(source)) {
                return new ParsedNode<>(child, parent, pos, pos + word.length(), null);
            }
        }
        for (CommandNode<S> child : parent.getChildren()) {
            if (child instanceof ArgumentCommandNode<S, ?> argument && child.canUse(source)) {
                StringReader reader = new StringReader(input);
                reader.setCursor(pos);
                Object value;
                try {
                    value = argument.getType().parse(reader);
                } catch (CommandSyntaxException e) {
                    continue;
                }
                int end = reader.getCursor();
                // The first argument child that reads a value wins here; Brigadier tries every
                // candidate and keeps the best parse.
                if (end > pos && (end == input.length() || input.charAt(end) == ' ')) {
                    return new ParsedNode<>(child, parent, pos, end, value);
                }
            }
        }
        return null;
    }

    /** The node whose children follow {@code node}: its redirect target if it has one. */
    private CommandNode<S> childrenOf(CommandNode<S> node) {
        return node.getRedirect() != null ? node.getRedirect() : node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    /**
     * Runs the command of the last node read. Throws the parse error if the input did not parse,
     * or an "Unknown or incomplete command" error if the last node has no command (a redirect
     * with no input after it is not followed).
     */
    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        if (parse.getException() != null) {
            throw parse.getException();
        }
        List<ParsedNode<S>> nodes = parse.nodes();
        CommandNode<S> last = nodes.get(nodes.size() - 1).node();
        Command<S> command = last.getCommand();
        if (command == null) {
            throw new CommandSyntaxException("Unknown or incomplete command", parse.getInput(),
                    parse.getInput().length());
        }
        return command.run(parse.getContext());
    }

    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        return getCompletionSuggestions(parse, parse.getInput().length());
    }

    /**
     * Completes the word at {@code cursor} (input after the cursor is ignored). The word's
     * candidates are the usable children of the node it follows: literals whose name starts with
     * the typed part (ignoring case), and the suggestions of argument children that have a
     * provider, called with a builder starting at the word's start. Duplicate texts are dropped.
     */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse, int cursor) {
        String input = parse.getInput();
        cursor = Math.max(0, Math.min(cursor, input.length()));
        String typed = input.substring(0, cursor);
        List<ParsedNode<S>> nodes = parse.nodes();

        CommandNode<S> parent = root;
        int start = 0;
        int argumentsBefore = nodes.size();
        boolean inNode = false;
        for (int i = 0; i < nodes.size(); i++) {
            ParsedNode<S> parsed = nodes.get(i);
            if (parsed.start() <= cursor && cursor <= parsed.end()) {
                parent = parsed.parent();
                start = parsed.start();
                argumentsBefore = i;
                inNode = true;
                break;
            }
        }
        if (!inNode && !nodes.isEmpty()) {
            ParsedNode<S> last = nodes.get(nodes.size() - 1);
            parent = childrenOf(last.node());
            start = Math.min(last.end() + 1, cursor);
        }

        S source = parse.getSource();
        CommandContext<S> context = parse.contextOf(argumentsBefore);
        SuggestionsBuilder literals = new SuggestionsBuilder(typed, start);
        List<CompletableFuture<Suggestions>> futures = new ArrayList<>();
        for (CommandNode<S> child : parent.getChildren()) {
            if (!child.canUse(source)) {
                continue;
            }
            if (child instanceof LiteralCommandNode<S> literal) {
                if (literal.getLiteral().toLowerCase(Locale.ROOT).startsWith(literals.getRemainingLowerCase())) {
                    literals.suggest(literal.getLiteral());
                }
            } else if (child instanceof ArgumentCommandNode<S, ?> argument) {
                SuggestionProvider<S> provider = argument.getCustomSuggestions();
                // Without a provider nothing is offered here; Brigadier falls back to the argument
                // type's own suggestions.
                if (provider != null) {
                    try {
                        futures.add(provider.getSuggestions(context, new SuggestionsBuilder(typed, start)));
                    } catch (CommandSyntaxException e) {
                        // a provider that fails offers nothing
                    }
                }
            }
        }
        futures.add(0, literals.buildFuture()); // literal names come first

        StringRange range = new StringRange(start, cursor);
        return CompletableFuture.allOf(futures.toArray(new CompletableFuture<?>[0])).thenApply(done -> {
            Map<String, Suggestion> merged = new LinkedHashMap<>();
            for (CompletableFuture<Suggestions> future : futures) {
                for (Suggestion suggestion : future.join().getList()) {
                    merged.putIfAbsent(suggestion.getText(), suggestion);
                }
            }
            // Keeps literals first, in tree order; Brigadier's merged suggestions are sorted by
            // text, ignoring case.
            return new Suggestions(range, new ArrayList<>(merged.values()));
        });
    }
}
