// Stand-in for Brigadier's StringArgumentType: a string argument that is either one word or the rest of the input.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class StringArgumentType implements ArgumentType<String> {
    private final boolean greedy;

    private StringArgumentType(boolean greedy) {
        this.greedy = greedy;
    }

    /** One word: every character up to the next space or the end of the input; must not be empty. */
    public static StringArgumentType word() {
        return new StringArgumentType(false);
    }

    /** The rest of the input, spaces included; must not be empty. */
    public static StringArgumentType greedyString() {
        return new StringArgumentType(true);
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && (greedy || reader.peek() != ' ')) {
            reader.skip();
        }
        // Empty text throws here; Brigadier's word() and greedyString() return an empty string.
        if (reader.getCursor() == start) {
            throw new CommandSyntaxException(greedy ? "Expected text" : "Expected word", reader.getString(), start);
        }
        return reader.getString().substring(start, reader.getCursor());
    }

    @Override
    public String toString() {
        return greedy ? "greedyString()" : "word()";
    }
}
