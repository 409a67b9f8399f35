// Stand-in for Minecraft's Text: chat text, literal or translated through assets/dalvarex/lang/en_us.json.
package net.minecraft;

import java.util.List;

public interface class_2561 extends class_5348 {
    /** The plain text: translations resolved, arguments filled in, siblings appended, no formatting codes. */
    String getString();

    List<class_124> getFormattings();

    List<class_2561> getSiblings();

    class_5250 method_27661();

    static class_5250 method_43470(String string) {
        return class_5250.literal(string);
    }

    static class_5250 method_43471(String key) {
        return class_5250.translatable(key, new Object[0]);
    }

    static class_5250 method_43469(String key, Object... args) {
        return class_5250.translatable(key, args);
    }

    static class_5250 method_43473() {
        return class_5250.literal("");
    }
}
