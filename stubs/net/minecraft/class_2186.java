// Stand-in for Minecraft's EntityArgumentType: a command argument naming one online player by name.
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

public class class_2186 implements ArgumentType<String> {
    private static final SimpleCommandExceptionType PLAYER_NOT_FOUND = new SimpleCommandExceptionType("No player was found");

    public static class_2186 method_9305() {
        return new class_2186();
    }

    /** The online player of the server whose name was typed; a name nobody online has is an error. */
    public static class_3222 method_9315(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        String playerName = context.getArgument(name, String.class);
        for (class_3222 player : context.getSource().method_9211().method_3760().method_14571()) {
            if (player.method_5820().equals(playerName)) {
                return player;
            }
        }
        throw PLAYER_NOT_FOUND.create();
    }

    /** Reads a player name. */
    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        // Reads a bare name only, while Minecraft also accepts selectors such as @p and UUIDs.
        return reader.readUnquotedString();
    }
}
