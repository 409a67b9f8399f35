/*
 * Keeps two boss capture switches, both on by default, in a singleton read from boss-capture.toml.
 * load writes the current values when the file is missing, otherwise reads it. It then maps the
 * TOML onto a fresh object and copies both flags into INSTANCE; reload simply repeats load.
 */
package com.dalvarex.config;

import com.moandjiezana.toml.Toml;
import com.moandjiezana.toml.TomlWriter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

public class PokemonBossCaptureConfig {
    private static final Path CONFIG_PATH = FabricLoader.getInstance().getConfigDir()
        .resolve("dalvarex/boss-capture.toml");
        
    public static final PokemonBossCaptureConfig INSTANCE = new PokemonBossCaptureConfig();

    public boolean preventBossCapture = true;
    public boolean showCaptureMessage = true;

    private PokemonBossCaptureConfig() {}

    public static void load() {
        File configFile = CONFIG_PATH.toFile();
        Toml toml = new Toml();

        // A missing file is written from INSTANCE's current values, but the mapping then runs on
        // the empty Toml, not on the written file.
        if (!configFile.exists()) {
            save();
        } else {
            toml = toml.read(configFile);
        }

        PokemonBossCaptureConfig config = toml.to(PokemonBossCaptureConfig.class);
        
        // Update instance
        INSTANCE.preventBossCapture = config.preventBossCapture;
        INSTANCE.showCaptureMessage = config.showCaptureMessage;
    }

    public static void save() {
        try {
            Path parentDir = CONFIG_PATH.getParent();
            if (parentDir != null && !Files.exists(parentDir)) {
                Files.createDirectories(parentDir);
            }
            TomlWriter writer = new TomlWriter();
            writer.write(INSTANCE, CONFIG_PATH.toFile());
        } catch (IOException e) {
            // IO errors are rethrown unchecked, so callers of both load and save see them.
            throw new RuntimeException("Failed to save boss capture config", e);
        }
    }

    public static void reload() {
        load();
    }
}
