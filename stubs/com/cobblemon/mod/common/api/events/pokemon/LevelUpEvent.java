// Stand-in for Cobblemon's LevelUpEvent: fired when a Pokémon levels up.
package com.cobblemon.mod.common.api.events.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;

public class LevelUpEvent {
    private final Pokemon pokemon;

    public LevelUpEvent(Pokemon pokemon) {
        this.pokemon = pokemon;
    }

    public Pokemon getPokemon() {
        return pokemon;
    }
}
