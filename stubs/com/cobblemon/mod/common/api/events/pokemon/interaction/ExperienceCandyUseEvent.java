// Stand-in for Cobblemon's ExperienceCandyUseEvent: Pre (cancellable) before an experience candy is used on a Pokémon.
package com.cobblemon.mod.common.api.events.pokemon.interaction;

import com.cobblemon.mod.common.api.events.Cancelable;
import com.cobblemon.mod.common.pokemon.Pokemon;

public final class ExperienceCandyUseEvent {
    private ExperienceCandyUseEvent() {
    }

    public static class Pre extends Cancelable {
        private final Pokemon pokemon;

        public Pre(Pokemon pokemon) {
            this.pokemon = pokemon;
        }

        public Pokemon getPokemon() {
            return pokemon;
        }
    }
}
