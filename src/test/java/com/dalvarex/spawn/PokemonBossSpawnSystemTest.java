/*
 * Checks the random boss spawn system that runs on server end-of-tick events: which loaded
 * definitions a player qualifies for, when a boss is spawned near that player, how it is marked to
 * glow, and that a spawn event listener can veto it. start writes the given boss JSON files into a
 * data pack, loads them, and sets spawning so that each 100-tick check spawns. It then lays an 81
 * by 81 stone floor around the player and registers the system last. Availability is probed
 * directly through getAvailableBossesForPlayer while the biome, the structures, the player's
 * position and the time of day change.
 */
package com.dalvarex.spawn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.dalvarex.api.event.PokemonBossSpawnEvent;
import com.dalvarex.config.PokemonBossSpawnConfig;
import com.dalvarex.data.PokemonBossDefinition;
import com.dalvarex.registry.BossConfig;
import com.dalvarex.registry.BossDefinitionRegistry;
import com.dalvarex.testing.InGame;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.minecraft.class_1297;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_124;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_1959;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_268;
import net.minecraft.class_2960;
import net.minecraft.class_3195;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3264;
import net.minecraft.class_3300;
import net.minecraft.class_3449;
import net.minecraft.class_5455;
import net.minecraft.class_6862;
import net.minecraft.class_6880;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

@ExtendWith(InGame.class)
class PokemonBossSpawnSystemTest {
    private MinecraftServer server;
    private class_3218 world;
    private class_3222 player;

    /**
     * Builds one boss definition with a red glow and the land spawn location; rule is inserted as
     * raw JSON members of spawn_rule, so it must be valid comma-separated members without braces.
     */
    private static String boss(String id, String species, String rule) {
        return "{\"unique_id\": \"" + id + "\", \"species_id\": \"cobblemon:" + species + "\", \"glow\": \"red\", "
                + "\"spawn_rule\": {\"spawn_locations\": [\"land\"], " + rule + "}}";
    }

    /** Loads the bosses as the mod does, enables spawning with one check per 100 ticks, and joins a player on stone ground. */
    private void start(Path pack, String... bosses) throws Exception {
        // File names use the argument index (boss0.json, boss1.json and so on), so any number of
        // bosses can be given without name clashes.
        for (int i = 0; i < bosses.length; i++) {
            Path file = pack.resolve("data/testpack/bosses/boss" + i + ".json");
            Files.createDirectories(file.getParent());
            Files.writeString(file, bosses[i]);
        }
        ResourceManagerHelper helper = ResourceManagerHelper.get(class_3264.field_14190);
        helper.registerReloadListener(BossDefinitionRegistry.getInstance());
        helper.reloadAll(new class_3300(class_3264.field_14190, List.of(pack)));
        server = new MinecraftServer();
        // As the mod does when the server starts.
        BossConfig.initializeJsonConfig(server);
        PokemonBossSpawnConfig config = PokemonBossSpawnConfig.INSTANCE;
        // With spawning on, a fixed interval of 100 ticks, spawn time randomness off, frequency 0
        // and chance 1.0, the first test sees exactly one new boss per 100 ticks.
        config.enableBossSpawn = true;
        config.checkIntervalTicks = 100;
        config.enableSpawnTimeRandom = false;
        config.spawnFrequency = 0;
        config.spawnChance = 1.0;

        world = new class_3218(class_1937.OVERWORLD, 0, 128, new class_5455(), 5L);
        // Stone fills x and z from -40 to 40 at heights 62 and 63, so the top surface is 63 and a
        // boss on it stands at y 64.
        world.fill(new class_2338(-40, 62, -40), new class_2338(40, 63, 40), class_2246.STONE);
        server.addWorld(world);
        player = server.joinPlayer("Steve", world);
        player.method_5814(0.5, 64, 0.5);
        // Registration comes after the world and player exist, so the first tick event already
        // finds a player to spawn around.
        PokemonBossSpawnSystem.register();
    }

