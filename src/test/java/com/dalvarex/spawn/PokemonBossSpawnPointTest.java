/*
 * Drives the boss spawn point command and its tick-driven runtime on a test server with one world
 * and one operator player. Bosses come from a temporary data pack; start registers the command
 * tree and the runtime, and every test calls it first. Tests steer time by setting the world time
 * and firing twenty end-of-tick events per pass. They then read state through three views: chat
 * messages the player received, the text of class_1531 entities shown as the hologram, and the
 * stored spawn point named camp. The last test saves the world's state storage and checks that a
 * second server reads back equal points.
 */
package com.dalvarex.spawn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.dalvarex.registry.BossConfig;
import com.dalvarex.registry.BossDefinitionRegistry;
import com.dalvarex.server.command.PokemonBossSpawnPointCommand;
import com.dalvarex.spawn.data.PokemonBossSpawnPoint;
import com.dalvarex.spawn.data.PokemonBossSpawnPointData;
import com.dalvarex.testing.InGame;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1531;
import net.minecraft.class_2170;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_26;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3264;
import net.minecraft.class_3300;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

@ExtendWith(InGame.class)
class PokemonBossSpawnPointTest {
    private MinecraftServer server;
    private class_3218 world;
    private class_3222 player;
    private class_2170 commands;

    /** Loads two bosses from a data pack, starts a server with one world and an operator, and registers the command and runtime as the mod does. */
    private void start(Path pack) throws Exception {
        // The pack uses the data/<namespace>/bosses layout; only the unique ids ember_boss and
        // leaf_boss are used by the commands below.
        Path bosses = Files.createDirectories(pack.resolve("data/testpack/bosses"));
        Files.writeString(bosses.resolve("ember.json"),
                "{\"unique_id\": \"ember_boss\", \"species_id\": \"cobblemon:charmander\", \"display_name\": \"Ember\"}");
        Files.writeString(bosses.resolve("leaf.json"),
                "{\"unique_id\": \"leaf_boss\", \"species_id\": \"cobblemon:bulbasaur\", \"display_name\": \"Leaf\"}");
        ResourceManagerHelper helper = ResourceManagerHelper.get(class_3264.field_14190);
        helper.registerReloadListener(BossDefinitionRegistry.getInstance());
        // Reload runs only after the registry's listener is registered, so the two definitions are
        // in BossDefinitionRegistry before any command names them.
        helper.reloadAll(new class_3300(class_3264.field_14190, List.of(pack)));
        BossConfig.initialize();

        server = new MinecraftServer();
        world = new class_3218();
        server.addWorld(world);
        commands = server.method_3734();
        PokemonBossSpawnPointCommand.register(commands.method_9235());
        BossSpawnRuntimeRegistrar.register();
        // Permission level 2 is what lets the player use the command; the error test lowers it to
        // 1 and the command is then unknown.
        player = server.joinPlayer("Steve", world);
        server.setPermissionLevel(player, 2);
    }

    /** Runs the command as the player; returns its result and the first message it sent (or null). */
    private String run(int expected, String command) {
        // The message count is taken before the command runs, so only messages that this command
        // sent are considered.
        int before = player.getReceivedMessages().size();
        // The tests expect 1 where a subcommand succeeds and 0 where it answers with an error; the
        // command text is the assertion message, so a failure names the command.
        assertEquals(expected, commands.executeWithPrefix(player.method_5671(), command), command);
        List<class_2561> messages = player.getReceivedMessages();
        return messages.size() > before ? messages.get(before).getString() : null;
    }

    /**
     * Returns every message received from index from onward as plain strings. Callers take the
     * index just before a command or pass, so the result holds only what that step sent.
     */
    private List<String> said(int from) {
        return player.getReceivedMessages().subList(from, player.getReceivedMessages().size()).stream()
                .map(class_2561::getString).toList();
    }

    /** One ticker pass: the ticker works on every 20th server tick. */
    private void pass(long gameTime) {
        // The time is set before the loop, so all twenty events see the same game time; with work
        // on every 20th tick, twenty calls cover one full ticker cycle.
        world.setTime(gameTime);
        for (int i = 0; i < 20; i++) {
            ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
        }
    }

