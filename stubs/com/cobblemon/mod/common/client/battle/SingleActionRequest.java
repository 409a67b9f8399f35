// Stand-in for Cobblemon's SingleActionRequest: the choice the client owes for one active slot this turn, and the answer chosen.
package com.cobblemon.mod.common.client.battle;

import com.cobblemon.mod.common.battles.ShowdownActionResponse;
import com.cobblemon.mod.common.battles.ShowdownMoveset;

public class SingleActionRequest {
    private final ActiveClientBattlePokemon activePokemon;
    private final ShowdownMoveset moveSet;
    private ShowdownActionResponse response;

    public SingleActionRequest(ActiveClientBattlePokemon activePokemon, ShowdownMoveset moveSet) {
        this.activePokemon = activePokemon;
        this.moveSet = moveSet;
    }

    public ActiveClientBattlePokemon getActivePokemon() {
        return activePokemon;
    }

    public ShowdownMoveset getMoveSet() {
        return moveSet;
    }

    /** The chosen answer, null until one is selected. */
    public ShowdownActionResponse getResponse() {
        return response;
    }

    public void setResponse(ShowdownActionResponse response) {
        this.response = response;
    }
}
