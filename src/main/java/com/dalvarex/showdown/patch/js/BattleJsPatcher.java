/*
 * Patches the simulator's sim/battle.js so that, after damage lands on a target that still has HP,
 * the battle calls a phase-shift method, which in turn calls the target's bossQueuePhaseRefresh
 * when that function exists. patch reads the file and removes any blocks between the marker
 * comments. It then re-adds hooks after two damage lines and adds the Battle.prototype method
 * through insertBeforeSourceMap. It writes only when the text differs from what was read, taking a
 * backup first.
 */
package com.dalvarex.showdown.patch.js;

import com.dalvarex.showdown.patch.core.ShowdownPatchModule;
import com.dalvarex.showdown.patch.core.ShowdownPatchUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class BattleJsPatcher implements ShowdownPatchModule {
    private static final String PATCH_START = "/* BOSS_PHASE_PATCH_START */";
    private static final String PATCH_END = "/* BOSS_PHASE_PATCH_END */";
    private static final String DAMAGE_HOOK_START = "/* BOSS_PHASE_DAMAGE_HOOK_START */";
    private static final String DAMAGE_HOOK_END = "/* BOSS_PHASE_DAMAGE_HOOK_END */";

    private static final String BATTLE_JS_PATCH =
        PATCH_START + "\n" +
            "Battle.prototype.bossTryApplyPhaseShift = function (pokemon) {\n" +
            "  if (!pokemon) return false;\n" +
            "  if (typeof pokemon.bossQueuePhaseRefresh !== \"function\") return false;\n" +
            "  return pokemon.bossQueuePhaseRefresh();\n" +
            "};\n" +
            PATCH_END + "\n";

    /**
     * Each hook string begins with its own anchor line, so the anchor survives patching. Stripping
     * marked hook blocks first keeps a second run from adding another hook beneath the same line.
     */
    private static final String SPREAD_DAMAGE_ANCHOR = "retVals[i] = targetDamage = target.damage(targetDamage, source, effect);";
    private static final String SPREAD_DAMAGE_HOOK =
        "retVals[i] = targetDamage = target.damage(targetDamage, source, effect);\n" +
            DAMAGE_HOOK_START + "\n" +
            "if (target && target.hp > 0 && typeof this.bossTryApplyPhaseShift === \"function\") {\n" +
            "  this.bossTryApplyPhaseShift(target);\n" +
            "}\n" +
            DAMAGE_HOOK_END + "\n";

    private static final String DIRECT_DAMAGE_ANCHOR = "damage = target.damage(damage, source, effect);";
    private static final String DIRECT_DAMAGE_HOOK =
        "damage = target.damage(damage, source, effect);\n" +
            DAMAGE_HOOK_START + "\n" +
            "if (target && target.hp > 0 && typeof this.bossTryApplyPhaseShift === \"function\") {\n" +
            "  this.bossTryApplyPhaseShift(target);\n" +
            "}\n" +
            DAMAGE_HOOK_END + "\n";

    @Override
    public void patch(Path showdownDir) throws IOException {
        Path battleJs = showdownDir.resolve("sim").resolve("battle.js");
        if (!Files.exists(battleJs)) {
            return;
        }

        String original = ShowdownPatchUtils.read(battleJs);
        String cleaned = stripMarkedPatchBlocks(original);
        cleaned = stripDamageHookBlocks(cleaned);

        String withSpreadHook = ShowdownPatchUtils.replaceOnce(cleaned, SPREAD_DAMAGE_ANCHOR, SPREAD_DAMAGE_HOOK);
        String withDirectHook = ShowdownPatchUtils.replaceOnce(withSpreadHook, DIRECT_DAMAGE_ANCHOR, DIRECT_DAMAGE_HOOK);

        // When neither anchor line was found, the prototype method is never added, so it only
        // appears in a file that also calls it.
        if (withDirectHook.equals(cleaned)) {
            return;
        }

        String patched = ShowdownPatchUtils.insertBeforeSourceMap(withDirectHook, BATTLE_JS_PATCH);
        // A file already patched the same way comes out identical to what was read, so it is
        // neither backed up nor rewritten.
        if (patched.equals(original)) {
            return;
        }

        ShowdownPatchUtils.backupOnce(battleJs);
        ShowdownPatchUtils.write(battleJs, patched);
    }

    private static String stripMarkedPatchBlocks(String content) {
        return ShowdownPatchUtils.stripBlock(content, PATCH_START, PATCH_END);
    }

    private static String stripDamageHookBlocks(String content) {
        return ShowdownPatchUtils.stripBlock(content, DAMAGE_HOOK_START, DAMAGE_HOOK_END);
    }
}
