/*
 * Applies a fixed sequence of patch modules to the files under one directory, passing each module
 * the same root path. patchAll runs the modules in the order of MODULES. An exception from one
 * module is printed and swallowed, so the remaining modules still run. A null directory makes the
 * whole call a no-op.
 */
package com.dalvarex.showdown.patch.core;

import com.dalvarex.showdown.patch.js.AsymmetricDexFormatsJsPatcher;
import com.dalvarex.showdown.patch.js.AsymmetricPokemonJsPatcher;
import com.dalvarex.showdown.patch.js.AsymmetricSideJsPatcher;
import com.dalvarex.showdown.patch.js.BattleJsPatcher;
import com.dalvarex.showdown.patch.js.BossAsymmetricLayoutBattleJsPatcher;
import com.dalvarex.showdown.patch.js.BossMultiActionBattleJsPatcher;
import com.dalvarex.showdown.patch.js.BossShieldBattleJsPatcher;
import com.dalvarex.showdown.patch.js.PokemonJsPatcher;
import com.dalvarex.showdown.patch.js.TeamsJsPatcher;

import java.nio.file.Path;
import java.util.List;

public final class ShowdownJsPatcher {

    /**
     * The order of this list is the order in which patchAll runs the modules.
     */
    private static final List<ShowdownPatchModule> MODULES = List.of(
            new PokemonJsPatcher(),
            new BattleJsPatcher(),
            new TeamsJsPatcher(),
            new AsymmetricDexFormatsJsPatcher(),
            new AsymmetricPokemonJsPatcher(),
            new BossAsymmetricLayoutBattleJsPatcher(),
            new BossMultiActionBattleJsPatcher(),
            new AsymmetricSideJsPatcher(),
            new BossShieldBattleJsPatcher()
    );

    private ShowdownJsPatcher() {
    }

    public static void patchAll(Path showdownDir) {
        if (showdownDir == null) {
            return;
        }

        for (ShowdownPatchModule module : MODULES) {
            // Catching per module keeps one failing patch from stopping the rest; the failure
            // reaches only the stack-trace output and is not rethrown, so callers cannot tell that
            // a module failed.
            try {
                module.patch(showdownDir);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
