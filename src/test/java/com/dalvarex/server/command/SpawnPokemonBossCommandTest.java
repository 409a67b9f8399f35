/*
 * Loads boss definitions from a temporary data pack and drives /spawnpokemonboss through a server
 * built in the test. reload() registers BossDefinitionRegistry as a reload listener and reloads
 * the pack, which replaces every loaded definition. The command then looks up a definition by
 * unique id and builds the Pokémon from its first random config in front of the player. The tests
 * check which files load, what the spawned entity and Pokémon carry, and the suggestions. They
 * also check each refusal: unknown id, bad ability or move, missing or too high level, non-player
 * source and too low permission.
 */
package com.dalvarex.server.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.dalvarex.registry.BossConfig;
import com.dalvarex.registry.BossDefinitionRegistry;
import com.dalvarex.testing.InGame;
import com.mojang.brigadier.suggestion.Suggestion;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.minecraft.class_1297;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3264;
import net.minecraft.class_3300;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

@ExtendWith(InGame.class)
class SpawnPokemonBossCommandTest {
    /**
     * One random config, so the spawned boss uses index 0; only the special attack and speed EVs
     * are set.
     */
    private static final String EMBER = """
            {"unique_id": "ember_boss", "species_id": "cobblemon:charmander", "display_name": "Ember",
             "random_configs": [{"nature": "Modest", "ability": "solarpower", "moves": ["flamethrower", "dragonpulse"],
                                 "effort_values": {"special_attack": 252, "speed": 252}, "shiny": true, "scale": 3.0}]}""";

    private static void write(Path pack, String path, String json) throws Exception {
        Path file = pack.resolve("data").resolve(path);
        Files.createDirectories(file.getParent());
        Files.writeString(file, json);
    }

    /** Registers the registry as the mod does and runs the reload over the pack, as the game does on start. */
    private static void reload(Path pack) {
        ResourceManagerHelper helper = ResourceManagerHelper.get(class_3264.field_14190);
        helper.registerReloadListener(BossDefinitionRegistry.getInstance());
        helper.reloadAll(new class_3300(class_3264.field_14190, List.of(pack)));
    }

    @Test
    void bossDefinitionsLoadFromADataPack(@TempDir Path pack) throws Exception {
        // A nested path keeps its folders in the id, testpack:fire/ember, while uniqueId comes
        // from the file's content.
        write(pack, "testpack/bosses/fire/ember.json", EMBER);
        write(pack, "testpack/bosses/no_species.json", "{\"unique_id\": \"lost\"}");
        write(pack, "testpack/bosses/broken.json", "{\"unique_id\": \"broken\", ");
        write(pack, "testpack/bosses/bad_glow.json", "{\"unique_id\": \"glow\", \"species_id\": \"cobblemon:eevee\", \"glow\": \"banana\"}");
        write(pack, "testpack/bosses/notes.txt", "not a boss");
        reload(pack);

        // Only ember loads. The file without species_id, the broken JSON, the bad glow colour and
        // the .txt file are skipped without stopping the reload.
        assertEquals(1, BossDefinitionRegistry.getAllPokemonBosses().size());
        assertEquals("ember_boss", BossDefinitionRegistry.getPokemonBossDefinition(class_2960.method_60655("testpack", "fire/ember")).uniqueId());
        assertNotNull(BossDefinitionRegistry.getPokemonBossByUniqueId("ember_boss"));

        // Reloading drops definitions whose file is gone, so ember's unique id no longer resolves.
        Files.delete(pack.resolve("data/testpack/bosses/fire/ember.json"));
        write(pack, "testpack/bosses/leaf.json", "{\"unique_id\": \"leaf_boss\", \"species_id\": \"cobblemon:bulbasaur\"}");
        reload(pack);
        assertNull(BossDefinitionRegistry.getPokemonBossByUniqueId("ember_boss"));
        assertNotNull(BossDefinitionRegistry.getPokemonBossDefinition(class_2960.method_60655("testpack", "leaf")));
    }

