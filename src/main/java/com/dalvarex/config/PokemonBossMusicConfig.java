/*
 * Keeps the boss battle music switches, both on by default, in a singleton backed by
 * boss-music.toml. load writes INSTANCE to a new file when none exists, otherwise reads the file.
 * It then maps the TOML onto a fresh object and copies both flags into INSTANCE; reload just calls
 * load.
 */
package com.dalvarex.config;

import com.moandjiezana.toml.Toml;
import com.moandjiezana.toml.TomlWriter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

public class PokemonBossMusicConfig {
    private static final Path CONFIG_PATH = FabricLoader.getInstance().getConfigDir()
        .resolve("dalvarex/boss-music.toml");
        
    public static final PokemonBossMusicConfig INSTANCE = new PokemonBossMusicConfig();
    
    public boolean enableBossBattleMusic = true;
    public boolean stopOnBattleEnd = true;
    
    private PokemonBossMusicConfig() {}
        public static void load() {
        File configFile = CONFIG_PATH.toFile();
        Toml toml = new Toml();
        // On a first run, INSTANCE is saved and the empty Toml is then mapped, not the file that
        // was just written.
        if (!configFile.exists()) {
            save();
        } else {
            toml = toml.read(configFile);
        }
        PokemonBossMusicConfig config = toml.to(PokemonBossMusicConfig.class);
        INSTANCE.enableBossBattleMusic = config.enableBossBattleMusic;
        INSTANCE.stopOnBattleEnd = config.stopOnBattleEnd;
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
            // Save failures become unchecked exceptions, which also escape load on a first run.
            throw new RuntimeException("Failed to save boss music config", e);
        }
    }
    public static void reload() {
        load();
    }
}
