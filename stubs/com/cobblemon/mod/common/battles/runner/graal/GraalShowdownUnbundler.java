// Stand-in for Cobblemon's GraalShowdownUnbundler: unpacks the Showdown simulator into ./showdown (here the npm package's sim/ folder, from system property showdown.dist).
package com.cobblemon.mod.common.battles.runner.graal;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

public class GraalShowdownUnbundler {
    /** Copies the simulator files over ./showdown, as a fresh unpack does. */
    public void attemptUnbundle() {
        Path source = Path.of(System.getProperty("showdown.dist")).resolve("sim");
        Path target = Path.of("showdown").resolve("sim");
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path copy = target.resolve(source.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(copy);
                } else {
                    Files.copy(file, copy, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot unbundle Showdown from " + source, e);
        }
    }
}
