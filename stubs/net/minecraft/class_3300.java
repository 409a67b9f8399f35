// Stand-in for Minecraft's ResourceManager: the files of data-pack folders (each holding data/<namespace>/...), later packs overriding earlier ones.
package net.minecraft;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

public class class_3300 {
    private final class_3264 type;
    private final List<Path> packs;

    public class_3300(class_3264 type, List<Path> packs) {
        this.type = type;
        this.packs = List.copyOf(packs);
    }

    /**
     * Every file under <pack>/data/<namespace>/<startingPath>/, keyed namespace:startingPath/relative
     * path, that the predicate accepts.
     */
    public Map<class_2960, class_3298> method_14488(String startingPath, Predicate<class_2960> allowedPathPredicate) {
        Map<class_2960, class_3298> found = new TreeMap<>();
        for (Path pack : packs) {
            Path root = pack.resolve(type.method_14413());
            if (!Files.isDirectory(root)) {
                continue;
            }
            try (Stream<Path> namespaces = Files.list(root)) {
                for (Path namespaceDir : namespaces.filter(Files::isDirectory).toList()) {
                    Path start = namespaceDir.resolve(startingPath);
                    if (!Files.isDirectory(start)) {
                        continue;
                    }
                    try (Stream<Path> files = Files.walk(start)) {
                        for (Path file : files.filter(Files::isRegularFile).toList()) {
                            String path = namespaceDir.relativize(file).toString().replace('\\', '/');
                            class_2960 id = class_2960.method_12829(namespaceDir.getFileName() + ":" + path);
                            // Files ending in .mcmeta are returned like any other here; the game
                            // keeps them as metadata of the file they name.
                            if (id != null && allowedPathPredicate.test(id)) {
                                found.put(id, new class_3298(pack.getFileName().toString(), file));
                            }
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return found;
    }
}
