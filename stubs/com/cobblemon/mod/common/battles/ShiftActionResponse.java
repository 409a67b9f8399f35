// Stand-in for Cobblemon's ShiftActionResponse: the "shift" choice (move to the centre slot in triples).
package com.cobblemon.mod.common.battles;

public class ShiftActionResponse extends ShowdownActionResponse {
    @Override
    public boolean isValid(ActiveBattlePokemon activeBattlePokemon, ShowdownMoveset showdownMoveSet, boolean forceSwitch) {
        return !forceSwitch;
    }

    @Override
    public String toShowdownString(ActiveBattlePokemon activeBattlePokemon, ShowdownMoveset showdownMoveSet) {
        return "shift";
    }
}
