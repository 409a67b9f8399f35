/*
 * Checks BossLevelCalculator and PenaltyChanceCalculator against fixed numbers. The level test
 * sets each field of the shared PokemonBossLevelConfig instance itself. It then builds a server, a
 * world and a joined player, so that the player's party and PC can be filled. InGame loads this
 * class into a new game for each test method, so config changes and stored Pokémon do not carry
 * over between tests.
 */
package com.dalvarex.util.boss;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.dalvarex.config.LevelMappingJsonConfig;
import com.dalvarex.config.PokemonBossLevelConfig;
import com.dalvarex.registry.BossConfig;
import com.dalvarex.testing.InGame;

import java.util.Map;

import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(InGame.class)
class BossLevelRulesTest {
    /**
     * The species is fixed, so only the level differs between the Pokémon the test adds.
     */
    private static Pokemon pokemon(int level) {
        Pokemon pokemon = new Pokemon(PokemonSpecies.getByName("pikachu"));
        pokemon.setLevel(level);
        return pokemon;
    }

    @Test
    void bossLevelFollowsThePlayersStrongestPokemonWithinTheConfiguredRange() {
        // Mapping and randomness start off so that each expected level below is exact.
        BossConfig.initialize();
        PokemonBossLevelConfig level = PokemonBossLevelConfig.INSTANCE;
        level.bossLevelMultiplier = 1.5;
        level.minBossLevel = 5;
        level.maxBossLevel = 200;
        level.scaleByMaxLevel = true;
        level.includePCPokemon = true;
        level.enableCustomLevelMapping = false;
        level.enableLevelRandom = false;

        MinecraftServer server = new MinecraftServer();
        class_3218 world = new class_3218();
        server.addWorld(world);
        class_3222 player = server.joinPlayer("Alex", world);
        // A player with nothing in party or PC counts as level 1.
        assertEquals(1, BossLevelCalculator.getPlayerMaxPokemonLevel(player), "no Pokemon at all");
        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
        // Level 30 in party slot 2 and level 61 in PC box 4: with includePCPokemon the 61 wins,
        // and without it the 30 does.
        party.set(2, pokemon(30));
        party.getOverflowPC(world.method_30349()).getBoxes().get(4).add(pokemon(61));
        assertEquals(61, BossLevelCalculator.getPlayerMaxPokemonLevel(player));
        level.includePCPokemon = false;
        assertEquals(30, BossLevelCalculator.getPlayerMaxPokemonLevel(player));

        assertEquals(47, BossLevelCalculator.calculateBossLevel(31), "ceil(31 * 1.5)");
        // With multiplier 1.5 and bounds 5..200, 2 × 1.5 = 3 rises to the minimum 5, and 150 × 1.5
        // = 225 falls to the maximum 200.
        assertEquals(5, BossLevelCalculator.calculateBossLevel(2));
        assertEquals(200, BossLevelCalculator.calculateBossLevel(150));
        // With mapping off, the custom path gives the same 47 as the plain multiplier.
        assertEquals(47, BossLevelCalculator.calculateCustomBossLevel(31));
        level.scaleByMaxLevel = false;
        // With scaleByMaxLevel off, level 30 gives the minimum 5, not 45.
        assertEquals(5, BossLevelCalculator.calculateBossLevel(30));

        level.scaleByMaxLevel = true;
        level.enableCustomLevelMapping = true;
        BossConfig.initializeJsonConfig(server);
        LevelMappingJsonConfig.setLevelMapping(Map.of(30, 70));
        assertEquals(70, BossLevelCalculator.calculateCustomBossLevel(30));
        // 32 × 1.5 = 48.
        assertEquals(48, BossLevelCalculator.calculateCustomBossLevel(32), "unmapped level falls back to the multiplier");
        level.enableLevelRandom = true;
        level.randomMin = 3;
        level.randomMax = 3;
        // Random bounds 3..3 add exactly 3 to the mapped 70.
        assertEquals(73, BossLevelCalculator.calculateCustomBossLevel(30));
        level.randomMin = 200;
        level.randomMax = 150;
        // 200 and 150 become 150..200, so 70 plus at least 150 passes 200 and is clamped to it.
        assertEquals(200, BossLevelCalculator.calculateCustomBossLevel(30), "swapped random bounds, then clamped to max");
    }

    @Test
    void penaltyChanceGrowsWithLevelBetweenItsBounds() {
        // The expected values follow min + (max − min) × level / maxLevel, with the share kept in
        // 0..1: 0.1 + 0.4 × 0.5 = 0.3. Level 250 gives share 1 and 0.5, and level −5 gives share 0
        // and 0.1.
        assertEquals(0.3, PenaltyChanceCalculator.calculate(50, 0.1, 0.5, 100), 1e-9);
        assertEquals(0.3, PenaltyChanceCalculator.calculate(50, 0.5, 0.1, 100), 1e-9, "swapped bounds");
        assertEquals(0.5, PenaltyChanceCalculator.calculate(250, 0.1, 0.5, 100), 1e-9);
        assertEquals(0.1, PenaltyChanceCalculator.calculate(-5, 0.1, 0.5, 100), 1e-9);
        // 1.7 is clamped to 1, and the swap gives 0.5..1, so 0.5 + 0.5 × 0.5 = 0.75.
        assertEquals(0.75, PenaltyChanceCalculator.calculate(50, 1.7, 0.5, 100), 1e-9, "min clamped to 1, then swapped");
        // −0.2 is clamped to 0, and a max level of 0 leaves the chance at that minimum.
        assertEquals(0.0, PenaltyChanceCalculator.calculate(50, -0.2, 0.9, 0), 1e-9, "no max level: the clamped min");
    }
}
