/*
 * Records which Pokémon ids were touched in each battle, keyed by battle id, and clears those ids
 * from all five boss runtime registries when the battle closes. markTouched must be called for an
 * id during the battle for onCloseBattle to remove its entries; ids never marked stay in the
 * registries. The concurrent map and concurrent key sets let marking and closing run from
 * different threads.
 */
package com.dalvarex.showdown.patch.hook;

import com.dalvarex.showdown.patch.runtime.BossAsymmetricRuntimeRegistry;
import com.dalvarex.showdown.patch.runtime.BossBattleStatsRuntimeRegistry;
import com.dalvarex.showdown.patch.runtime.BossMultiActionRuntimeRegistry;
import com.dalvarex.showdown.patch.runtime.BossPhaseRuntimeRegistry;
import com.dalvarex.showdown.patch.runtime.BossShieldRuntimeRegistry;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class BossBattleLifecycleHooks {

    private static final ConcurrentMap<UUID, Set<UUID>> BATTLE_POKEMON_IDS = new ConcurrentHashMap<>();

    private BossBattleLifecycleHooks() {
    }

    public static void markTouched(PokemonBattle battle, UUID pokemonId) {
        if (battle == null || battle.getBattleId() == null || pokemonId == null) {
            return;
        }
        // computeIfAbsent creates the per-battle set atomically, and marking the same id twice
        // leaves a single entry.
        BATTLE_POKEMON_IDS.computeIfAbsent(battle.getBattleId(), k -> ConcurrentHashMap.newKeySet()).add(pokemonId);
    }

    public static void onStartShowdown(PokemonBattle battle) {
        // No-op.
    }

    public static void onCloseBattle(PokemonBattle battle) {
        if (battle == null || battle.getBattleId() == null) {
            return;
        }

        // Removing the battle entry before cleanup means a repeated close for the same battle
        // finds nothing and returns.
        Set<UUID> touched = BATTLE_POKEMON_IDS.remove(battle.getBattleId());
        if (touched == null || touched.isEmpty()) {
            return;
        }

        // Each id is removed from every registry, whether or not that registry ever held an entry
        // for it.
        for (UUID pokemonId : touched) {
            BossAsymmetricRuntimeRegistry.remove(pokemonId);
            BossPhaseRuntimeRegistry.remove(pokemonId);
            BossBattleStatsRuntimeRegistry.remove(pokemonId);
            BossMultiActionRuntimeRegistry.remove(pokemonId);
            BossShieldRuntimeRegistry.remove(pokemonId);
        }
    }
}
