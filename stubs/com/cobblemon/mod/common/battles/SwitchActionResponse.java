// Stand-in for Cobblemon's SwitchActionResponse: the "switch N" choice bringing in a benched team member.
package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

import java.util.List;
import java.util.UUID;

public class SwitchActionResponse extends ShowdownActionResponse {
    private final UUID newPokemonId;

    public SwitchActionResponse(UUID newPokemonId) {
        this.newPokemonId = newPokemonId;
    }

    @Override
    public boolean isValid(ActiveBattlePokemon activeBattlePokemon, ShowdownMoveset showdownMoveSet, boolean forceSwitch) {
        BattlePokemon pokemon = activeBattlePokemon.getActor().getPokemonList().stream()
                .filter(it -> it.getUuid().equals(newPokemonId)).findFirst().orElse(null);
        return pokemon != null && pokemon.getHealth() > 0
                && activeBattlePokemon.getActor().getActivePokemon().stream().noneMatch(it -> it.getBattlePokemon() == pokemon);
    }

    @Override
    public String toShowdownString(ActiveBattlePokemon activeBattlePokemon, ShowdownMoveset showdownMoveSet) {
        List<BattlePokemon> team = activeBattlePokemon.getActor().getPokemonList();
        for (int i = 0; i < team.size(); i++) {
            if (team.get(i).getUuid().equals(newPokemonId)) {
                return "switch " + (i + 1);
            }
        }
        throw new IllegalStateException("Pokémon " + newPokemonId + " is not in the actor's team");
    }
}
