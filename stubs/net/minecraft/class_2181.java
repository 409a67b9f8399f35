// Stand-in for Minecraft's DimensionArgumentType: a command argument naming one of the server's worlds.
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

public class class_2181 implements ArgumentType<class_2960> {
    private static final DynamicCommandExceptionType INVALID_DIMENSION =
            new DynamicCommandExceptionType(id -> "Unknown dimension '" + id + "'");

    public static class_2181 method_9288() {
        return new class_2181();
    }

    /** The world of the server whose dimension id was typed; an id with no world is an error. */
    public static class_3218 method_9289(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        class_2960 id = context.getArgument(name, class_2960.class);
        class_3218 world = context.getSource().method_9211().method_3847(class_5321.method_29179(class_7924.field_41223, id));
        if (world == null) {
            throw INVALID_DIMENSION.create(id);
        }
        return world;
    }

    /** Reads an identifier such as minecraft:overworld or the_nether. */
    @Override
    public class_2960 parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && isIdentifierChar(reader.peek())) {
            reader.skip();
        }
        String text = reader.getString().substring(start, reader.getCursor());
        try {
            return class_2960.method_60654(text);
        } catch (IllegalArgumentException e) {
            reader.setCursor(start);
            throw CommandSyntaxException.at(reader, "Invalid ID");
        }
    }

    private static boolean isIdentifierChar(char c) {
        return c >= '0' && c <= '9' || c >= 'a' && c <= 'z' || c == '_' || c == ':' || c == '/' || c == '.' || c == '-';
    }
}
