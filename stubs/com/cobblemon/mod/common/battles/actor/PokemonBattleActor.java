// Stand-in for Cobblemon's PokemonBattleActor: a single wild Pokémon fighting under its BattleAI.
package com.cobblemon.mod.common.battles.actor;

import com.cobblemon.mod.common.api.battles.model.actor.AIBattleActor;
import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.api.battles.model.ai.BattleAI;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

import java.util.List;
import java.util.UUID;

public class PokemonBattleActor extends AIBattleActor {
    private final BattlePokemon pokemon;

    /**
     * The fleeDistance argument is ignored and not stored in this stub, unlike Cobblemon's
     * PokemonBattleActor, which keeps it as a property.
     */
    public PokemonBattleActor(UUID uuid, BattlePokemon pokemon, float fleeDistance, BattleAI battleAI) {
        super(uuid, List.of(pokemon), battleAI);
        this.pokemon = pokemon;
    }

    public BattlePokemon getPokemon() {
        return pokemon;
    }

    @Override
    public ActorType getType() {
        return ActorType.WILD;
    }
}
