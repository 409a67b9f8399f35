/*
 * Holds the boss drop-rate range and a level scale in a singleton backed by boss-reward.toml. load
 * reads or creates the file, maps it onto a fresh object and copies the three values into
 * INSTANCE. It then clamps INSTANCE in place with validateConfig, so each value is in range once
 * load returns.
 */
package com.dalvarex.config;

import com.moandjiezana.toml.Toml;
import com.moandjiezana.toml.TomlWriter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

public class PokemonBossRewardConfig {
    private static final Path CONFIG_PATH = FabricLoader.getInstance().getConfigDir()
        .resolve("dalvarex/boss-reward.toml");
        
    public static final PokemonBossRewardConfig INSTANCE = new PokemonBossRewardConfig();

    public double minDropRate = 0.1;
    public double maxDropRate = 1.0;
    public int levelScale = 100;

    private PokemonBossRewardConfig() {}

    public static void load() {
        File configFile = CONFIG_PATH.toFile();
        Toml toml = new Toml();

        if (!configFile.exists()) {
            // A missing file is written from INSTANCE, and the empty Toml is mapped rather than
            // the written file.
            save();
        } else {
            toml = toml.read(configFile);
        }

        PokemonBossRewardConfig config = toml.to(PokemonBossRewardConfig.class);
        INSTANCE.minDropRate = config.minDropRate;
        INSTANCE.maxDropRate = config.maxDropRate;
        INSTANCE.levelScale = config.levelScale;
        // Validation runs after the copy and edits INSTANCE itself. The clamped values are not
        // saved, so the file keeps what was written to it.
        validateConfig();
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
            throw new RuntimeException("Failed to save boss reward config", e);
        }
    }

    private static void validateConfig() {
        // Validate drop rates
        INSTANCE.minDropRate = Math.max(0, Math.min(1, INSTANCE.minDropRate));
        // Both rates are held to 0..1, and levelScale to 1..1000 below. For example, min 1.5 and
        // max -0.2 become 1 and 0, and the check further down then lowers min to 0.
        INSTANCE.maxDropRate = Math.max(0, Math.min(1, INSTANCE.maxDropRate));
        
        // Validate level scale
        INSTANCE.levelScale = Math.max(1, Math.min(1000, INSTANCE.levelScale));
        
        // Ensure min drop rate is not greater than max drop rate
        if (INSTANCE.minDropRate > INSTANCE.maxDropRate) {
            INSTANCE.minDropRate = INSTANCE.maxDropRate;
        }
    }

    public static void reload() {
        load();
    }
}
