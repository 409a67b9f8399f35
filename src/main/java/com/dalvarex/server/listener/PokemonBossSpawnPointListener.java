/*
 * Records a fixed-spawn-point boss Pokémon's death as a defeat of its spawn point in the server's
 * spawn-point data. register must be called to hook onLivingDeath into the after-death event.
 */
package com.dalvarex.server.listener;

import com.dalvarex.spawn.data.PokemonBossSpawnPointData;
import com.dalvarex.spawn.service.BossSpawnEntityKeys;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_3218;

public final class PokemonBossSpawnPointListener {

    private PokemonBossSpawnPointListener() {
    }

    public static void register() {
        ServerLivingEntityEvents.AFTER_DEATH.register(PokemonBossSpawnPointListener::onLivingDeath);
    }

    private static void onLivingDeath(class_1309 entity, class_1282 damageSource) {
        if (!(entity instanceof PokemonEntity pokemonEntity)) {
            return;
        }
        // Only a serverLevel gives access to the server whose data is updated.
        if (!(entity.method_37908() instanceof class_3218 serverLevel)) {
            return;
        }
        if (!BossSpawnEntityKeys.isFixedSpawnBoss(pokemonEntity)) {
            return;
        }
        String pointId = BossSpawnEntityKeys.getFixedSpawnPointId(pokemonEntity);
        // A missing or blank id is ignored, so no blank point is ever marked defeated.
        if (pointId == null || pointId.isBlank()) {
            return;
        }
        PokemonBossSpawnPointData data = PokemonBossSpawnPointData.get(serverLevel.method_8503());
        data.markBossDefeated(pointId, serverLevel.method_8510());
    }
}
