// Stand-in for Minecraft's Brain: what a mob's AI remembers (targets, paths), by memory name.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_4095 {
    private final Map<String, Object> memories = new HashMap<>();

    /** Forgets every memory. */
    public void method_49709() {
        memories.clear();
    }
}
