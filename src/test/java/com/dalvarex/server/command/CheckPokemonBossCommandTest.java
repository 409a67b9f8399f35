/*
 * Runs /checkpokemonboss against a server and player built in the test and checks its timer line
 * and its list of bosses that may spawn. Spawn settings are fixed first, and the spawn system is
 * registered for server ticks. Boss definitions are loaded from a temporary data pack through the
 * registry's reload listener. The command runs twice: once with an empty pack before any tick, and
 * once with three bosses after 60 ticks.
 */
package com.dalvarex.server.command;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dalvarex.config.PokemonBossSpawnConfig;
import com.dalvarex.registry.BossConfig;
import com.dalvarex.registry.BossDefinitionRegistry;
import com.dalvarex.spawn.PokemonBossSpawnSystem;
import com.dalvarex.testing.InGame;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3264;
import net.minecraft.class_3300;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

@ExtendWith(InGame.class)
class CheckPokemonBossCommandTest {
    /**
     * Writes one boss at data/testpack/bosses/<id>.json. The display argument is a raw JSON
     * fragment placed after species_id, and is empty when the boss has no display name.
     */
    private static void boss(Path pack, String id, String display, String biome, int weight) throws Exception {
        Path file = pack.resolve("data/testpack/bosses/" + id + ".json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, "{\"unique_id\": \"" + id + "\", \"species_id\": \"cobblemon:pikachu\"" + display
                + ", \"spawn_rule\": {\"spawn_locations\": [\"land\"], \"spawn_times\": [\"all_day\"],"
                + " \"spawn_biomes\": [\"" + biome + "\"], \"spawn_weight\": " + weight + "}}");
    }

    /**
     * Returns only the messages the player received from this run, as plain strings.
     */
    private static List<String> run(class_2170 commands, class_3222 player) {
        int before = player.getReceivedMessages().size();
        commands.executeWithPrefix(player.method_5671(), "/checkpokemonboss");
        return player.getReceivedMessages().subList(before, player.getReceivedMessages().size()).stream()
                .map(class_2561::getString).toList();
    }

    @Test
    void checkPokemonBossCommand(@TempDir Path pack) throws Exception {
        BossConfig.initialize();
        PokemonBossSpawnConfig config = PokemonBossSpawnConfig.INSTANCE;
        config.enableBossSpawn = true;
        config.checkIntervalTicks = 1250;
        config.enableSpawnTimeRandom = false;
        config.spawnFrequency = 0;
        config.spawnChance = 0.0;
        PokemonBossSpawnSystem.register();
        MinecraftServer server = new MinecraftServer();
        class_3218 world = new class_3218();
        server.addWorld(world);
        class_2170 commands = server.method_3734();
        CheckPokemonBossCommand.register(commands.method_9235());
        class_3222 player = server.joinPlayer("Alex", world);

        ResourceManagerHelper helper = ResourceManagerHelper.get(class_3264.field_14190);
        helper.registerReloadListener(BossDefinitionRegistry.getInstance());
        // The pack is still empty here, so no boss is listed.
        helper.reloadAll(new class_3300(class_3264.field_14190, List.of(pack)));
        // No tick has run yet: the minutes come from a freshly rolled interval, 1250 ticks = 62 s -> 2.
        assertEquals(List.of("Next boss spawn check in 2 minute(s).", "No boss can spawn for you here right now."),
                run(commands, player));

        boss(pack, "sparky", ", \"display_name\": \"Sparky\"", "minecraft:plains", 7);
        boss(pack, "plain_pika", "", "minecraft:plains", 3);
        boss(pack, "dune", "", "minecraft:desert", 5);
        // A second reload picks up the three files just written.
        helper.reloadAll(new class_3300(class_3264.field_14190, List.of(pack)));
        for (int i = 0; i < 60; i++) {
            ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
        }
        List<String> lines = run(commands, player);
        // After 60 ticks, 1190 ticks are left, or 59.5 s, which shows as 1 minute. The first run's
        // 1250 ticks, or 62.5 s, showed as 2, so part minutes round up.
        assertEquals("Next boss spawn check in 1 minute(s).", lines.get(0));
        assertEquals("Bosses that can spawn for you:", lines.get(1));
        // The listed order is not fixed, so the two entries are sorted. A boss without
        // display_name is shown by its species id, and the desert boss is left out.
        assertEquals(List.of("- Sparky (spawn weight: 7)", "- cobblemon:pikachu (spawn weight: 3)"), lines.subList(2, 4).stream().sorted().toList());
        // The timer line, the header and exactly two bosses.
        assertEquals(4, lines.size());
    }
}