    /**
     * Keeps entities of the given type for which method_5805 holds, so entities that no longer
     * satisfy it drop out of spawn and hologram checks.
     */
    private <T extends class_1297> List<T> living(Class<T> type) {
        List<T> found = new ArrayList<>();
        for (class_1297 entity : world.method_27909()) {
            if (type.isInstance(entity) && entity.method_5805()) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    private List<String> hologram() {
        // Sorting by method_23318, largest first, gives the top-to-bottom line order that the
        // assertions compare against.
        return living(class_1531.class).stream()
                .sorted((a, b) -> Double.compare(b.method_23318(), a.method_23318()))
                .map(stand -> stand.method_5797().getString()).toList();
    }

    private PokemonBossSpawnPoint point() {
        // Returns null once camp has been removed, which the first test asserts.
        return PokemonBossSpawnPointData.get(server).get("camp");
    }

    /**
     * Creates camp at 10, 64, -5 in the overworld with level 40 and a 30 second respawn time, as
     * the hologram and info output show, and puts Ember in the pool with weight 3.
     */
    private void createCampWithEmber() {
        run(1, "/spawnpokemonbossat create camp minecraft:overworld 10 64 -5 40 30");
        run(1, "/spawnpokemonbossat addboss camp ember_boss 3");
    }

    @Test
    void spawnPointCommandsAnswerEachSubcommand(@TempDir Path pack) throws Exception {
        start(pack);
        assertEquals("Created boss spawn point camp.", run(1, "/spawnpokemonbossat create camp minecraft:overworld 10 64 -5 40 30"));
        // A fresh point with an empty pool shows a four-line default hologram: a title, the
        // countdown, level and position, and a note that the pool is empty.
        assertEquals(List.of("Boss Spawn Point", "Next boss in 00:00", "Level 40 at 10, 64, -5", "No bosses in the pool"), hologram());

        // The id is given in upper case and the reply names ember_boss, so pool ids are matched
        // without regard to case.
        assertEquals("Added boss Ember (ember_boss) with weight 3.", run(1, "/spawnpokemonbossat addboss camp EMBER_BOSS 3"));
        assertEquals("Added boss Leaf (leaf_boss) with weight 1.", run(1, "/spawnpokemonbossat addboss camp leaf_boss 1"));
        assertEquals("Weight of boss Leaf (leaf_boss) set to 2.", run(1, "/spawnpokemonbossat setweight camp leaf_boss 2"));
        // Ember weight 3 plus Leaf weight 2 makes 5, so Leaf gets 2 / 5 = 40.0%; its pool line is
        // the fifth hologram line, after Ember's.
        assertEquals("Leaf - weight 2 (40.0%)", hologram().get(4));
        assertEquals("Removed boss Leaf (leaf_boss) from the pool.", run(1, "/spawnpokemonbossat removeboss camp LEAF_BOSS"));

        // The template has three '|' segments, but the blank middle one yields no line, so the
        // reply and the hologram both count 2 lines.
        assertEquals("Hologram text of spawn point camp set (2 lines).",
                run(1, "/spawnpokemonbossat settext camp {id} lvl {level}| |{boss_pool}"));
        // {id} and {level} become camp and 40, and {boss_pool} renders Ember in the compact form
        // name[weight,percent].
        assertEquals(List.of("camp lvl 40", "Ember[3,100.0%]"), hologram());
        assertEquals("Hologram text of spawn point camp reset to the default.", run(1, "/spawnpokemonbossat cleartext camp"));
        // Clearing the custom text brings back the four default lines, now with Ember's pool line
        // in place of the empty-pool note.
        assertEquals(4, hologram().size());

        assertEquals("Announcement of spawn point camp: disabled.", run(1, "/spawnpokemonbossat announcement enable camp false"));
        assertEquals("Announcement template of spawn point camp updated.", run(1, "/spawnpokemonbossat announcement text camp {boss} is at {x}"));
        assertEquals("{boss} is at {x}", point().announcementTemplate());
        // The color given as AQUA is echoed in lower case.
        assertEquals("Announcement color of spawn point camp set to aqua.", run(1, "/spawnpokemonbossat announcement color camp AQUA"));
        assertEquals("Announcement template of spawn point camp reset to the default.", run(1, "/spawnpokemonbossat announcement clear camp"));

        int from = player.getReceivedMessages().size();
        run(1, "/spawnpokemonbossat list");
        // containsAll is used instead of equality because the listing also sends other lines; the
        // received lines are the failure message.
        assertTrue(said(from).containsAll(List.of("Boss spawn points (1):", "■ camp", "Boss pool: Ember - weight 3 (100.0%)")), said(from).toString());
        from = player.getReceivedMessages().size();
        run(1, "/spawnpokemonbossat info camp");
        assertTrue(said(from).containsAll(List.of("Boss spawn point camp", "Dimension: minecraft:overworld", "Position: 10, 64, -5",
                "Respawn time: 30 seconds", "Announcement: disabled", "Announcement color: aqua", "Ember - weight 3 (100.0%)")), said(from).toString());

        assertEquals("Spawn point camp triggered.", run(1, "/spawnpokemonbossat trigger camp"));
        assertEquals("Removed spawn point camp.", run(1, "/spawnpokemonbossat remove camp"));
        // Removing the point also removes its hologram entities, so none are left.
        assertEquals(List.of(), hologram());
        assertNull(point());
    }

    @Test
    void spawnPointCommandsAnswerEachError(@TempDir Path pack) throws Exception {
        start(pack);
        // With no points stored, list fails with 0 and says so.
        assertEquals("There are no boss spawn points.", run(0, "/spawnpokemonbossat list"));
        // Only the overworld was added to the server, so any other dimension id is rejected.
        assertTrue(run(0, "/spawnpokemonbossat create camp minecraft:the_end 0 64 0 40 30").startsWith("Unknown dimension 'minecraft:the_end'"));
        createCampWithEmber();

        assertEquals("A spawn point with id camp already exists.", run(0, "/spawnpokemonbossat create camp minecraft:overworld 0 64 0 5 5"));
        // Every subcommand that names a point checks that the point exists first and answers with
        // the same message.
        for (String command : List.of("addboss nope ember_boss 1", "removeboss nope ember_boss", "setweight nope ember_boss 1",
                "remove nope", "info nope", "trigger nope", "settext nope a", "cleartext nope", "announcement enable nope true",
                "announcement text nope a", "announcement color nope red", "announcement clear nope")) {
            assertEquals("No spawn point with id nope.", run(0, "/spawnpokemonbossat " + command));
        }
        assertEquals("No boss with unique id nobody.", run(0, "/spawnpokemonbossat addboss camp nobody 1"));
        // Ember_Boss matches the existing ember_boss without regard to case, so adding it again is
        // rejected even with another weight.
        assertEquals("Boss ember_boss is already in this spawn point's pool.", run(0, "/spawnpokemonbossat addboss camp Ember_Boss 9"));
        assertEquals("Boss leaf_boss is not in this spawn point's pool.", run(0, "/spawnpokemonbossat removeboss camp leaf_boss"));
        assertEquals("Boss leaf_boss is not in this spawn point's pool.", run(0, "/spawnpokemonbossat setweight camp leaf_boss 4"));
        assertEquals("Invalid announcement color: bold", run(0, "/spawnpokemonbossat announcement color camp bold"));
        // The text after the point id is only spaces, so it counts as blank.
        assertEquals("The announcement template must not be blank.", run(0, "/spawnpokemonbossat announcement text camp    "));

        server.setPermissionLevel(player, 1);
        // At level 1 the player cannot use the command, and the dispatcher reports it as unknown.
        assertTrue(run(0, "/spawnpokemonbossat list").startsWith("Unknown command"));
    }

    @Test
    void theTickerSpawnsTheBossAtItsRespawnTickWithHologramAndAnnouncement(@TempDir Path pack) throws Exception {
        start(pack);
        createCampWithEmber();
        // Fixes the first spawn at tick 600 so the passes before it can be checked.
        PokemonBossSpawnPointData.get(server).setNextRespawnTick("camp", 600L);

        pass(560);
        assertEquals(List.of(), living(PokemonEntity.class));
        // 600 - 560 = 40 ticks left, shown as 00:02 at 20 ticks per second.
        assertEquals("Next boss in 00:02", hologram().get(1));
        pass(599);
        assertEquals(List.of(), living(PokemonEntity.class));

        int from = player.getReceivedMessages().size();
        pass(600);
        List<PokemonEntity> bosses = living(PokemonEntity.class);
        assertEquals(1, bosses.size());
        PokemonEntity boss = bosses.get(0);
        assertEquals(40, boss.getPokemon().getLevel());
        // The boss stands at the center of block 10, 64, -5, which is 10.5 and -4.5 on the two
        // horizontal axes.
        assertEquals(new class_243(10.5, 64, -4.5), boss.method_19538());
        assertEquals(boss.method_5667(), point().activeBossUuid());
        assertEquals("Active: Ember (weight 3)", hologram().get(1));
        // With no custom template, the default announcement names the boss, its unique id, its
        // species, the point, the dimension and the block position.
        assertEquals(List.of("Boss Ember (ember_boss, cobblemon:charmander) has appeared at spawn point camp in minecraft:overworld at 10, 64, -5!"),
                said(from));

        // While the boss lives no second one is spawned; a custom template is filled in as plain text.
        run(1, "/spawnpokemonbossat announcement text camp {boss} waits at {position}");
        // Camp's only boss is still present, so this pass spawns nothing, even though tick 2000 is
        // long past the old respawn tick.
        pass(2000);
        assertEquals(1, living(PokemonEntity.class).size());
        // The boss is taken out with method_31472 rather than killed, so the next pass, not a
        // death handler, must notice that it is gone.
        boss.method_31472();
        from = player.getReceivedMessages().size();
        pass(2020);
        assertEquals(List.of(), living(PokemonEntity.class));
        assertEquals(List.of(), said(from));
        // The pass that notices the boss is gone schedules the respawn: 2020 + 30 s * 20 = 2620,
        // and this pass sends no announcement.
        assertEquals(2020 + 30 * 20, point().nextRespawnTick());
        pass(2620);
        assertNotEquals(boss, living(PokemonEntity.class).get(0));
        // The custom template fills {boss} with the display name and {position} with the block
        // coordinates.
        assertEquals(List.of("Ember waits at 10, 64, -5"), said(from));
    }

    @Test
    void aFixedBossDeathMarksItsPointDefeatedAndSchedulesTheRespawn(@TempDir Path pack) throws Exception {
        start(pack);
        createCampWithEmber();
        // camp has no respawn tick set here, so the first pass spawns its boss.
        pass(100);
        PokemonEntity boss = living(PokemonEntity.class).get(0);

        world.setTime(150);
        // The boss dies through method_6078 with a class_1282 source; the point reacts at once,
        // without waiting for a pass.
        boss.method_6078(new class_1282("player"));
        assertFalse(point().hasActiveBoss());
        // The respawn is counted from the death time: 150 + 30 s * 20 = 750.
        assertEquals(150 + 30 * 20, point().nextRespawnTick());
        pass(700);
        assertEquals(List.of(), living(PokemonEntity.class));
        // 750 - 700 = 50 ticks, which is 2.5 seconds and is shown as 00:02, so the countdown drops
        // the fraction.
        assertEquals("Next boss in 00:02", hologram().get(1));
        pass(750);
        assertEquals(1, living(PokemonEntity.class).size());
    }

    @Test
    void triggerSpawnsTheBossOnTheNextPass(@TempDir Path pack) throws Exception {
        start(pack);
        createCampWithEmber();
        // A respawn tick far in the future keeps the pass at tick 20 from spawning.
        PokemonBossSpawnPointData.get(server).setNextRespawnTick("camp", 100_000L);
        pass(20);
        assertEquals(List.of(), living(PokemonEntity.class));

        run(1, "/spawnpokemonbossat trigger camp");
        // trigger sets the next respawn tick to 0, so the next pass is due and spawns the boss.
        assertEquals(0L, point().nextRespawnTick());
        pass(40);
        assertEquals(1, living(PokemonEntity.class).size());
    }

    @Test
    void spawnPointsSurviveASaveAndLoad(@TempDir Path pack) throws Exception {
        start(pack);
        createCampWithEmber();
        // Point settings are changed here and a second point, far, is created, so the save must
        // carry text, color, the enabled flag and more than one point.
        run(1, "/spawnpokemonbossat settext camp {id}|{time}");
        run(1, "/spawnpokemonbossat announcement color camp red");
        run(1, "/spawnpokemonbossat announcement enable camp false");
        run(1, "/spawnpokemonbossat create far minecraft:overworld -300 10 77 5 600");
        pass(20);
        // The points are copied before saving, so the comparison uses the state as it was,
        // including camp's active boss from the previous pass.
        List<PokemonBossSpawnPoint> before = List.copyOf(PokemonBossSpawnPointData.get(server).getAll());
        // Only camp has a boss in its pool, so the first entry returned is expected to be camp
        // with the boss that pass spawned.
        assertTrue(before.get(0).hasActiveBoss());

        // After method_125 on the world's class_26, a new class_26 is built from its savedFiles()
        // and given to a fresh world and server, so the points can only come from what was saved.
        class_26 storage = world.method_17983();
        storage.method_125();
        MinecraftServer restarted = new MinecraftServer();
        class_3218 reloaded = new class_3218();
        reloaded.setPersistentStateManager(new class_26(storage.savedFiles()));
        restarted.addWorld(reloaded);
        assertEquals(before, List.copyOf(PokemonBossSpawnPointData.get(restarted).getAll()));
    }
}