    @Test
    void spawnPokemonBossCommand(@TempDir Path pack) throws Exception {
        write(pack, "testpack/bosses/ember.json", EMBER);
        write(pack, "testpack/bosses/bad_ability.json",
                "{\"unique_id\": \"bad_ability\", \"species_id\": \"cobblemon:eevee\", \"random_configs\": [{\"ability\": \"notanability\"}]}");
        write(pack, "testpack/bosses/bad_move.json",
                "{\"unique_id\": \"bad_move\", \"species_id\": \"cobblemon:eevee\", \"random_configs\": [{\"moves\": [\"tackle\", \"notamove\"]}]}");
        reload(pack);
        // BossConfig.isBossImmuneEnabled, checked below, reads this config.
        BossConfig.initialize();

        MinecraftServer server = new MinecraftServer();
        class_3218 world = new class_3218();
        server.addWorld(world);
        class_2170 commands = server.method_3734();
        SpawnPokemonBossCommand.register(commands.method_9235());
        class_3222 player = server.joinPlayer("Steve", world);
        // Permission level 2 lets the player run the command; dropped to 0 at the end, the command
        // becomes unknown.
        server.setPermissionLevel(player, 2);
        player.method_5814(10, 64, 20);
        player.method_36456(-90f);
        class_2168 source = player.method_5671();

        List<String> suggested = commands.method_9235().getCompletionSuggestions("spawnpokemonboss ", source).join()
                .getList().stream().map(Suggestion::getText).toList();
        // Suggestions are the loaded unique ids in sorted order, including the two that fail to
        // build.
        assertEquals(List.of("bad_ability", "bad_move", "ember_boss"), suggested);

        // Success returns 1, and each refusal below returns 0.
        assertEquals(1, commands.executeWithPrefix(source, "/spawnpokemonboss ember_boss 50"));
        assertEquals("Spawned boss Ember (ember_boss) at level 50.", lastMessage(player));
        PokemonEntity entity = null;
        // The cast assumes every entity in the world is a PokemonEntity; only the boss exists at
        // this point.
        for (class_1297 e : world.method_27909()) {
            entity = (PokemonEntity) e;
        }
        assertNotNull(entity);
        // Three blocks ahead of a player looking toward +x (yaw -90), facing the same way.
        assertEquals(new class_243(13, 64, 20), round(entity.method_19538()));
        assertEquals(-90f, entity.method_36454());
        assertEquals("Ember", entity.method_5797().getString());
        assertTrue(entity.method_5807());
        // Expected to follow the config's immunity setting, not a fixed value.
        assertEquals(BossConfig.isBossImmuneEnabled(), entity.method_5655());
        Pokemon boss = entity.getPokemon();
        assertEquals(50, boss.getLevel());
        // Modest from the JSON is matched case-insensitively and stored under the cobblemon
        // namespace.
        assertEquals("cobblemon:modest", boss.getNature().getName().toString());
        assertEquals("solarpower", boss.getAbility().getName());
        assertEquals(List.of("flamethrower", "dragonpulse"), boss.getMoveSet().getMoves().stream().map(Move::getName).toList());
        assertEquals(252, boss.getEvs().getOrDefault(Stats.SPECIAL_ATTACK));
        // The speed IV is 31 even though the config sets no IVs.
        assertEquals(31, boss.getIvs().getOrDefault(Stats.SPEED));
        assertTrue(boss.getShiny());
        assertEquals(3.0f, boss.getScaleModifier());
        // The boss's persistent data records which definition and which random config it was built
        // from.
        assertEquals("ember_boss", boss.getPersistentData().method_10558("boss_unique_id"));
        assertEquals(0, boss.getPersistentData().method_10550("boss_config_index"));

        // Without a level argument the boss spawns at level 1.
        assertEquals(1, commands.executeWithPrefix(source, "/spawnpokemonboss ember_boss"));
        assertEquals("Spawned boss Ember (ember_boss) at level 1.", lastMessage(player));

        assertEquals(0, commands.executeWithPrefix(source, "/spawnpokemonboss nobody"));
        assertEquals("No boss with unique id nobody.", lastMessage(player));
        assertEquals(0, commands.executeWithPrefix(source, "/spawnpokemonboss bad_ability"));
        // Building fails on the bad ability; the message names the species and the path of the
        // field.
        assertEquals("Could not create boss cobblemon:eevee: field random_configs[0].ability: ability not found: notanability",
                lastMessage(player));
        assertEquals(0, commands.executeWithPrefix(source, "/spawnpokemonboss bad_move"));
        // The second move is the bad one, so the path ends in moves[1].
        assertEquals("Could not create boss cobblemon:eevee: field random_configs[0].moves[1]: move not found: notamove",
                lastMessage(player));
        assertEquals(0, commands.executeWithPrefix(source, "/spawnpokemonboss"));
        assertTrue(lastMessage(player).startsWith("Unknown or incomplete command"), lastMessage(player));
        // The command parser caps the level argument at 900.
        assertEquals(0, commands.executeWithPrefix(source, "/spawnpokemonboss ember_boss 901"));
        assertTrue(lastMessage(player).startsWith("Integer must not be more than 900, found 901"), lastMessage(player));

        // The server's own source is refused, and the reply goes to the console output.
        assertEquals(0, commands.executeWithPrefix(server.method_3739(), "/spawnpokemonboss ember_boss"));
        List<class_2561> console = server.getConsoleOutput();
        assertEquals("Only a player can use this command.", console.get(console.size() - 1).getString());

        server.setPermissionLevel(player, 0);
        assertEquals(0, commands.executeWithPrefix(player.method_5671(), "/spawnpokemonboss ember_boss"));
        assertTrue(lastMessage(player).startsWith("Unknown command"), lastMessage(player));
        // Only the two successful spawns left entities; every refused call spawned nothing.
        assertEquals(2, count(world));
    }

    private static String lastMessage(class_3222 player) {
        List<class_2561> messages = player.getReceivedMessages();
        return messages.get(messages.size() - 1).getString();
    }

    /**
     * Rounds each axis so the spawn position can be compared exactly.
     */
    private static class_243 round(class_243 v) {
        return new class_243(Math.round(v.field_1352), Math.round(v.field_1351), Math.round(v.field_1350));
    }

    /**
     * Counts by iterating, since the world exposes its entities only as an iterable.
     */
    private static int count(class_3218 world) {
        int n = 0;
        for (class_1297 ignored : world.method_27909()) {
            n++;
        }
        return n;
    }
}
