/*
 * Every 20 server ticks, walks all fixed boss spawn points from PokemonBossSpawnPointData. For
 * each point whose dimension's level exists and passes the position check, it clears a boss that
 * is no longer present, spawns a new one once the respawn tick is reached, then syncs the point's
 * hologram. The point is looked up again after each change, so later steps see whatever
 * markBossDefeated or FixedBossSpawnExecutor stored. tickCounter belongs to the instance, so the
 * throttle only holds if the same instance receives every server tick.
 */
package com.dalvarex.spawn;

import com.dalvarex.spawn.data.PokemonBossSpawnPoint;
import com.dalvarex.spawn.data.PokemonBossSpawnPointData;
import com.dalvarex.spawn.service.BossSpawnHologramService;
import com.dalvarex.spawn.service.FixedBossSpawnExecutor;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

public final class PokemonBossSpawnPointTicker {

    private int tickCounter = 0;

    public void onServerTick(MinecraftServer server) {
        if (server == null || !server.method_3806()) {
            return;
        }
        tickCounter++;
        // 每 20 tick 处理一次
        if (tickCounter < 20) {
            return;
        }
        tickCounter = 0;
        tick(server);
    }

    private void tick(MinecraftServer server) {
        PokemonBossSpawnPointData data = PokemonBossSpawnPointData.get(server);
        // Iterates a copy so changes to the stored points during processing don't affect the loop;
        // each id is looked up again and skipped if it has been removed.
        List<PokemonBossSpawnPoint> snapshot = List.copyOf(data.getAll());
        for (PokemonBossSpawnPoint snapshotPoint : snapshot) {
            processPoint(server, data, snapshotPoint.id());
        }
    }

    private void processPoint(MinecraftServer server, PokemonBossSpawnPointData data, String pointId) {
        PokemonBossSpawnPoint point = data.get(pointId);
        if (point == null) {
            return;
        }

        class_3218 level = server.method_3847(point.dimension());
        if (level == null || !level.method_8477(point.pos())) {
            return;
        }

        // A boss counts as gone when its UUID is null or the entity lookup fails either check; the
        // point is then marked defeated at the level's current tick, which the respawn comparison
        // below reads.
        if (point.hasActiveBoss() && !isActiveBossAlive(level, point.activeBossUuid())) {
            data.markBossDefeated(point.id(), level.method_8510());
            point = data.get(point.id());
            if (point == null) {
                return;
            }
        }

        if (!point.hasActiveBoss() && point.hasBosses() && level.method_8510() >= point.nextRespawnTick()) {
            FixedBossSpawnExecutor.spawn(server, point);
            point = data.get(point.id());
            if (point == null) {
                return;
            }
        }

        BossSpawnHologramService.syncHologram(server, data, point);
    }

    private boolean isActiveBossAlive(class_3218 level, UUID uuid) {
        if (uuid == null) {
            return false;
        }
        class_1297 entity = level.method_14190(uuid);
        return entity != null && entity.method_5805() && !entity.method_31481();
    }
}
