/*
 * Holds one CustomBattleStats object per pokemonId in a static concurrent map. Registering null
 * stats deletes the entry instead of storing null. Every method ignores a null pokemonId, and get
 * returns null for it.
 */
package com.dalvarex.showdown.patch.runtime;

import com.dalvarex.data.PokemonBossDefinition;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class BossBattleStatsRuntimeRegistry {
    private static final ConcurrentMap<UUID, PokemonBossDefinition.CustomBattleStats> DATA = new ConcurrentHashMap<>();

    private BossBattleStatsRuntimeRegistry() {
    }

    public static void register(UUID pokemonId, PokemonBossDefinition.CustomBattleStats stats) {
        if (pokemonId == null) {
            return;
        }
        if (stats == null) {
            DATA.remove(pokemonId);
            return;
        }
        // The object is stored as passed, replacing any earlier entry for the pokemonId.
        DATA.put(pokemonId, stats);
    }

    public static PokemonBossDefinition.CustomBattleStats get(UUID pokemonId) {
        return pokemonId == null ? null : DATA.get(pokemonId);
    }

    public static void remove(UUID pokemonId) {
        if (pokemonId != null) {
            DATA.remove(pokemonId);
        }
    }

    public static void clear() {
        DATA.clear();
    }
}
