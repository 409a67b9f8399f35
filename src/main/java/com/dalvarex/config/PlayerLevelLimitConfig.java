/*
 * Holds the player-side Pokémon level cap as a singleton read from player-level-limit.toml. load
 * writes the current values to a new file if none exists, otherwise reads the file. It then maps
 * the TOML onto a fresh object, clamps the cap and copies both fields into INSTANCE. reload is the
 * same call.
 */
package com.dalvarex.config;

import com.moandjiezana.toml.Toml;
import com.moandjiezana.toml.TomlWriter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

public class PlayerLevelLimitConfig {
    private static final Path CONFIG_PATH = FabricLoader.getInstance().getConfigDir()
        .resolve("dalvarex/player-level-limit.toml");
        
    /**
     * Callers keep this one object; load copies fields into it instead of replacing it, so any
     * reference already held sees the new values.
     */
    public static final PlayerLevelLimitConfig INSTANCE = new PlayerLevelLimitConfig();

    public boolean enableLevelLimit = true;
    public int maxPlayerPokemonLevel = 100;

    private PlayerLevelLimitConfig() {}

    public static void load() {
        File configFile = CONFIG_PATH.toFile();
        Toml toml = new Toml();

        // When the file is missing, INSTANCE is written out, but the new file is not read back:
        // the empty Toml object is mapped instead.
        if (!configFile.exists()) {
            save();
        } else {
            toml = toml.read(configFile);
        }

        // The cap is clamped to 1..100 before being copied, so 150 becomes 100 and 0 becomes 1.
        // The clamped value is not saved, so the file keeps the raw value.
        PlayerLevelLimitConfig config = toml.to(PlayerLevelLimitConfig.class);
        
        // Validate configuration
        config.maxPlayerPokemonLevel = Math.max(1, Math.min(100, config.maxPlayerPokemonLevel));
        
        // Update instance
        INSTANCE.enableLevelLimit = config.enableLevelLimit;
        INSTANCE.maxPlayerPokemonLevel = config.maxPlayerPokemonLevel;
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
            // IO failures surface as an unchecked exception, so a failed save also aborts load on
            // a first run.
            throw new RuntimeException("Failed to save player level limit config", e);
        }
    }

    public static void reload() {
        load();
    }
}
