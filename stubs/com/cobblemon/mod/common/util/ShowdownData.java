// Stand-in support (Cobblemon ships these as its own assets): the Showdown data files the build exports from the npm pokemon-showdown package.
package com.cobblemon.mod.common.util;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public final class ShowdownData {
    private ShowdownData() {
    }

    /**
     * The folder with pokedex.json, moves.json, abilities.json, typechart.json and natures.json:
     * system property showdown.data, else showdown-data beside the showdown-npm folder that holds
     * showdown.dist, else target/showdown-data.
     */
    public static Path folder() {
        String data = System.getProperty("showdown.data");
        if (data != null && !data.isBlank()) {
            return Path.of(data);
        }
        String dist = System.getProperty("showdown.dist");
        if (dist != null && !dist.isBlank()) {
            Path npm = Path.of(dist).toAbsolutePath().getParent().getParent().getParent();
            return npm.resolveSibling("showdown-data");
        }
        return Path.of("target", "showdown-data");
    }

    /** One exported file as a JSON object keyed by Showdown id. */
    public static JsonObject read(String name) {
        Path file = folder().resolve(name + ".json");
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("Showdown data not found at " + file + " (the build exports it)", e);
        }
    }

    /** Showdown's id of a name: lower case letters and digits only ("Solar Power" -> "solarpower"). */
    public static String toId(String name) {
        return name == null ? "" : name.toLowerCase(java.util.Locale.ROOT).replaceAll("[^a-z0-9]", "");
    }
}
