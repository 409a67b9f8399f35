// Stand-in for Cobblemon's PokemonSentEvent: Post is fired after a Pokémon is sent out.
package com.cobblemon.mod.common.api.events.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;

public final class PokemonSentEvent {
    private PokemonSentEvent() {
    }

    public static class Post {
        private final Pokemon pokemon;

        public Post(Pokemon pokemon) {
            this.pokemon = pokemon;
        }

        public Pokemon getPokemon() {
            return pokemon;
        }
    }
}
