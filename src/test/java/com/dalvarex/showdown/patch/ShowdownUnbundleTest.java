/*
 * Runs the Showdown unbundler inside the in-game test extension, then reads the extracted
 * simulator files under the relative showdown/sim directory. It checks that battle.js carries the
 * boss shield patch marker and that teams.js contains the seven-part split of the misc field.
 */
package com.dalvarex.showdown.patch;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.battles.runner.graal.GraalShowdownUnbundler;
import com.dalvarex.testing.InGame;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(InGame.class)
class ShowdownUnbundleTest {
    @Test
    void unbundlingEndsWithThePatchedSimulatorFiles() throws Exception {
        new GraalShowdownUnbundler().attemptUnbundle();
        Path sim = Path.of("showdown", "sim");
        assertTrue(Files.readString(sim.resolve("battle.js")).contains("BOSS_SHIELD_BATTLE_PATCH_START"));
        assertTrue(Files.readString(sim.resolve("teams.js")).contains("split(\",\", 7)"));
    }
}
