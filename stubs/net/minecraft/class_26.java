// Stand-in for Minecraft's PersistentStateManager: creates, keeps, saves and reloads a world's saved states.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_26 {
    private final Map<String, class_18> loaded = new HashMap<>();
    /** The world's data folder: the NBT each state was last saved as, by file name. */
    private final Map<String, class_2487> savedFiles;
    private final class_7225.class_7874 registries;

    public class_26() {
        this(new HashMap<>());
    }

    /** A manager over data saved before, as when a world is loaded again. */
    public class_26(Map<String, class_2487> savedFiles) {
        this.savedFiles = savedFiles;
        this.registries = new class_7225.class_7874() {
        };
    }

    @SuppressWarnings("unchecked")
    public <T extends class_18> T method_17924(class_18.class_8645<T> type, String name) {
        class_18 state = loaded.get(name);
        if (state == null) {
            class_2487 saved = savedFiles.get(name);
            state = saved != null ? type.deserializer().apply(saved, registries) : type.constructor().get();
            loaded.put(name, state);
        }
        return (T) state;
    }

    /** Writes every dirty state to its file and marks it clean. */
    public void method_125() {
        loaded.forEach((name, state) -> {
            if (state.method_79()) {
                savedFiles.put(name, state.method_75(new class_2487(), registries));
                state.method_78(false);
            }
        });
    }

    public Map<String, class_2487> savedFiles() {
        return savedFiles;
    }
}
