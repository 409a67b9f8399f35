/*
 * Spawns a boss Pokémon at a fixed spawn point, or reuses one that is already there so a point
 * does not collect several bosses. spawn first reconciles living entities tagged with the point's
 * id inside a box around the point, then picks a boss by weight, builds it through
 * BossPokemonFactory, sends it out at the block centre with the point tag and records it. The
 * shared state is the server's PokemonBossSpawnPointData. After each setActiveBoss or
 * clearActiveBoss, the point is read back from it and the hologram is synced. The discard paths
 * remove the tagged entities and the one under the stored UUID before clearing the record.
 */
package com.dalvarex.spawn.service;

import com.dalvarex.data.PokemonBossDefinition;
import com.dalvarex.registry.BossConfig;
import com.dalvarex.registry.BossDefinitionRegistry;
import com.dalvarex.spawn.data.PokemonBossSpawnEntry;
import com.dalvarex.spawn.data.PokemonBossSpawnPoint;
import com.dalvarex.spawn.data.PokemonBossSpawnPointData;
import com.dalvarex.util.boss.BossGlowService;
import com.dalvarex.util.boss.BossPokemonFactory;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_1297;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

public final class FixedBossSpawnExecutor {
    /**
     * Amount the point's one-block box is grown on each side when scanning for tagged bosses. A
     * boss that moves farther away than this is no longer found by the scan.
     */
    private static final double POINT_SCAN_RADIUS = 16.0D;

    private FixedBossSpawnExecutor() {
    }

    /**
     * Returns the existing or newly sent-out boss entity, or null when any step fails: missing
     * server or point, missing level, failed position check, empty pool, unknown definition,
     * failed creation or failed sendOut.
     */
    public static PokemonEntity spawn(MinecraftServer server, PokemonBossSpawnPoint point) {
        if (server == null || point == null) {
            return null;
        }

        // Fetched before the level checks because both reconciliation and the final setActiveBoss
        // write to it.
        PokemonBossSpawnPointData data = PokemonBossSpawnPointData.get(server);
        class_3218 level = server.method_3847(point.dimension());
        // Nothing spawns when the dimension is not available on this server or the level's
        // position check on the point fails.
        if (level == null || !level.method_8477(point.pos())) {
            return null;
        }

        if (!point.hasBosses()) {
            return null;
        }

        // Checked before any boss is chosen, so repeated calls return the boss already standing
        // there instead of stacking a new one.
        PokemonEntity existingBoss = resolveExistingBoss(server, data, point, level);
        if (existingBoss != null) {
            return existingBoss;
        }

        // Null when the pool is empty or its total weight is not positive.
        PokemonBossSpawnEntry selectedEntry = selectWeightedBoss(point);
        if (selectedEntry == null) {
            return null;
        }

        PokemonBossDefinition definition = resolveBossDefinition(selectedEntry.bossUniqueId());
        if (definition == null) {
            return null;
        }

        Random random = ThreadLocalRandom.current();
        // The level comes from the point's own bossLevel, not from BossLevelCalculator. A failed
        // result carries no Pokémon, so spawning stops here.
        BossPokemonFactory.CreateResult createResult = BossPokemonFactory.createBossPokemon(definition, point.bossLevel(), random, null);
        if (!createResult.isSuccess()) {
            return null;
        }

        Pokemon bossPokemon = createResult.pokemon();
        // Centres the boss on the block in x and z but keeps the block's y. For example, pos (10,
        // 64, -3) gives (10.5, 64.0, -2.5).
        class_243 spawnVec = new class_243(
                point.pos().method_10263() + 0.5D,
                point.pos().method_10264(),
                point.pos().method_10260() + 0.5D
        );

        PokemonEntity spawned = bossPokemon.sendOut(level, spawnVec, null, (PokemonEntity bossEntity) -> {
            bossEntity.method_5665(bossPokemon.getDisplayName(true));
            bossEntity.method_5880(true);
            bossEntity.method_5684(BossConfig.isBossImmuneEnabled());

            // One random yaw in [0, 360) is passed to both rotation setters so they agree.
            float yaw = random.nextFloat() * 360.0F;
            bossEntity.method_36456(yaw);
            bossEntity.method_5636(yaw);
            BossGlowService.applyIfEnabled(definition, bossEntity, bossPokemon, level);
            // This tag is what findTrackedBosses filters on. Without it, later spawn and discard
            // calls could not find this boss.
            BossSpawnEntityKeys.markFixedSpawnBoss(bossEntity, point.id(), selectedEntry.bossUniqueId(), selectedEntry.weight());
            return null;
        });

        if (spawned == null) {
            return null;
        }

        // Written only after sendOut produced an entity, so the record never points at a boss that
        // failed to appear.
        data.setActiveBoss(point.id(), spawned.method_5667(), selectedEntry.bossUniqueId());
        announceFixedSpawn(server, level, point, definition);

        // The hologram is synced from the entry re-read after the update, not from the point
        // passed in.
        PokemonBossSpawnPoint updatedPoint = data.get(point.id());
        if (updatedPoint != null) {
            BossSpawnHologramService.syncHologram(server, data, updatedPoint);
        }

        return spawned;
    }

