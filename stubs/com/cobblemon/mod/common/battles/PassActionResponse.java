// Stand-in for Cobblemon's PassActionResponse: the "pass" choice.
package com.cobblemon.mod.common.battles;

public final class PassActionResponse extends ShowdownActionResponse {
    public static final PassActionResponse INSTANCE = new PassActionResponse();

    private PassActionResponse() {
    }

    @Override
    public boolean isValid(ActiveBattlePokemon activeBattlePokemon, ShowdownMoveset showdownMoveSet, boolean forceSwitch) {
        return true;
    }

    @Override
    public String toShowdownString(ActiveBattlePokemon activeBattlePokemon, ShowdownMoveset showdownMoveSet) {
        return "pass";
    }
}
