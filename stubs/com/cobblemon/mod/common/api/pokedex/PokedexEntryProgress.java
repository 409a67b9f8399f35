// Stand-in for Cobblemon's PokedexEntryProgress: how far the player's Pokédex knows a species.
package com.cobblemon.mod.common.api.pokedex;

public enum PokedexEntryProgress {
    NONE, ENCOUNTERED, CAUGHT
}
