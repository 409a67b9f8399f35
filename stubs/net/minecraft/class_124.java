// Stand-in for Minecraft's Formatting: chat colours and styles.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

public enum class_124 {
    BLACK('0', true), DARK_BLUE('1', true), DARK_GREEN('2', true), field_1062('3', true), DARK_RED('4', true),
    DARK_PURPLE('5', true), field_1065('6', true), field_1080('7', true), field_1063('8', true), BLUE('9', true),
    field_1060('a', true), field_1075('b', true), field_1061('c', true), field_1076('d', true), field_1054('e', true),
    field_1068('f', true), OBFUSCATED('k', false), field_1067('l', false), field_1055('m', false), UNDERLINE('n', false),
    ITALIC('o', false), RESET('r', false);

    private static final String[] NAMES = {"black", "dark_blue", "dark_green", "dark_aqua", "dark_red", "dark_purple",
            "gold", "gray", "dark_gray", "blue", "green", "aqua", "red", "light_purple", "yellow", "white",
            "obfuscated", "bold", "strikethrough", "underline", "italic", "reset"};

    private final char code;
    private final boolean color;

    class_124(char code, boolean color) {
        this.code = code;
        this.color = color;
    }

    public boolean method_543() {
        return color;
    }

    public String method_537() {
        return NAMES[ordinal()];
    }

    public static class_124 method_533(String name) {
        if (name == null) return null;
        // Compares the lowercased name as is, whereas Minecraft first strips characters other than
        // a to z.
        String wanted = name.toLowerCase(Locale.ROOT);
        for (class_124 f : values()) {
            if (f.method_537().equals(wanted)) return f;
        }
        return null;
    }

    public static Collection<String> method_540(boolean colors, boolean modifiers) {
        Collection<String> names = new ArrayList<>();
        for (class_124 f : values()) {
            // RESET is skipped here, but Minecraft always lists it because it is neither colour
            // nor modifier.
            if (f == RESET) continue;
            if ((f.color && colors) || (!f.color && modifiers)) names.add(f.method_537());
        }
        return names;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
