/*
 * Stores one switch, enableBossImmune, in a singleton backed by boss-immune.toml. load creates the
 * file from the current value if it is missing, otherwise reads it. It then copies the mapped flag
 * into INSTANCE, so existing references to INSTANCE see the change.
 */
package com.dalvarex.config;

import com.moandjiezana.toml.Toml;
import com.moandjiezana.toml.TomlWriter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

public class PokemonBossImmuneConfig {
    private static final Path CONFIG_PATH = FabricLoader.getInstance().getConfigDir()
        .resolve("dalvarex/boss-immune.toml");
        
    /**
     * The private constructor makes this the only instance callers can get, and load updates its
     * field in place.
     */
    public static final PokemonBossImmuneConfig INSTANCE = new PokemonBossImmuneConfig();

    public boolean enableBossImmune = true;

    private PokemonBossImmuneConfig() {}

    public static void load() {
        File configFile = CONFIG_PATH.toFile();
        Toml toml = new Toml();

        if (!configFile.exists()) {
            save();
        } else {
            toml = toml.read(configFile);
        }

        PokemonBossImmuneConfig config = toml.to(PokemonBossImmuneConfig.class);
        
        INSTANCE.enableBossImmune = config.enableBossImmune;
    }

    public static void save() {
        try {
            // The parent folder is created first so the file can be opened on a first run; an
            // existing folder is left as is.
            Path parentDir = CONFIG_PATH.getParent();
            if (parentDir != null && !Files.exists(parentDir)) {
                Files.createDirectories(parentDir);
            }
            TomlWriter writer = new TomlWriter();
            writer.write(INSTANCE, CONFIG_PATH.toFile());
        } catch (IOException e) {
            throw new RuntimeException("Failed to save boss immune config", e);
        }
    }

    public static void reload() {
        load();
    }
}
