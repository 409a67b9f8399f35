/*
 * Runs the Showdown patcher against a copy of the simulator's dist folder and checks the patched
 * JavaScript with node. The copy is made and patched once before all tests and shared by them; the
 * original dist is only read, as the source for the backups. One test checks each module's start
 * marker, byte-exact .bossbak backups, that a second patch changes nothing, and that a random
 * battle still finishes; others check that files without anchors stay untouched, the string
 * helpers' strip and insert rules, decoding of the packed boss extra data, and the shield's break
 * and recovery messages in a seeded battle. node runs each script with node -e and returns its
 * combined output, failing the test on a timeout or a non-zero exit.
 */
package com.dalvarex.showdown.patch;

import com.dalvarex.showdown.patch.core.ShowdownJsPatcher;
import com.dalvarex.showdown.patch.core.ShowdownPatchUtils;
import com.dalvarex.showdown.patch.encoding.BossPackedExtraEncoder;
import com.dalvarex.showdown.patch.runtime.BossAsymmetricRuntimeRegistry;
import com.dalvarex.showdown.patch.runtime.BossMultiActionRuntimeRegistry;
import com.dalvarex.showdown.patch.runtime.BossShieldRuntimeRegistry;
import com.dalvarex.registry.BossConfig;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.*;

class ShowdownPatchTest {
    /**
     * The dist path comes from the showdown.dist system property; Path.of throws if it is not set.
     */
    static final Path DIST = Path.of(System.getProperty("showdown.dist"));
    /**
     * One start marker per patched module, each looked for in the sim folder.
     */
    static final Map<String, String> MARKERS = Map.of(
            "battle.js", "/* BOSS_SHIELD_BATTLE_PATCH_START */",
            "pokemon.js", "/* BOSS_PHASE_PATCH_START */",
            "side.js", "/* BOSS_ASYMMETRIC_SIDE_PATCH_START */",
            "teams.js", "/* BOSS_PHASE_TEAMS_HOOK_START */",
            "dex-formats.js", "/* BOSS_ASYMMETRIC_FORMAT_PATCH_START */");
    static Path patched;

    /** A copy of the package's dist/ beside its node_modules, so node still finds the simulator's dependencies. */
    @BeforeAll
    static void patchCopy() throws IOException {
        // Three levels up from dist, so with dist at /p/node_modules/pokemon-showdown/dist the
        // copy lands at /p/patched-<uuid>/dist, where node's module lookup still reaches
        // /p/node_modules; the random name keeps runs from clashing.
        patched = DIST.getParent().getParent().getParent().resolve("patched-" + UUID.randomUUID()).resolve("dist");
        copyTree(DIST, patched);
        ShowdownJsPatcher.patchAll(patched);
    }

    @Test
    void patchAllMarksEveryModuleKeepsBackupsIsIdempotentAndStillRunsABattle() throws Exception {
        Map<String, byte[]> first = new TreeMap<>();
        for (Map.Entry<String, String> entry : MARKERS.entrySet()) {
            Path file = patched.resolve("sim").resolve(entry.getKey());
            assertTrue(Files.readString(file).contains(entry.getValue()), entry.getKey());
            // The backup must hold the unpatched bytes of the original module.
            assertArrayEquals(Files.readAllBytes(DIST.resolve("sim").resolve(entry.getKey())),
                    Files.readAllBytes(file.resolveSibling(entry.getKey() + ".bossbak")), entry.getKey());
            first.put(entry.getKey(), Files.readAllBytes(file));
        }
        // A second patch over already patched files must leave every module byte for byte as the
        // first pass left it.
        ShowdownJsPatcher.patchAll(patched);
        for (Map.Entry<String, byte[]> entry : first.entrySet()) {
            assertArrayEquals(entry.getValue(), Files.readAllBytes(patched.resolve("sim").resolve(entry.getKey())), entry.getKey());
        }

        // Two random AIs play generated random-battle teams in a custom game, and every chunk of
        // the omniscient stream is printed.
        String battle = node("""
                const dist = process.argv[1];
                const {BattleStream, getPlayerStreams, Teams} = require(dist + '/sim');
                const {RandomPlayerAI} = require(dist + '/sim/tools/random-player-ai');
                const streams = getPlayerStreams(new BattleStream());
                const team = () => Teams.pack(Teams.generate('gen9randombattle'));
                new RandomPlayerAI(streams.p1).start();
                new RandomPlayerAI(streams.p2).start();
                (async () => { for await (const chunk of streams.omniscient) console.log(chunk); })();
                streams.omniscient.write('>start {"formatid":"gen9customgame"}\\n>player p1 ' + JSON.stringify({name: 'A', team: team()})
                    + '\\n>player p2 ' + JSON.stringify({name: 'B', team: team()}));
                """, patched.toString());
        // A |win| line shows the patched simulator played the battle to its end.
        assertTrue(battle.lines().anyMatch(line -> line.startsWith("|win|")), battle);
    }