    private void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
        }
    }

    /**
     * Collects every PokemonEntity for which method_31481 is false; a vetoed spawn shows as not
     * found.
     */
    private List<PokemonEntity> bosses() {
        List<PokemonEntity> found = new ArrayList<>();
        for (class_1297 entity : world.method_27909()) {
            if (entity instanceof PokemonEntity pokemon && !pokemon.method_31481()) {
                found.add(pokemon);
            }
        }
        return found;
    }

    @Test
    void serverTicksSpawnAGlowingBossThatThePlayersPlaceAllows(@TempDir Path pack) throws Exception {
        start(pack,
                boss("plains_boss", "charmander", "\"spawn_times\": [\"all_day\"], \"spawn_biomes\": [\"minecraft:plains\"], \"spawn_weight\": 1"),
                boss("desert_boss", "sandshrew", "\"spawn_times\": [\"all_day\"], \"spawn_biomes\": [\"minecraft:desert\"]"),
                boss("weightless", "eevee", "\"spawn_times\": [\"all_day\"], \"spawn_biomes\": [\"minecraft:plains\"], \"spawn_weight\": 0"));

        // 99 ticks stay below the 100-tick interval, so nothing may spawn yet.
        tick(99);
        assertEquals(List.of(), bosses());
        // The 100th tick runs the first check. Only plains_boss qualifies here: desert_boss needs
        // another biome, and weightless is left out by its spawn_weight of 0.
        tick(1);
        List<PokemonEntity> spawned = bosses();
        assertEquals(1, spawned.size());
        PokemonEntity boss = spawned.get(0);
        // The definition's unique id is stored in the Pokémon's persistent data under
        // boss_unique_id.
        assertEquals("plains_boss", boss.getPokemon().getPersistentData().method_10558("boss_unique_id"));
        class_2338 pos = boss.method_24515();
        assertEquals(64, pos.method_10264());
        // The spawn stays on the stone floor, within 40 blocks of the origin on both horizontal
        // axes.
        assertTrue(Math.abs(pos.method_10263()) <= 40 && Math.abs(pos.method_10260()) <= 40, pos.toString());
        assertTrue(boss.method_5807());

        // The glow is the first status effect, with a duration of Integer.MAX_VALUE.
        class_1293 glow = boss.getStatusEffects().get(0);
        assertSame(class_1294.field_5912, glow.getEffectType());
        assertEquals(Integer.MAX_VALUE, glow.getDuration());
        // The glow color comes from a scoreboard team named after the definition's glow value,
        // here red, giving boss_glow_red.
        class_268 team = world.method_14170().getTeamOf(boss.method_5820());
        assertEquals("boss_glow_red", team.getName());
        assertEquals(class_124.field_1061, team.getColor());

        // The first boss stays, and it does not block the next check from spawning a second one.
        tick(100);
        assertEquals(2, bosses().size());
    }

    @Test
    void aSpawnEventListenerReturningFalseStopsTheSpawn(@TempDir Path pack) throws Exception {
        start(pack, boss("plains_boss", "charmander", "\"spawn_times\": [\"all_day\"], \"spawn_biomes\": [\"minecraft:plains\"]"));
        List<PokemonBossSpawnEvent> seen = new ArrayList<>();
        // A listener that returns false vetoes the spawn; seen keeps each event so its contents
        // can be checked.
        PokemonBossSpawnEvent.EVENT.register(event -> {
            seen.add(event);
            return false;
        });

        tick(100);
        assertEquals(List.of(), bosses());
        assertEquals(1, seen.size());
        PokemonBossSpawnEvent event = seen.get(0);
        assertSame(player, event.getPlayer());
        assertEquals("plains_boss", event.getBossDefinition().uniqueId());
        // The event carries the entity already placed at the spawn position.
        assertEquals(event.getSpawnPosition(), event.getBossEntity().method_24515());
        // The vetoed entity was created before the listener ran and has method_31481 set
        // afterwards, which is why bosses() stays empty.
        assertTrue(event.getBossEntity().method_31481());
    }

    @Test
    void aBossIsAvailableOnlyInItsBiomeTagStructureAndTimeOfDay(@TempDir Path pack) throws Exception {
        start(pack,
                boss("forest_boss", "bulbasaur", "\"spawn_times\": [\"all_day\"], \"spawn_biomes\": [\"#minecraft:is_forest\"]"),
                boss("village_boss", "pikachu", "\"spawn_times\": [\"all_day\"], \"spawn_structures\": [\"minecraft:village_plains\"]"),
                boss("night_boss", "gastly", "\"spawn_times\": [\"night\"], \"spawn_biomes\": [\"minecraft:plains\"]"));
        // At the start none qualifies: the player's biome has no is_forest tag, the player is in
        // no structure, and the time is not night.
        assertEquals(Set.of(), available());

        // The biome at the player is kept so it can be put back later for night_boss, which
        // requires minecraft:plains.
        class_6880<class_1959> plains = world.method_23753(player.method_24515());
        // A forest biome tagged minecraft:is_forest replaces the world's biome, so the biome tag
        // rule now matches.
        world.setBiome(world.addBiome(class_2960.method_60654("forest"),
                Set.of(class_6862.method_40092(class_7924.field_41236, class_2960.method_60654("is_forest")))));
        assertEquals(Set.of("forest_boss"), available());

        class_3195 village = world.method_30349().method_30530(class_7924.field_41246)
                .register(class_2960.method_60654("village_plains"), new class_3195());
        // The village occupies 32 to 60 on both horizontal axes, so the player at 0.5, 0.5 is
        // outside it and village_boss stays unavailable.
        world.addStructureStart(new class_3449(village, new class_1923(2, 2), new class_2338(32, 0, 32), new class_2338(60, 100, 60)));
        assertEquals(Set.of("forest_boss"), available());
        // At 40, 40 the player is inside the village bounds while the biome is still tagged as
        // forest, so both bosses qualify.
        player.method_5814(40, 64, 40);
        assertEquals(Set.of("forest_boss", "village_boss"), available());

        // Putting plains back at column 40, 40 drops forest_boss, and 24000 * 3 + 18500 is a time
        // that night_boss accepts as night.
        world.setBiome(40, 40, plains);
        world.setTimeOfDay(24000 * 3 + 18500);
        assertEquals(Set.of("village_boss", "night_boss"), available());
    }

    /**
     * Reduces the available definitions to their unique ids in a set, so the assertions ignore
     * order and duplicates.
     */
    private Set<String> available() {
        Set<String> ids = new HashSet<>();
        for (PokemonBossDefinition boss : PokemonBossSpawnSystem.getAvailableBossesForPlayer(player)) {
            ids.add(boss.uniqueId());
        }
        return ids;
    }
}
