/*
 * Checks that the Pokémon level cap read through a new CobblemonConfig comes from the mod's own
 * JSON file, which is written with 900 when it is absent.
 */
package com.dalvarex.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.config.CobblemonConfig;
import com.dalvarex.testing.InGame;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(InGame.class)
class PokemonMaxLevelTest {
    private final Path file = FabricLoader.getInstance().getConfigDir().resolve("dalvarex/pokemon-max-level.json");

    @Test
    void levelCapIsTheValueOfTheModsConfigFile() throws Exception {
        Files.createDirectories(file.getParent());
        // Each new CobblemonConfig reads the file, so a value written here is seen at once.
        Files.writeString(file, "{\"maxPokemonLevel\": 250}");
        assertEquals(250, new CobblemonConfig().getMaxPokemonLevel());
    }

    @Test
    void withoutAFileTheDefaultIsWrittenAndAnswered() throws Exception {
        Files.deleteIfExists(file);
        // With no file, 900 is both returned and written out.
        assertEquals(900, new CobblemonConfig().getMaxPokemonLevel());
        assertTrue(Files.readString(file).contains("\"maxPokemonLevel\": 900"));
    }
}