    private static void announceFixedSpawn(
            MinecraftServer server,
            class_3218 level,
            PokemonBossSpawnPoint point,
            PokemonBossDefinition definition
    ) {
        // Announcements are per point and are skipped entirely when the point disables them.
        if (!point.announcementEnabled()) {
            return;
        }

        class_2561 message;
        // Default templates go through a translation key. Its arguments, in order, are name, boss
        // id, species, point id, dimension, x, y, z and the joined position.
        if (usesDefaultAnnouncementTemplate(point)) {
            message = class_2561.method_43469(
                    "message.boss.fixed_spawn.announcement",
                    resolveBossName(definition),
                    definition.uniqueId(),
                    definition.speciesId().toString(),
                    point.id(),
                    level.method_27983().method_29177().toString(),
                    point.pos().method_10263(),
                    point.pos().method_10264(),
                    point.pos().method_10260(),
                    formatPosition(point)
            );
        } else {
            // Custom templates are sent as literal text after placeholder substitution, so they
            // are not translated.
            message = class_2561.method_43470(formatAnnouncement(level, point, definition));
        }

        // Formatting is applied to a copy of the message, using the point's configured style.
        message = message.method_27661().method_27692(point.announcementFormatting());

        server.method_3760().method_43514(message, false);
    }

    /**
     * A null or blank template, or one exactly equal to the built-in default text, counts as
     * default. A template differing by a single character takes the literal path.
     */
    private static boolean usesDefaultAnnouncementTemplate(PokemonBossSpawnPoint point) {
        String template = point.announcementTemplate();
        return template == null
                || template.isBlank()
                || "[DalvaRex] {boss} spawned at fixed point {point} ({dimension} {position})".equals(template);
    }

    private static String formatAnnouncement(
            class_3218 level,
            PokemonBossSpawnPoint point,
            PokemonBossDefinition definition
    ) {
        String template = point.announcementTemplate();
        if (template == null || template.isBlank()) {
            template = "[DalvaRex] {boss} spawned at fixed point {point} ({dimension} {position})";
        }

        // Each placeholder is replaced wherever it occurs, and unknown braces stay as typed. For
        // example, "{boss} at {x}" with boss "Mewtwo" and x 10 gives "Mewtwo at 10".
        return template
                .replace("{boss}", resolveBossName(definition))
                .replace("{boss_id}", definition.uniqueId())
                .replace("{species}", definition.speciesId().toString())
                .replace("{point}", point.id())
                .replace("{dimension}", level.method_27983().method_29177().toString())
                .replace("{x}", Integer.toString(point.pos().method_10263()))
                .replace("{y}", Integer.toString(point.pos().method_10264()))
                .replace("{z}", Integer.toString(point.pos().method_10260()))
                .replace("{position}", formatPosition(point));
    }

    private static String resolveBossName(PokemonBossDefinition definition) {
        // The custom display name wins. Otherwise the species identifier is used as text.
        return definition.hasCustomDisplayName()
                ? definition.displayName()
                : definition.speciesId().toString();
    }

    private static String formatPosition(PokemonBossSpawnPoint point) {
        // For example, pos (10, 64, -3) gives "10, 64, -3".
        return point.pos().method_10263() + ", " + point.pos().method_10264() + ", " + point.pos().method_10260();
    }

    /**
     * Same removal as the silent variant, but the hologram is refreshed afterwards.
     */
    public static void discardActiveBoss(MinecraftServer server, PokemonBossSpawnPoint point) {
        discardActiveBossInternal(server, point, true);
    }

    public static void discardActiveBossSilently(MinecraftServer server, PokemonBossSpawnPoint point) {
        discardActiveBossInternal(server, point, false);
    }

    /**
     * Entities are removed even if the point is no longer stored in data. The record is cleared
     * only when the point is still stored.
     */
    private static void discardActiveBossInternal(MinecraftServer server, PokemonBossSpawnPoint point, boolean syncHologram) {
        if (server == null || point == null) {
            return;
        }

        PokemonBossSpawnPointData data = PokemonBossSpawnPointData.get(server);
        class_3218 level = server.method_3847(point.dimension());
        if (level != null) {
            // Load the chunk at the point so its bosses can be found
            level.method_8500(point.pos());
            // Every tagged boss of this point inside the scan box is removed, not just the
            // recorded one.
            List<PokemonEntity> tracked = findTrackedBosses(level, point);
            for (PokemonEntity entity : tracked) {
                entity.method_31472();
            }

            // The stored UUID lookup also catches a recorded boss that has wandered outside the
            // scan box.
            if (point.activeBossUuid() != null) {
                class_1297 entity = level.method_14190(point.activeBossUuid());
                if (entity != null) {
                    entity.method_31472();
                }
            }
        }

        // A point already deleted from data has no record left to clear or hologram to sync.
        if (!data.contains(point.id())) {
            return;
        }

        data.clearActiveBoss(point.id());
        if (!syncHologram) {
            return;
        }

        PokemonBossSpawnPoint updatedPoint = data.get(point.id());
        if (updatedPoint != null) {
            BossSpawnHologramService.syncHologram(server, data, updatedPoint);
        }
    }

