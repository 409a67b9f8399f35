/*
 * Holds the boss penalty settings (an on switch, a chance range and a level scale) in a singleton
 * backed by boss-penalty.toml. load reads or creates the file and maps it onto a fresh object. It
 * clamps that object with validateConfig, and only then copies it into INSTANCE through
 * updateInstance, so INSTANCE only receives values already in range. save writes INSTANCE with
 * two-space indentation for values and tables.
 */
package com.dalvarex.config;

import com.moandjiezana.toml.Toml;
import com.moandjiezana.toml.TomlWriter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

public class PokemonBossPenaltyConfig {
    private static final Path CONFIG_PATH = FabricLoader.getInstance().getConfigDir()
        .resolve("dalvarex/boss-penalty.toml");
        
    public static final PokemonBossPenaltyConfig INSTANCE = new PokemonBossPenaltyConfig();

    public boolean enablePenalty = true;
    public double minPenaltyChance = 0.1;
    public double maxPenaltyChance = 1.0;
    public int penaltyLevelScale = 100;

    private PokemonBossPenaltyConfig() {}

    public static void load() {
        File configFile = CONFIG_PATH.toFile();
        Toml toml = new Toml();

        if (!configFile.exists()) {
            save();
        } else {
            toml = toml.read(configFile);
        }

        PokemonBossPenaltyConfig config = toml.to(PokemonBossPenaltyConfig.class);
        // Order matters: validating before updateInstance keeps out-of-range values from ever
        // reaching INSTANCE.
        validateConfig(config);
        updateInstance(config);
    }

    public static void save() {
        try {
            Path parentDir = CONFIG_PATH.getParent();
            if (parentDir != null && !Files.exists(parentDir)) {
                Files.createDirectories(parentDir);
            }
            
            TomlWriter writer = new TomlWriter.Builder()
                    .indentValuesBy(2)
                    .indentTablesBy(2)
                    .build();
                    
            writer.write(INSTANCE, CONFIG_PATH.toFile());
        } catch (IOException e) {
            throw new RuntimeException("Failed to save boss penalty config", e);
        }
    }

    public static void reload() {
        load();
    }

    /**
     * Works on the freshly mapped object, not on INSTANCE. Besides the chances, penaltyLevelScale
     * is held to 1..1000, so 0 becomes 1 and 5000 becomes 1000.
     */
    private static void validateConfig(PokemonBossPenaltyConfig config) {
        // Validate penalty chance
        config.minPenaltyChance = Math.max(0, Math.min(1, config.minPenaltyChance));
        config.maxPenaltyChance = Math.max(0, Math.min(1, config.maxPenaltyChance));
        // Both chances are first clamped to 0..1, and a minimum still above the maximum is lowered
        // to it. For example, min 0.8 and max 0.5 both end at 0.5, while min 1.4 with max 0.3
        // becomes 1.0 and then 0.3.
        if (config.minPenaltyChance > config.maxPenaltyChance) {
            config.minPenaltyChance = config.maxPenaltyChance;
        }
        
        // Validate level scale
        config.penaltyLevelScale = Math.max(1, Math.min(1000, config.penaltyLevelScale));
    }

    /**
     * Copies field by field, so INSTANCE keeps its identity for callers that hold it.
     */
    private static void updateInstance(PokemonBossPenaltyConfig config) {
        INSTANCE.enablePenalty = config.enablePenalty;
        INSTANCE.minPenaltyChance = config.minPenaltyChance;
        INSTANCE.maxPenaltyChance = config.maxPenaltyChance;
        INSTANCE.penaltyLevelScale = config.penaltyLevelScale;
    }

    // Getter methods
    public boolean isEnablePenalty() { return enablePenalty; }
    /**
     * These getters are instance methods, unlike the static getters in the level config, so they
     * are called on INSTANCE.
     */
    public double getMinPenaltyChance() { return minPenaltyChance; }
    public double getMaxPenaltyChance() { return maxPenaltyChance; }
    public int getPenaltyLevelScale() { return penaltyLevelScale; }
}
