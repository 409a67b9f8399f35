// Stand-in for Minecraft's Team: a scoreboard team with its colour and members.
package net.minecraft;

import java.util.LinkedHashSet;
import java.util.Set;

public class class_268 {
    private final String name;
    /**
     * Kept in join order; Minecraft's team holds names in a hash set.
     */
    private final Set<String> members = new LinkedHashSet<>();
    private class_124 color = class_124.RESET;

    public class_268(String name) {
        this.name = name;
    }

    public void method_1141(class_124 color) {
        this.color = color;
    }

    public String getName() {
        return name;
    }

    public class_124 getColor() {
        return color;
    }

    public Set<String> getMembers() {
        return members;
    }
}
