/*
 * Stores and reads fixed-spawn bookkeeping on entities as plain string tags. Bosses get a marker
 * tag plus prefix-and-value tags for the point id, the boss unique id and the weight; hologram
 * stands get a marker plus a point-id tag. The mark methods first clear older tags with the same
 * prefix, so each prefix carries at most one value. That matters because the readers return the
 * first prefix match they find.
 */
package com.dalvarex.spawn.service;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import net.minecraft.class_1297;
import net.minecraft.class_1531;

import org.jetbrains.annotations.Nullable;

public final class BossSpawnEntityKeys {
    private static final String FIXED_SPAWN_BOSS_TAG = "boss_fixed_spawn_boss";
    private static final String FIXED_SPAWN_POINT_ID_PREFIX = "boss_fixed_spawn_point:";
    private static final String FIXED_SPAWN_BOSS_UNIQUE_ID_PREFIX = "boss_fixed_spawn_boss_unique_id:";
    private static final String FIXED_SPAWN_BOSS_WEIGHT_PREFIX = "boss_fixed_spawn_boss_weight:";

    private static final String FIXED_SPAWN_HOLOGRAM_TAG = "boss_fixed_spawn_hologram";
    private static final String FIXED_SPAWN_HOLOGRAM_POINT_ID_PREFIX = "boss_fixed_spawn_hologram_point:";

    private BossSpawnEntityKeys() {
    }

    /**
     * A null pointId or bossUniqueId is stored as an empty value, which the getters later report
     * as null. Weight is clamped, so 0 or -5 is stored as 1.
     */
    public static void markFixedSpawnBoss(PokemonEntity entity, String pointId, String bossUniqueId, int weight) {
        if (entity == null) {
            return;
        }
        // Clearing before adding keeps re-marking an entity from leaving two values under one
        // prefix, which getTagValue would then pick between arbitrarily.
        clearTagsByPrefix(entity, FIXED_SPAWN_POINT_ID_PREFIX);
        clearTagsByPrefix(entity, FIXED_SPAWN_BOSS_UNIQUE_ID_PREFIX);
        clearTagsByPrefix(entity, FIXED_SPAWN_BOSS_WEIGHT_PREFIX);
        entity.method_5780(FIXED_SPAWN_BOSS_TAG);
        entity.method_5780(FIXED_SPAWN_POINT_ID_PREFIX + safe(pointId));
        entity.method_5780(FIXED_SPAWN_BOSS_UNIQUE_ID_PREFIX + safe(bossUniqueId));
        entity.method_5780(FIXED_SPAWN_BOSS_WEIGHT_PREFIX + Math.max(1, weight));
    }

    public static boolean isFixedSpawnBoss(class_1297 entity) {
        return entity != null && entity.method_5752().contains(FIXED_SPAWN_BOSS_TAG);
    }

    @Nullable
    public static String getFixedSpawnPointId(class_1297 entity) {
        return getTagValue(entity, FIXED_SPAWN_POINT_ID_PREFIX);
    }

    @Nullable
    public static String getFixedSpawnBossUniqueId(class_1297 entity) {
        return getTagValue(entity, FIXED_SPAWN_BOSS_UNIQUE_ID_PREFIX);
    }

    /**
     * Falls back to 1 when the tag is missing, blank or not a number, and raises parsed values
     * below 1, so a stored "-3" reads as 1.
     */
    public static int getFixedSpawnBossWeight(class_1297 entity) {
        String value = getTagValue(entity, FIXED_SPAWN_BOSS_WEIGHT_PREFIX);
        if (value == null || value.isBlank()) {
            return 1;
        }
        try {
            return Math.max(1, Integer.parseInt(value));
        } catch (NumberFormatException ignored) {
            return 1;
        }
    }

    public static void markFixedSpawnHologram(class_1531 stand, String pointId) {
        if (stand == null) {
            return;
        }
        // Clearing first keeps a single point-id tag on a stand that is re-marked for another
        // point.
        clearTagsByPrefix(stand, FIXED_SPAWN_HOLOGRAM_POINT_ID_PREFIX);
        stand.method_5780(FIXED_SPAWN_HOLOGRAM_TAG);
        stand.method_5780(FIXED_SPAWN_HOLOGRAM_POINT_ID_PREFIX + safe(pointId));
    }

    public static boolean isFixedSpawnHologram(class_1297 entity) {
        return entity != null && entity.method_5752().contains(FIXED_SPAWN_HOLOGRAM_TAG);
    }

    @Nullable
    public static String getFixedSpawnHologramPointId(class_1297 entity) {
        return getTagValue(entity, FIXED_SPAWN_HOLOGRAM_POINT_ID_PREFIX);
    }

    /**
     * An empty prefix is rejected because every tag would start with it and all of them would be
     * stripped.
     */
    private static void clearTagsByPrefix(class_1297 entity, String prefix) {
        if (entity == null || prefix == null || prefix.isEmpty()) {
            return;
        }
        // Iterate over a copy so tags can be removed while looping
        for (String tag : entity.method_5752().stream().toList()) {
            if (tag.startsWith(prefix)) {
                entity.method_5738(tag);
            }
        }
    }

    /**
     * Returns the text after the first tag with this prefix. A blank remainder, which is what a
     * null id is stored as, counts as absent.
     */
    @Nullable
    private static String getTagValue(class_1297 entity, String prefix) {
        if (entity == null || prefix == null || prefix.isEmpty()) {
            return null;
        }
        for (String tag : entity.method_5752()) {
            if (tag.startsWith(prefix)) {
                String value = tag.substring(prefix.length());
                return value.isBlank() ? null : value;
            }
        }
        return null;
    }

    private static String safe(String value) {
        return value == null ? "" : value;
    }
}
