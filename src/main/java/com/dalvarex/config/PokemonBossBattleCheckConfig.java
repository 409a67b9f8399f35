/*
 * Holds the switches and ban lists for boss battle checks as a singleton backed by
 * boss-battle-check.toml. load creates the file from the current values when it is missing,
 * otherwise reads it. It then maps the TOML onto a new object, replaces any null ban list with its
 * one-entry default and copies every field into INSTANCE. The battle check as a whole starts
 * disabled, while the Pokémon, item and move checks start enabled.
 */
package com.dalvarex.config;

import com.moandjiezana.toml.Toml;
import com.moandjiezana.toml.TomlWriter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

public class PokemonBossBattleCheckConfig {
    private static final Path CONFIG_PATH = FabricLoader.getInstance().getConfigDir()
        .resolve("dalvarex/boss-battle-check.toml");
        
    public static final PokemonBossBattleCheckConfig INSTANCE = new PokemonBossBattleCheckConfig();

    public boolean enableBattleCheck = false;
    public boolean cancelBattle = true;
    
    public boolean enablePokemonCheck = true;
    /**
     * Arrays.asList gives a fixed-size list, so adding to or removing from these defaults throws
     * UnsupportedOperationException; assign a new list instead.
     */
    public List<String> bannedPokemonList = Arrays.asList("cobblemon:ditto");
    
    public boolean enableItemCheck = true;
    public List<String> bannedItemsList = Arrays.asList("cobblemon:master_ball");
    
    public boolean enableMoveCheck = true;
    public List<String> bannedMovesList = Arrays.asList("endeavor");

    private PokemonBossBattleCheckConfig() {}

    public static void load() {
        File configFile = CONFIG_PATH.toFile();
        Toml toml = new Toml();

        if (!configFile.exists()) {
            save();
        } else {
            toml = toml.read(configFile);
        }

        // The null checks below mean that INSTANCE never receives a null ban list from load,
        // whatever the file holds.
        PokemonBossBattleCheckConfig config = toml.to(PokemonBossBattleCheckConfig.class);
        
        // Ensure banned lists are not null
        if (config.bannedPokemonList == null) {
            config.bannedPokemonList = Arrays.asList("cobblemon:ditto");
        }
        if (config.bannedItemsList == null) {
            config.bannedItemsList = Arrays.asList("cobblemon:master_ball");
        }
        if (config.bannedMovesList == null) {
            config.bannedMovesList = Arrays.asList("endeavor");
        }
        
        // Update instance
        INSTANCE.enableBattleCheck = config.enableBattleCheck;
        INSTANCE.cancelBattle = config.cancelBattle;
        
        INSTANCE.enablePokemonCheck = config.enablePokemonCheck;
        // The lists are assigned by reference, not copied, so INSTANCE shares them with the mapped
        // object.
        INSTANCE.bannedPokemonList = config.bannedPokemonList;
        
        INSTANCE.enableItemCheck = config.enableItemCheck;
        INSTANCE.bannedItemsList = config.bannedItemsList;
        
        INSTANCE.enableMoveCheck = config.enableMoveCheck;
        INSTANCE.bannedMovesList = config.bannedMovesList;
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
            // Wrapping the IOException makes a save failure unchecked, so it propagates out of
            // load when the file is first created.
            throw new RuntimeException("Failed to save boss battle check config", e);
        }
    }

    public static void reload() {
        load();
    }
}
