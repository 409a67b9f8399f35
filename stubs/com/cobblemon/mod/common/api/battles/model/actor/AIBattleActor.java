// Stand-in for Cobblemon's AIBattleActor: an actor whose choices come from its BattleAI.
package com.cobblemon.mod.common.api.battles.model.actor;

import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.ShowdownActionRequest;
import com.cobblemon.mod.common.battles.ShowdownActionResponse;
import com.cobblemon.mod.common.battles.ShowdownMoveset;
import com.cobblemon.mod.common.api.battles.model.ai.BattleAI;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public abstract class AIBattleActor extends BattleActor {
    private final BattleAI battleAI;
    private List<ShowdownActionResponse> responses = List.of();

    protected AIBattleActor(UUID gameId, List<BattlePokemon> pokemonList, BattleAI battleAI) {
        super(gameId, pokemonList);
        this.battleAI = battleAI;
    }

    public BattleAI getBattleAI() {
        return battleAI;
    }

    /** The battle asks for this actor's turn: the AI chooses once for each active slot of the request. */
    public List<ShowdownActionResponse> onChoiceRequested(ShowdownActionRequest request) {
        setRequest(request);
        List<ShowdownActionResponse> chosen = new ArrayList<>();
        List<ActiveBattlePokemon> active = getActivePokemon();
        for (int i = 0; i < active.size(); i++) {
            ShowdownMoveset moveset = request.getActive() != null && i < request.getActive().size() ? request.getActive().get(i) : null;
            boolean forceSwitch = request.getForceSwitch() != null && i < request.getForceSwitch().size() && request.getForceSwitch().get(i);
            chosen.add(battleAI.choose(active.get(i), battle, getSide(), moveset, forceSwitch));
        }
        responses = chosen;
        return chosen;
    }

    public List<ShowdownActionResponse> getResponses() {
        return responses;
    }
}
