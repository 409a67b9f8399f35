// Stand-in for Minecraft's PersistentStateManager: creates, keeps, saves and reloads a world's saved states.
package net.minecraft;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

public class class_26 {
    private final Map<String, class_18> loaded = new HashMap<>();
    /** The world's data folder: the NBT each state was last saved as, by file name. */
    private final Map<String, class_2487> savedFiles;
    private final class_7225.class_7874 registries;
    /** The world's data folder on disk, where saving writes each state as {@code <name>.dat}; null keeps them in memory. */
    private Path folder;

    public class_26() {
        this(new HashMap<>());
    }

    /** A manager over a data folder on disk: the states saved there before are read back. */
    public class_26(Path folder) {
        this(new HashMap<>());
        this.folder = folder;
        try (Stream<Path> files = Files.exists(folder) ? Files.list(folder) : Stream.empty()) {
            for (Path file : (Iterable<Path>) files::iterator) {
                String name = file.getFileName().toString();
                if (name.endsWith(".dat")) {
                    try (DataInputStream in = new DataInputStream(Files.newInputStream(file))) {
                        savedFiles.put(name.substring(0, name.length() - 4), class_2487.read(in));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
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
                class_2487 nbt = state.method_75(new class_2487(), registries);
                savedFiles.put(name, nbt);
                state.method_78(false);
                if (folder != null) {
                    // Writes the bare compound uncompressed, while Minecraft gzips it inside a
                    // compound with a data version.
                    try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(Files.createDirectories(folder).resolve(name + ".dat")))) {
                        nbt.write(out);
                    } catch (IOException e) {
                        // A failed write throws here, while Minecraft logs it and goes on.
                        throw new UncheckedIOException(e);
                    }
                }
            }
        });
    }

    public Map<String, class_2487> savedFiles() {
        return savedFiles;
    }
}
