// Stand-in for Brigadier's CommandSyntaxException: a checked error for input that does not parse or run, with its position.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private static final long serialVersionUID = 1L;

    private final String input;
    private final int cursor;

    /** An error without position; getMessage() returns the message as given. */
    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    /**
     * An error at {@code cursor} in {@code input}; getMessage() appends
     * " at position N: <input up to N><--[HERE]".
     */
    public CommandSyntaxException(String message, String input, int cursor) {
        super(message);
        this.input = input;
        this.cursor = cursor;
    }

    @Override
    public String getMessage() {
        String message = super.getMessage();
        if (input == null || cursor < 0) {
            return message;
        }
        int end = Math.min(cursor, input.length());
        // The whole input up to the cursor here; Brigadier keeps only its last ten characters.
        return message + " at position " + end + ": " + input.substring(0, end) + "<--[HERE]";
    }

    /** The input the error was found in, or null if none was given. */
    public String getInput() {
        return input;
    }

    /** The position in the input of the error, or -1 if none was given. */
    public int getCursor() {
        return cursor;
    }
}
