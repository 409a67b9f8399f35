// Stand-in for Cobblemon's ShowdownActionResponse: a choice sent back to Showdown as its choice string.
package com.cobblemon.mod.common.battles;

public abstract class ShowdownActionResponse {
    public abstract boolean isValid(ActiveBattlePokemon activeBattlePokemon, ShowdownMoveset showdownMoveSet, boolean forceSwitch);

    public abstract String toShowdownString(ActiveBattlePokemon activeBattlePokemon, ShowdownMoveset showdownMoveSet);
}
