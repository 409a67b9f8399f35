/*
 * Checks the rules that rewards and penalties follow, with definitions and configs chosen so each
 * rule shows in a single battle. Each test builds its own fixture with its own definitions, sets
 * the configured rate or chance to 0 so only entries with a chance of their own take effect, and
 * checks the result after one outcome.
 */
package com.dalvarex.server.listener;

import com.dalvarex.config.PokemonBossPenaltyConfig;
import com.dalvarex.config.PokemonBossRewardConfig;
import com.dalvarex.reward.PokemonBossRewardSystem;
import com.dalvarex.testing.InGame;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.nio.file.Path;

import net.minecraft.class_1661;
import net.minecraft.class_1792;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

import static com.dalvarex.server.listener.BossBattleFixture.*;
import static org.junit.jupiter.api.Assertions.*;

/** The rules that rewards and penalties rest on: drop chances, pool rolls and weights, penalty chances and floors. */
@ExtendWith(InGame.class)
class BossOutcomeRulesTest {

    @Test
    void poolRollsDrawByWeightAndItemsWithoutAChanceUseTheConfiguredDropRate(@TempDir Path pack) throws Exception {
        // The stick has no chance of its own and the diamond has 1.0; the pool's 400 rolls draw
        // between emerald and coal at a 3 to 1 weight.
        BossBattleFixture game = new BossBattleFixture(pack, """
                {"unique_id": "hoard", "species_id": "cobblemon:snorlax",
                 "reward_rule": {
                   "reward_items": [{"item_id": "minecraft:stick"}, {"item_id": "minecraft:diamond", "chance": 1.0}],
                   "reward_pools": [{"chance": 1.0, "rolls": 400, "entries": [
                     {"item_id": "minecraft:emerald", "weight": 3}, {"item_id": "minecraft:coal", "weight": 1}]}]}}""");
        PokemonBossRewardSystem.getInstance();
        // Minimum and maximum are both 0, so the rate is 0 however it is picked between them.
        PokemonBossRewardConfig.INSTANCE.minDropRate = 0.0;
        PokemonBossRewardConfig.INSTANCE.maxDropRate = 0.0;

        class_1792 stick = item("minecraft:stick");
        class_1792 diamond = item("minecraft:diamond");
        class_1792 emerald = item("minecraft:emerald");
        class_1792 coal = item("minecraft:coal");

        playerWins(game.battle(boss("hoard", "snorlax", 50), pokemon("pikachu", 50)));
        class_1661 inventory = game.player.method_31548();
        int emeralds = inventory.count(emerald);
        assertEquals(0, inventory.count(stick), "the configured rate of 0 applies");
        assertEquals(1, inventory.count(diamond), "a chance of its own overrides the rate");
        // Each roll gives exactly one entry, so emeralds and coal together must make 400.
        assertEquals(400, emeralds + inventory.count(coal), "one entry for each roll");
        // The expected count is 400 × 3/4 = 300 with a standard deviation of √(400 × 3/4 × 1/4) ≈
        // 8.7, so the bounds of 300 ± 60 allow about seven deviations.
        assertTrue(emeralds > 240 && emeralds < 360, "weight 3 of 4 gave " + emeralds + " of 400");
    }

    @Test
    void penaltiesStopAtTheirFloorsAndWithoutAChanceOfTheirOwnFollowTheConfiguredChance(@TempDir Path pack) throws Exception {
        // Brute always punishes with 10 levels, 30 attack EVs and 40 speed IVs; gentle asks for 10
        // levels with no chance of its own.
        BossBattleFixture game = new BossBattleFixture(pack, """
                {"unique_id": "brute", "species_id": "cobblemon:machamp",
                 "punish_rule": {"punish_items": [{"level": 10, "evs": {"attack": 30}, "ivs": {"speed": 40}, "chance": 1.0}]}}""", """
                {"unique_id": "gentle", "species_id": "cobblemon:chansey",
                 "punish_rule": {"punish_items": [{"level": 10}]}}""");
        PokemonBossBattleFaintedListener.getInstance();
        PokemonBossPenaltyConfig.INSTANCE.enablePenalty = true;
        // Both bounds at 0 make the configured penalty chance 0.
        PokemonBossPenaltyConfig.INSTANCE.minPenaltyChance = 0.0;
        PokemonBossPenaltyConfig.INSTANCE.maxPenaltyChance = 0.0;
        Pokemon pikachu = pokemon("pikachu", 5);
        // The starting values are below each penalty: level 5 against 10, 20 EVs against 30, 31
        // IVs against 40.
        pikachu.getEvs().set(Stats.ATTACK, 20);
        pikachu.getIvs().set(Stats.SPEED, 31);

        PokemonBattle gentle = game.battle(boss("gentle", "chansey", 50), pikachu);
        faint(gentle, pikachu);
        bossWins(gentle);
        // Gentle's punishment falls back on the configured chance of 0, so nothing changes and no
        // message is sent.
        assertEquals(5, pikachu.getLevel(), "the configured chance of 0 applies");
        assertNull(game.lastChatKey());

        PokemonBattle brute = game.battle(boss("brute", "machamp", 50), pikachu);
        faint(brute, pikachu);
        bossWins(brute);
        // Every penalty exceeds what it takes from, so each stops at its floor: level 5 − 10 ends
        // at 1, EVs 20 − 30 and IVs 31 − 40 end at 0.
        assertEquals(1, pikachu.getLevel());
        assertEquals(0, pikachu.getEvs().get(Stats.ATTACK));
        assertEquals(0, pikachu.getIvs().get(Stats.SPEED));
        assertEquals("boss.penalty.injured", game.lastChatKey());
    }
}