    /**
     * Makes the stored record match the tagged entities found around the point, and returns the
     * one boss to keep or null.
     */
    private static PokemonEntity resolveExistingBoss(
            MinecraftServer server,
            PokemonBossSpawnPointData data,
            PokemonBossSpawnPoint point,
            class_3218 level
    ) {
        List<PokemonEntity> tracked = findTrackedBosses(level, point);
        // No tagged boss is nearby, so a leftover active-boss record is stale. It is cleared so
        // spawn can go on to create a new boss.
        if (tracked.isEmpty()) {
            if (point.hasActiveBoss() || point.activeBossUniqueId() != null) {
                data.clearActiveBoss(point.id());
                PokemonBossSpawnPoint updatedPoint = data.get(point.id());
                if (updatedPoint != null) {
                    BossSpawnHologramService.syncHologram(server, data, updatedPoint);
                }
            }
            return null;
        }

        // The boss whose UUID is recorded is preferred. Otherwise the first entity the scan
        // returned is kept.
        PokemonEntity keeper = null;
        if (point.activeBossUuid() != null) {
            for (PokemonEntity entity : tracked) {
                if (point.activeBossUuid().equals(entity.method_5667())) {
                    keeper = entity;
                    break;
                }
            }
        }

        if (keeper == null) {
            keeper = tracked.get(0);
        }

        // All other tagged bosses of this point are removed with the same call the discard path
        // uses, leaving one boss per point.
        for (PokemonEntity entity : tracked) {
            if (entity != keeper) {
                entity.method_31472();
            }
        }

        // The boss id comes from the entity's own tag. The point's stored id is used only when the
        // tag is missing or blank.
        String bossUniqueId = BossSpawnEntityKeys.getFixedSpawnBossUniqueId(keeper);
        if (bossUniqueId == null || bossUniqueId.isBlank()) {
            bossUniqueId = point.activeBossUniqueId();
        }

        // Rewritten even when unchanged, so a fallback keeper's UUID replaces a stale recorded
        // one.
        data.setActiveBoss(point.id(), keeper.method_5667(), bossUniqueId);
        PokemonBossSpawnPoint updatedPoint = data.get(point.id());
        if (updatedPoint != null) {
            BossSpawnHologramService.syncHologram(server, data, updatedPoint);
        }
        return keeper;
    }

    private static List<PokemonEntity> findTrackedBosses(class_3218 level, PokemonBossSpawnPoint point) {
        class_238 box = new class_238(point.pos()).method_1014(POINT_SCAN_RADIUS);
        // The match requires a living entity, the fixed-spawn tag and this exact point id, so
        // bosses of neighbouring points in the same box are left alone.
        return new ArrayList<>(level.method_8390(PokemonEntity.class, box, entity -> entity.method_5805()
                && BossSpawnEntityKeys.isFixedSpawnBoss(entity)
                && point.id().equals(BossSpawnEntityKeys.getFixedSpawnPointId(entity))));
    }

    private static PokemonBossSpawnEntry selectWeightedBoss(PokemonBossSpawnPoint point) {
        if (point == null || point.bossPool().isEmpty()) {
            return null;
        }

        long totalWeight = point.totalWeight();
        if (totalWeight <= 0L) {
            return null;
        }

        // Roll is uniform in 1..totalWeight and picks the entry whose cumulative weight first
        // reaches it. With weights 3 and 1 (total 4), rolls 1–3 pick the first entry and roll 4
        // picks the second.
        long roll = ThreadLocalRandom.current().nextLong(totalWeight) + 1L;
        long cursor = 0L;
        for (PokemonBossSpawnEntry entry : point.bossPool()) {
            cursor += entry.weight();
            if (roll <= cursor) {
                return entry;
            }
        }

        // Reached only when the running sum never reaches the roll. In that case the last pool
        // entry is returned.
        return point.bossPool().get(point.bossPool().size() - 1);
    }

    /**
     * Tries the registry's direct lookup first, then a case-insensitive scan of all bosses, so
     * "Boss_A" matches "boss_a". Returns null when neither lookup finds a boss.
     */
    private static PokemonBossDefinition resolveBossDefinition(String bossUniqueId) {
        PokemonBossDefinition direct = BossDefinitionRegistry.getPokemonBossByUniqueId(bossUniqueId);
        if (direct != null) {
            return direct;
        }

        for (PokemonBossDefinition definition : BossDefinitionRegistry.getAllPokemonBosses()) {
            if (definition.uniqueId().equalsIgnoreCase(bossUniqueId)) {
                return definition;
            }
        }

        return null;
    }
}
