// Stand-in for Minecraft's DynamicRegistryManager: the registries of a running game, by registry key.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_5455 {
    private final Map<class_5321<?>, class_2378<?>> registries = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <E> class_2378<E> method_30530(class_5321<? extends class_2378<? extends E>> key) {
        // An unknown key gets an empty registry; the game throws.
        return (class_2378<E>) registries.computeIfAbsent(key, k -> new class_2378<>());
    }

    /** Stand-in for DynamicRegistryManager.Immutable: the server's registries, also handed out to save and load with. */
    public static class class_6890 extends class_5455 implements class_7225.class_7874 {
    }
}
