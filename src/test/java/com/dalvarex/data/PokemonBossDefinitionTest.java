/*
 * Parses boss definitions from small JSON bodies and checks both failures and defaults. parse()
 * wraps a body in braces and hands it to PokemonBossDefinition.fromJson. On bad input that call
 * throws IllegalArgumentException, and the message starts with the dotted path of the bad field,
 * array indices included. The first test feeds one invalid case per rule; the second feeds minimal
 * or loosely written input and checks what the parser fills in or normalises.
 */
package com.dalvarex.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.Map;

import net.minecraft.class_2960;

import org.junit.jupiter.api.Test;

class PokemonBossDefinitionTest {
    /**
     * The two fields every case needs; bodies append to it after a comma.
     */
    private static final String BASE = "\"unique_id\": \"b\", \"species_id\": \"cobblemon:eevee\"";

    private static PokemonBossDefinition parse(String body) {
        JsonObject json = JsonParser.parseString("{" + body + "}").getAsJsonObject();
        return PokemonBossDefinition.fromJson(json);
    }

    @Test
    void invalidFieldsAreRejectedWithTheirPath() {
        // Each body maps to the start of the message it must raise. The paths show nesting:
        // random_configs[1] is the second config and phase_skills[1] the second phase. The EV case
        // sums 252 + 252 + 7 = 511, one over the 510 limit, and a punish item whose only EV is hp
        // 0 counts as defining nothing.
        Map<String, String> cases = Map.ofEntries(
                Map.entry("\"species_id\": \"cobblemon:eevee\"", "unique_id: is required"),
                Map.entry("\"unique_id\": \" \", \"species_id\": \"cobblemon:eevee\"", "unique_id: must not be blank"),
                Map.entry("\"unique_id\": \"b\", \"species_id\": \"Not An Id\"", "species_id: invalid resource location: Not An Id"),
                Map.entry(BASE + ", \"glow\": \"bold\"", "glow: invalid glow color: bold"),
                Map.entry(BASE + ", \"spawn_rule\": {\"spawn_weight\": -1}", "spawn_rule.spawn_weight: must be >= 0"),
                Map.entry(BASE + ", \"spawn_rule\": {\"spawn_times\": [\"teatime\"]}", "spawn_rule.spawn_times[0]: invalid spawn time: teatime"),
                Map.entry(BASE + ", \"spawn_rule\": {\"spawn_biomes\": [\"#Bad Tag\"]}", "spawn_rule.spawn_biomes[0]: invalid biome tag"),
                Map.entry(BASE + ", \"reward_rule\": {\"reward_items\": [{\"count\": 2}]}", "reward_rule.reward_items[0]: must define item_id or command"),
                Map.entry(BASE + ", \"reward_rule\": {\"reward_pools\": [{\"entries\": []}]}", "reward_rule.reward_pools[0].entries: must not be empty"),
                Map.entry(BASE + ", \"punish_rule\": {\"punish_items\": [{\"evs\": {\"hp\": 0}}]}", "punish_rule.punish_items[0]: must define level, evs, ivs, or command"),
                Map.entry(BASE + ", \"random_configs\": [{}, {\"effort_values\": {\"hp\": 252, \"attack\": 252, \"speed\": 7}}]",
                        "random_configs[1].effort_values: total EVs must be <= 510, got 511"),
                Map.entry(BASE + ", \"random_configs\": [{\"effort_values\": {\"HP\": 4}}]", "random_configs[0].effort_values.HP: invalid EV stat key: HP"),
                Map.entry(BASE + ", \"random_configs\": [{\"moves\": [\"a\", \"b\", \"c\", \"d\", \"e\"]}]", "random_configs[0].moves: can contain at most 4 entries"),
                Map.entry(BASE + ", \"random_configs\": [{\"battle_mode\": \"7v1\"}]", "random_configs[0].battle_mode: unknown battle mode: 7v1"),
                Map.entry(BASE + ", \"random_configs\": [{\"custom_battle_stats\": {\"speed\": {\"value\": 0}}}]",
                        "random_configs[0].custom_battle_stats.speed.value: must be > 0"),
                Map.entry(BASE + ", \"random_configs\": [{\"phase_skills\": [{\"hp_percent\": 50, \"moves\": [\"a\"]}, {\"hp_percent\": 50, \"moves\": [\"b\"]}]}]",
                        "random_configs[0].phase_skills[1].hp_percent: duplicate hp_percent: 50"),
                Map.entry(BASE + ", \"random_configs\": [{\"scale\": 0}]", "random_configs[0].scale: must be > 0"));
        cases.forEach((body, message) -> {
            // Fails the case if the body parses; the body is the failure message, so it tells the
            // cases apart.
            IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> parse(body), body);
            // Only the start is compared, so a message may carry more detail after it.
            assertTrue(e.getMessage().startsWith(message), body + " -> " + e.getMessage());
        });
    }

    @Test
    void omittedFieldsTakeTheirDefaults() {
        // A blank display name becomes null and the glow colour is lowercased.
        PokemonBossDefinition minimal = parse(BASE + ", \"display_name\": \"  \", \"glow\": \"Light_Purple\", \"random_configs\": [{}]");
        assertNull(minimal.displayName());
        assertEquals("light_purple", minimal.glow());
        assertNull(minimal.spawnRule());
        assertNull(minimal.rewardRule());
        assertNull(minimal.punishRule());
        PokemonBossDefinition.RandomBossConfig config = minimal.randomConfigs().get(0);
        assertEquals("hardy", config.nature());
        assertEquals("", config.ability());
        assertEquals(PokemonBossDefinition.BattleMode.one_vs_one, config.battleMode());
        assertEquals(1, config.actionsPerTurn());
        assertFalse(config.hasCustomScale());
        assertNull(config.customBattleStats());

        // An empty spawn_rule still spawns with weight 1 (but nowhere); weight 0 with nothing else drops it.
        assertEquals(1, parse(BASE + ", \"spawn_rule\": {}").spawnRule().spawnWeight());
        assertNull(parse(BASE + ", \"spawn_rule\": {\"spawn_weight\": 0}").spawnRule());
        // Biome entries are trimmed; one starting with # becomes a tag without the #, and the rest
        // stay as biome ids.
        PokemonBossDefinition.SpawnRule rule = parse(BASE + ", \"spawn_rule\": {\"spawn_biomes\": [\" #minecraft:is_forest \", \"minecraft:plains\"],"
                + " \"spawn_times\": [\"ALL_DAY\"], \"spawn_locations\": [\"Land\"]}").spawnRule();
        assertEquals(List.of(class_2960.method_60655("minecraft", "is_forest")), rule.spawnBiomeTags());
        assertEquals(List.of("minecraft:plains"), rule.spawnBiomeIds());
        // ALL_DAY is read case-insensitively and covers midnight too.
        assertTrue(rule.canSpawnAtTime(PokemonBossDefinition.SpawnTime.midnight));
        // Location names are lowercased to the enum constant.
        assertEquals(List.of(PokemonBossDefinition.SpawnLocation.land), rule.spawnLocations());

        PokemonBossDefinition.PunishItem punish = parse(BASE + ", \"punish_rule\": {\"punish_items\": [{\"level\": 2, \"evs\": {\"hp\": 0, \"speed\": 8}}]}")
                .punishRule().punishItems().get(0);
        // A zero EV is dropped, so only speed 8 is kept; with level set, the item is still valid.
        assertEquals(Map.of(PokemonBossDefinition.EffortValueType.speed, 8), punish.evs());
        assertFalse(punish.useCustomChance());
        // Reward commands are trimmed, and a pool with no rolls given rolls once.
        PokemonBossDefinition.RewardPool pool = parse(BASE + ", \"reward_rule\": {\"reward_pools\": [{\"entries\": [{\"command\": \" say hi \"}]}]}")
                .rewardRule().rewardPools().get(0);
        assertEquals(1, pool.rolls());
        assertFalse(pool.useCustomChance());
        assertEquals("say hi", pool.entries().get(0).command());
    }
}
