// Stand-in for Cobblemon's BattleCaptureAction: a ball thrown in a battle at one of its Pokémon, while the capture is under way.
package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.entity.pokeball.EmptyPokeBallEntity;

public class BattleCaptureAction {
    private final PokemonBattle battle;
    private final BattlePokemon targetPokemon;
    private final EmptyPokeBallEntity pokeBallEntity;

    public BattleCaptureAction(PokemonBattle battle, BattlePokemon targetPokemon, EmptyPokeBallEntity pokeBallEntity) {
        this.battle = battle;
        this.targetPokemon = targetPokemon;
        this.pokeBallEntity = pokeBallEntity;
    }

    public PokemonBattle getBattle() {
        return battle;
    }

    public BattlePokemon getTargetPokemon() {
        return targetPokemon;
    }

    public EmptyPokeBallEntity getPokeBallEntity() {
        return pokeBallEntity;
    }
}