    @Test
    void aFileWithoutItsAnchorsIsLeftUntouched() throws IOException {
        // A sim folder holding only a teams.js and a battle.js with none of the patcher's anchors.
        Path sim = Files.createDirectories(Files.createTempDirectory("showdown-noanchor").resolve("sim"));
        String plain = "'use strict';\nmodule.exports = {};\n";
        Files.writeString(sim.resolve("teams.js"), plain);
        Files.writeString(sim.resolve("battle.js"), plain);
        // patchAll is given the folder above sim, as with the dist copy.
        ShowdownJsPatcher.patchAll(sim.getParent());
        assertEquals(plain, Files.readString(sim.resolve("teams.js")));
        // No backup is written for a file left unpatched.
        assertFalse(Files.exists(sim.resolve("teams.js.bossbak")));
        // the damage hooks' anchors are missing, so the phase block that serves them is not added
        assertFalse(Files.readString(sim.resolve("battle.js")).contains("/* BOSS_PHASE_PATCH_START */"));
    }

    @Test
    void stripReplaceAndInsertRules() {
        String block = "/*S*/\ncode();\n/*E*/";
        String inserted = ShowdownPatchUtils.insertBeforeSourceMap("a();\n//# sourceMappingURL=x.map", block);
        // The block goes before the source map comment, with a blank line on each side.
        assertEquals("a();\n\n" + block + "\n\n//# sourceMappingURL=x.map", inserted);
        // stripping and inserting again gives the same text, with the source map comment on its own line
        String again = ShowdownPatchUtils.insertBeforeSourceMap(ShowdownPatchUtils.stripBlock(inserted, "/*S*/", "/*E*/"), block);
        assertEquals(inserted, again);
        // Without a source map comment the block is appended at the end, followed by one newline.
        assertEquals("a();\n\n" + block + "\n", ShowdownPatchUtils.insertBeforeSourceMap("a();\n\n", block));
        // a hook after an anchor line comes out without joining the following line onto the anchor
        assertEquals("x;\n  y;", ShowdownPatchUtils.stripBlock("x;\n/*S*/\nhook();\n/*E*/\n\n  y;", "/*S*/", "/*E*/"));
        // Two blocks in a row are both removed, and the following line keeps its indentation.
        assertEquals("x;\n  y;", ShowdownPatchUtils.stripBlock("x;\n/*S*/1/*E*/\n/*S*/2/*E*/\n  y;", "/*S*/", "/*E*/"));
        // a start marker without an end leaves the text in place
        assertEquals("x /*S*/ y", ShowdownPatchUtils.stripBlock("x /*S*/ y", "/*S*/", "/*E*/"));
        // Only the first occurrence is replaced; with no match the text is returned unchanged.
        assertEquals("a-X-b-b", ShowdownPatchUtils.replaceOnce("a-b-b-b", "b", "X"));
        assertEquals("abc", ShowdownPatchUtils.replaceOnce("abc", "z", "y"));
    }

