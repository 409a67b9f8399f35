/*
 * Checks that the boss config files are created with defaults, that hand edits are read back on
 * the next load, and that the level mapping file falls back to its built-in table when it is
 * malformed.
 */
package com.dalvarex.config;

import com.dalvarex.registry.BossConfig;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class BossConfigTest {
    @Test
    void defaultsAreWrittenAndAnEditedValueIsReadOnTheNextLoad() throws Exception {
        Path dir = FabricLoader.getInstance().getConfigDir().resolve("dalvarex");
        Path spawn = dir.resolve("boss-spawn.toml");
        // Both files are removed so the next load writes fresh defaults.
        Files.deleteIfExists(spawn);
        Files.deleteIfExists(dir.resolve("level-mapping.json"));
        BossConfig.initialize();
        PokemonBossSpawnConfig.load();
        for (String name : new String[]{"boss-spawn.toml", "boss-shield.toml"}) {
            assertTrue(Files.exists(dir.resolve(name)), name);
        }
        assertEquals(12000, BossConfig.getCheckIntervalTicks());

        // Rewrites only the two values and keeps the rest of the generated file as it was.
        Files.writeString(spawn, Files.readString(spawn).replaceAll("checkIntervalTicks = \\d+", "checkIntervalTicks = 600")
                .replaceAll("spawnChance = [0-9.]+", "spawnChance = 7.5"));
        PokemonBossSpawnConfig.load();
        assertEquals(600, BossConfig.getCheckIntervalTicks());
        // The written 7.5 is held at 1.
        assertEquals(1.0, BossConfig.getSpawnChance(), "clamped to 1");

        BossConfig.initializeJsonConfig(new MinecraftServer());
        assertTrue(Files.exists(dir.resolve("level-mapping.json")));
        // Level 36 maps to 46 in the default table.
        assertEquals(46, LevelMappingJsonConfig.getBossLevel(36));
        Files.writeString(dir.resolve("level-mapping.json"), "{\"36\": 70}");
        LevelMappingJsonConfig.reloadLevelMapping();
        assertEquals(70, LevelMappingJsonConfig.getBossLevel(36));
        // Once the edited file is read, a level it does not list gives -1.
        assertEquals(-1, LevelMappingJsonConfig.getBossLevel(37));
        // a malformed file after a manual edit falls back to the built-in table
        Files.writeString(dir.resolve("level-mapping.json"), "{\"36\": 70,");
        LevelMappingJsonConfig.reloadLevelMapping();
        assertEquals(46, LevelMappingJsonConfig.getBossLevel(36));
        // Removed so later runs start from the defaults again.
        Files.delete(dir.resolve("level-mapping.json"));
    }
}
