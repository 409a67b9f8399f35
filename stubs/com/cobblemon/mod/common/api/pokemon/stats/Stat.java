// Stand-in for Cobblemon's Stat: a Pokémon stat, named as Showdown names it.
package com.cobblemon.mod.common.api.pokemon.stats;

public interface Stat {
    String getShowdownId();
}