    @Test
    void packedExtraDataIsDecodedByThePatchedTeamsJs() throws Exception {
        BossConfig.initialize();
        UUID boss = UUID.randomUUID();
        // Shield, multi-action and asymmetric data are all registered for the same UUID, so the
        // encoded extra carries all three.
        BossShieldRuntimeRegistry.register(boss, 3, 1, 2);
        BossMultiActionRuntimeRegistry.register(boss, 2);
        BossAsymmetricRuntimeRegistry.register(boss, 1, 3);
        String extra = BossPackedExtraEncoder.encode(boss);
        // A UUID with nothing registered encodes to null.
        assertNull(BossPackedExtraEncoder.encode(UUID.randomUUID()));
        // The encoded extra must avoid commas, pipes and closing brackets, as those delimit fields
        // in the packed team text.
        assertFalse(extra.contains(",") || extra.contains("|") || extra.contains("]"), extra);

        // The extra is appended as one more comma-separated field after the tera type Electric.
        String packed = "Boss|pikachu||static|thunderbolt|Timid|||||50|255,,,,,Electric," + extra;
        String out = node("""
                const {Teams} = require(process.argv[1] + '/sim');
                const set = Teams.unpack(process.argv[2])[0];
                console.log(JSON.stringify({tera: set.teraType, extra: set.bossExtraData}));
                """, patched.toString(), packed);
        JsonObject result = JsonParser.parseString(out.strip()).getAsJsonObject();
        // Tera type still decodes to Electric, so the added field does not shift the ones before
        // it.
        assertEquals("Electric", result.get("tera").getAsString());
        JsonObject data = result.getAsJsonObject("extra");
        assertEquals(3, data.getAsJsonObject("shield").get("maxLayers").getAsInt());
        assertEquals(2, data.getAsJsonObject("multiAction").get("actionsPerTurn").getAsInt());
        assertEquals("[1,3]", data.getAsJsonObject("asymmetric").get("sideSlots").toString());
    }

    @Test
    void superEffectiveHitsBreakTheBossShieldAndItRecoversOnLaterTurns() throws Exception {
        BossConfig.initialize();
        UUID boss = UUID.randomUUID();
        // The blissey boss gets three shield layers, as the expected messages below show.
        BossShieldRuntimeRegistry.register(boss, 3, 1, 2);
        String bossSet = "Boss|blissey||naturalcure|splash|Bold|||||100|,,,,,Normal," + BossPackedExtraEncoder.encode(boss);
        // A level 5 machop, so Mach Punch is super effective but deals almost no damage.
        String attacker = "A|machop||guts|machpunch,splash|Adamant|||||5|";

        // Mach Punch (super effective, 1 damage) on turns 1 and 2, then Splash while the shield recovers
        String out = node("""
                const {BattleStream} = require(process.argv[1] + '/sim');
                const stream = new BattleStream();
                (async () => { for await (const chunk of stream) console.log(chunk); })();
                let input = '>start {"formatid":"gen9customgame","seed":[1,2,3,4]}'
                    + '\\n>player p1 ' + JSON.stringify({name: 'A', team: process.argv[2]})
                    + '\\n>player p2 ' + JSON.stringify({name: 'B', team: process.argv[3]}) + '\\n>p1 team 1\\n>p2 team 1';
                for (let turn = 1; turn <= 8; turn++) input += '\\n>p1 move ' + (turn <= 2 ? 1 : 2) + '\\n>p2 move 1';
                stream.write(input);
                """, patched.toString(), attacker, bossSet);
        // Reaching turn 9 shows all eight scripted turns were played.
        assertTrue(out.contains("|turn|9"), out);
        // 3 layers: the first hit takes 2, the second the last one (1 over adds a weakened turn to the 2),
        // then 3 weakened turns pass and 1 layer comes back per turn until the shield is full
        assertEquals(List.of(
                "|-bossshieldhalve|p2a: Boss|1",
                "|-bossshieldweaken|p2a: Boss|3",
                "|-bossshieldbreak|p2a: Boss",
                "|-bossshieldrecover|p2a: Boss|1|1|3",
                "|-bossshieldrecover|p2a: Boss|1|2|3",
                "|-bossshieldrecover|p2a: Boss|1|3|3"),
                out.lines().filter(line -> line.startsWith("|-bossshield")).toList(), out);
    }

    static String node(String script, String... args) throws Exception {
        List<String> command = new java.util.ArrayList<>(List.of("node", "-e", script));
        command.addAll(List.of(args));
        // Standard error is merged into the output, so failure messages from node appear in the
        // assertion text.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // The output is read to its end before waiting, so the child never blocks on a full pipe
        // while the test waits for it.
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // A script still running after 120 seconds fails the test; a non-zero exit fails it with
        // the script's output as the message.
        assertTrue(process.waitFor(120, TimeUnit.SECONDS));
        assertEquals(0, process.exitValue(), out);
        return out;
    }

    static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> paths = Files.walk(from)) {
            // Files.walk visits each directory before its contents, so target folders exist before
            // their files are copied.
            for (Path path : (Iterable<Path>) paths::iterator) {
                // The relative path is resolved as a string, which also works when the two paths
                // belong to different file systems.
                Path target = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) Files.createDirectories(target);
                else Files.copy(path, target);
            }
        }
    }
}
