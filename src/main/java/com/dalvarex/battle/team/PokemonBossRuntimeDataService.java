/*
 * Keeps four UUID-keyed boss runtime registries (phase, battle stats, multi-action, shield) in
 * step for a boss Pokémon. Callers register a boss from its random config, mark bosses as touched
 * for a battle through the lifecycle hooks, and clear all four registries at once by Pokémon or by
 * entity list.
 */
package com.dalvarex.battle.team;

import com.dalvarex.data.PokemonBossDefinition;
import com.dalvarex.showdown.patch.hook.BossBattleLifecycleHooks;
import com.dalvarex.showdown.patch.runtime.BossBattleStatsRuntimeRegistry;
import com.dalvarex.showdown.patch.runtime.BossMultiActionRuntimeRegistry;
import com.dalvarex.showdown.patch.runtime.BossPhaseRuntimeRegistry;
import com.dalvarex.showdown.patch.runtime.BossShieldRuntimeRegistry;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class PokemonBossRuntimeDataService {

    /**
     * Created on first getInstance call; the instance holds no state of its own and only forwards
     * to static registries.
     */
    private static PokemonBossRuntimeDataService INSTANCE;

    private PokemonBossRuntimeDataService() {
    }

    public static PokemonBossRuntimeDataService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PokemonBossRuntimeDataService();
        }
        return INSTANCE;
    }

    public void registerPokemonBossRuntimeData(Pokemon pokemon, PokemonBossDefinition.RandomBossConfig randomConfig) {
        // Clearing first means a re-registration never keeps entries from an older config, for
        // example a shield that the new config no longer has.
        clearPokemonBossRuntimeData(pokemon);
        if (pokemon == null || randomConfig == null) {
            return;
        }

        // The move list is copied so the phase registry does not share the config's list; a
        // missing list becomes an empty one.
        List<String> baseMoves = randomConfig.moves() != null
                ? new ArrayList<>(randomConfig.moves())
                : Collections.emptyList();
        // Phase data is registered only when phase skills exist, and stats only when custom stats
        // are present.
        if (randomConfig.phaseSkills() != null && !randomConfig.phaseSkills().isEmpty()) {
            BossPhaseRuntimeRegistry.register(pokemon.getUuid(), baseMoves, randomConfig.phaseSkills());
        }
        if (randomConfig.customBattleStats() != null) {
            BossBattleStatsRuntimeRegistry.register(pokemon.getUuid(), randomConfig.customBattleStats());
        }
        // The multi-action entry is always written: zero or negative actionsPerTurn becomes 1, for
        // example 0 gives 1 and 3 stays 3.
        int actionsPerTurn = Math.max(1, randomConfig.actionsPerTurn());
        BossMultiActionRuntimeRegistry.register(pokemon.getUuid(), actionsPerTurn);
        // A shield entry is written only when shieldLayers is positive; recover and weaken values
        // go in unchecked.
        if (randomConfig.shieldLayers() > 0) {
            BossShieldRuntimeRegistry.register(
                    pokemon.getUuid(),
                    randomConfig.shieldLayers(),
                    randomConfig.shieldRecoverPerTurn(),
                    randomConfig.shieldWeakenTurns()
            );
        }
    }

    public void touchPokemonBossRuntimeInBattle(PokemonBattle battle, Pokemon pokemon) {
        if (battle == null || pokemon == null) {
            return;
        }
        // Marks this Pokémon's UUID as touched for the given battle through the lifecycle hooks.
        BossBattleLifecycleHooks.markTouched(battle, pokemon.getUuid());
    }

    /**
     * Entity-list variant of the touch call; entities without a Pokémon are skipped.
     */
    public void touchPokemonBossRuntimeInBattle(PokemonBattle battle, List<PokemonEntity> pokemonBossEntities) {
        if (battle == null || pokemonBossEntities == null || pokemonBossEntities.isEmpty()) {
            return;
        }
        for (PokemonEntity entity : pokemonBossEntities) {
            if (entity == null || entity.getPokemon() == null) {
                continue;
            }
            BossBattleLifecycleHooks.markTouched(battle, entity.getPokemon().getUuid());
        }
    }

    public void clearPokemonBossRuntimeData(Pokemon pokemon) {
        if (pokemon == null) {
            return;
        }
        BossPhaseRuntimeRegistry.remove(pokemon.getUuid());
        BossBattleStatsRuntimeRegistry.remove(pokemon.getUuid());
        BossMultiActionRuntimeRegistry.remove(pokemon.getUuid());
        BossShieldRuntimeRegistry.remove(pokemon.getUuid());
    }

    public void clearPokemonBossRuntimeData(List<PokemonEntity> pokemonBossEntities) {
        if (pokemonBossEntities == null || pokemonBossEntities.isEmpty()) {
            return;
        }
        // Same four removals as the single-Pokémon overload, applied per entity and skipping null
        // entities or entities without a Pokémon.
        for (PokemonEntity entity : pokemonBossEntities) {
            if (entity == null || entity.getPokemon() == null) {
                continue;
            }
            UUID uuid = entity.getPokemon().getUuid();
            BossPhaseRuntimeRegistry.remove(uuid);
            BossBattleStatsRuntimeRegistry.remove(uuid);
            BossMultiActionRuntimeRegistry.remove(uuid);
            BossShieldRuntimeRegistry.remove(uuid);
        }
    }
}
