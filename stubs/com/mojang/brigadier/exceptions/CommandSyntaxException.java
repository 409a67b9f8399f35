// Stand-in for Brigadier's CommandSyntaxException: a parse or command error with the place it happened.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.StringReader;

public class CommandSyntaxException extends Exception {
    private final String rawMessage;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    public CommandSyntaxException(String message, String input, int cursor) {
        // The stack trace is never recorded here, whereas Brigadier records one unless its static
        // ENABLE_COMMAND_STACK_TRACES flag is set to false.
        super(message, null, false, false);
        this.rawMessage = message;
        this.input = input;
        this.cursor = cursor;
    }

    public static CommandSyntaxException at(StringReader reader, String message) {
        return new CommandSyntaxException(message, reader.getString(), reader.getCursor());
    }

    public String getRawMessage() {
        return rawMessage;
    }

    public String getInput() {
        return input;
    }

    public int getCursor() {
        return cursor;
    }

    @Override
    public String getMessage() {
        if (input == null || cursor < 0) {
            return rawMessage;
        }
        int start = Math.max(0, cursor - 10);
        return rawMessage + " at position " + cursor + ": " + (start > 0 ? "..." : "")
                + input.substring(start, Math.min(cursor, input.length())) + "<--[HERE]";
    }
}
