package com.dalvarex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The host example started on the example data pack, as README starts it, with the session of a player typed into it. */
class HostExampleTest {
    /** Each line typed, then what its output must hold; a line given alone must print nothing. */
    private static final String[][] SESSION = {
            // Steve stands in the example world's village: his first send-out there starts the village's boss team battle, once.
            {"send", "[battle] Battle theme: dalvarex:music.boss_battle", "[world] + Pikachu (Pikachu Lv.30)", "[world] + Ember Titan (Charizard Lv."},
            {"flee", "[battle] Steve fled.", "[world] - Ember Titan"},
            {"send", "[world] + Pikachu (Pikachu Lv.30)"},
            {"turn", "[battle] Steve is in no battle."},
            {"exp 100000", "[party] Pikachu is given 100000 experience."},
            {"party", "[party] Pikachu Lv.31, experience 29791, IVs ", "[party] Squirtle Lv.30, experience 27000, IVs "},
            {"/spawnpokemonboss ember_titan 50", "[chat] Spawned boss Ember Titan (ember_titan) at level 50.", "[world] + Ember Titan (Charizard Lv.50) at 0.5, 64.0, 3.5"},
            {"/checkpokemonboss", "[chat] Bosses that can spawn for you:\n[chat] - Ember Titan (spawn weight: 1)"},
            {"/spawnpokemonbossat create camp minecraft:overworld 6 64 -6 40 60", "[chat] Created boss spawn point camp.", "[world] + Boss Spawn Point"},
            {"/spawnpokemonbossat addboss camp ember_titan 1", "[chat] Added boss Ember Titan (ember_titan) with weight 1."},
            {"/spawnpokemonbossat list", "[chat] ■ camp", "[chat] Boss pool: Ember Titan - weight 1 (100.0%)"},
            {"/spawnpokemonbossat trigger camp", "[chat] Spawn point camp triggered."},
            {"tick 20", "[chat] Boss Ember Titan (ember_titan, cobblemon:charizard) has appeared at spawn point camp in minecraft:overworld at 6, 64, -6!",
                    "[world] + Ember Titan (Charizard Lv.40) at 6.5, 64.0, -5.5"},
            {"/spawnpokemonbossteam Steve ember_team", "[chat] Boss team battle started.", "[world] + Ember Titan (Charizard Lv."},
            {"turn", "[battle] p2a Ember Titan: move "},
            {"flee", "[battle] Steve fled.", "[world] - Ember Titan"},
            {"battle", "[battle] Steve challenges Ember Titan.", "[battle] Battle theme: dalvarex:music.boss_battle"},
            {"turn", "[battle] p2a Ember Titan: move "},
            {"throw", "[world] The ball hits Ember Titan and bounces off.", "[action bar] This boss cannot be caught!"},
            {"win", "[battle] Steve won.", "[world] - Ember Titan (Charizard Lv.50)", "[inventory] +2 minecraft:diamond"},
            {"tick 59"},
            {"tick 1", "[world] + Ember Titan (Charizard Lv."},
    };

    @Test
    void theExampleRunsAPlayersSession(@TempDir Path run) throws Exception {
        // Boss spawning enabled with a check every 100 ticks that always spawns; player Pokémon capped at level 31.
        Path config = Files.createDirectories(run.resolve("config/dalvarex"));
        Files.writeString(config.resolve("boss-spawn.toml"),
                "enableBossSpawn = true\ncheckIntervalTicks = 100\nspawnChance = 1.0\nenableSpawnTimeRandom = false\nspawnFrequency = 0\n");
        Files.writeString(config.resolve("player-level-limit.toml"), "enableLevelLimit = true\nmaxPlayerPokemonLevel = 31\n");
        // Only the typed lines are sent, and the expected texts stay in SESSION.
        String output = play(run, Stream.of(SESSION).map(step -> step[0]).toArray(String[]::new));

        // What each line printed, after what the start printed.
        List<String> blocks = List.of(output.split("\n> "));
        // There is one block for the start and one per typed line: 22 lines give 23 blocks.
        // Splitting on "\n> " relies on the host printing that prompt before each line.
        assertEquals(SESSION.length + 1, blocks.size(), output);
        assertTrue(blocks.get(0).contains("INFO dalvarex - DalvaRex Mod Loaded Successfully!"), output);
        // The example data pack holds two boss team definitions.
        assertTrue(blocks.get(0).contains("Loaded 2 BossTeam definitions successfully, 0 failed."), output);
        for (int i = 0; i < SESSION.length; i++) {
            String printed = blocks.get(i + 1);
            // The host echoes each typed line after its prompt, so a block equal to the line alone
            // means the line printed nothing.
            if (SESSION[i].length == 1) {
                assertEquals(SESSION[i][0], printed.strip(), output);
            }
            // Expectations are substrings, so a prefix such as "Charizard Lv." accepts any level.
            for (int j = 1; j < SESSION[i].length; j++) {
                assertTrue(printed.contains(SESSION[i][j]), SESSION[i][j] + " in\n" + printed);
            }
        }

        // The run folder is the game folder: Showdown unpacked there and patched, the world's saved data read back on the next start.
        assertTrue(Files.readString(run.resolve("showdown/sim/battle.js")).contains("BOSS_SHIELD_BATTLE_PATCH_START"));
        // Patching leaves a copy of the unpatched file beside it.
        assertTrue(Files.exists(run.resolve("showdown/sim/battle.js.bossbak")));
        // A second process on the same run folder has to read the camp point back from the saved
        // world data.
        String again = play(run, "/spawnpokemonbossat list", "/spawnpokemonbossat trigger camp", "tick 20");
        assertTrue(again.contains("[chat] ■ camp") && again.contains("[world] + Ember Titan (Charizard Lv.40) at 6.5, 64.0, -5.5"), again);
    }

    /** Starts the host on the example data pack with the run folder as its working directory, types the lines, and returns what it printed. */
    private static String play(Path run, String... lines) throws Exception {
        // The child reuses this JVM and class path. The Showdown properties are passed on
        // explicitly because a child process does not inherit system properties.
        Process game = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"),
                "-Dshowdown.dist=" + System.getProperty("showdown.dist"), "-Dshowdown.data=" + System.getProperty("showdown.data"),
                "net.minecraft.server.Main", Path.of(System.getProperty("basedir"), "example").toString(), run.toString())
                .directory(run.toFile()).redirectErrorStream(true).start();
        // Standard input is closed after the last line, so the host reaches end of input. The test
        // then expects it to exit.
        try (OutputStream in = game.getOutputStream()) {
            for (String line : lines) {
                in.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            }
        }
        // Output is read to the end before waiting, so a full pipe cannot stall the host. Reading
        // blocks until the host closes its output.
        String output = new String(game.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The run is capped at 60 seconds, and everything printed is shown if it fails.
        assertTrue(game.waitFor(60, TimeUnit.SECONDS), output);
        return output;
    }
}
