/*
 * Holds one fixed spawn point's location, weighted boss pool, respawn schedule, active boss,
 * hologram settings and announcement settings. Each with-method rebuilds the record with one field
 * replaced and every other field carried over. The public ones serve edits to the pool, text and
 * announcement. The package-private ones serve this record's pool edits and the data store's
 * updates. The compact constructor copies all three lists, so later changes to a list a caller
 * passed in never reach a stored point.
 */
package com.dalvarex.spawn.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_5321;

/**
 * One fixed boss spawn point. Immutable: every change returns a new copy, which the data store
 * saves in place of the old one.
 */
public record PokemonBossSpawnPoint(
        String id,
        class_5321<class_1937> dimension,
        class_2338 pos,
        List<PokemonBossSpawnEntry> bossPool,
        int bossLevel,
        int respawnSeconds,
        long nextRespawnTick,
        UUID activeBossUuid,
        String activeBossUniqueId,
        List<String> hologramLines,
        List<UUID> hologramEntityUuids,
        boolean announcementEnabled,
        String announcementTemplate,
        String announcementColor
) {
    /**
     * Initial template of new points, and the value clearAnnouncementTemplate restores.
     */
    private static final String DEFAULT_ANNOUNCEMENT_TEMPLATE =
            "[DalvaRex] {boss} spawned at fixed point {point} ({dimension} {position})";
    /**
     * Initial color of new points, and the fallback announcementFormatting uses for an unusable
     * stored name.
     */
    private static final String DEFAULT_ANNOUNCEMENT_COLOR = "gold";

    public PokemonBossSpawnPoint {
        // List.copyOf makes unmodifiable copies and throws NullPointerException for a null list or
        // a null element. Every list here is therefore non-null, and any with-method given null
        // fails at construction.
        bossPool = List.copyOf(bossPool);
        hologramLines = List.copyOf(hologramLines);
        hologramEntityUuids = List.copyOf(hologramEntityUuids);
    }

    /**
     * A new point has an empty pool, no active boss, and is due at once: the first boss spawns as
     * soon as the pool holds one.
     */
    public static PokemonBossSpawnPoint createNew(
            String id,
            class_5321<class_1937> dimension,
            class_2338 pos,
            int bossLevel,
            int respawnSeconds,
            List<String> hologramLines,
            long currentGameTime
    ) {
        // Announcements start enabled with the default template and color, and no hologram
        // entities are recorded yet.
        return new PokemonBossSpawnPoint(id, dimension, pos, List.of(), bossLevel, respawnSeconds, currentGameTime,
                null, null, hologramLines, List.of(), true, DEFAULT_ANNOUNCEMENT_TEMPLATE, DEFAULT_ANNOUNCEMENT_COLOR);
    }

    /**
     * The boss id is matched without regard to case; a null id finds nothing.
     */
    public Optional<PokemonBossSpawnEntry> findBossEntry(String bossUniqueId) {
        if (bossUniqueId == null) {
            return Optional.empty();
        }
        // Returns the first match in pool order, so when entries differ only in case the earlier
        // one wins.
        return bossPool.stream()
                .filter(entry -> entry.bossUniqueId().equalsIgnoreCase(bossUniqueId))
                .findFirst();
    }

    public long totalWeight() {
        // Summed as a long so large weights don't wrap: two entries of Integer.MAX_VALUE give
        // 4294967294, not a negative int.
        long total = 0L;
        for (PokemonBossSpawnEntry entry : bossPool) {
            total += entry.weight();
        }
        return total;
    }

    public boolean hasBosses() {
        return !bossPool.isEmpty();
    }

    public boolean hasActiveBoss() {
        // Only the entity UUID decides; an id left without a UUID still counts as no active boss.
        return activeBossUuid != null;
    }

    /**
     * No custom lines means the hologram shows the built-in text.
     */
    public boolean usesDefaultHologramText() {
        return hologramLines.isEmpty();
    }

    /**
     * The stored color name as a formatting; a name that is not a color falls back to the default.
     */
    public class_124 announcementFormatting() {
        class_124 formatting = class_124.method_533(announcementColor);
        // Both an unknown name and a formatting that is not a color take the default branch.
        if (formatting == null || !formatting.method_543()) {
            return class_124.method_533(DEFAULT_ANNOUNCEMENT_COLOR);
        }
        return formatting;
    }

    public PokemonBossSpawnPoint withBossAdded(PokemonBossSpawnEntry entry) {
        // There is no duplicate check: adding an existing id gives two entries, and totalWeight
        // counts both.
        List<PokemonBossSpawnEntry> pool = new ArrayList<>(bossPool);
        pool.add(entry);
        return withBossPool(pool);
    }

    public PokemonBossSpawnPoint withBossRemoved(String bossUniqueId) {
        List<PokemonBossSpawnEntry> pool = new ArrayList<>(bossPool);
        // Matches ids with exact case, unlike findBossEntry, and drops every matching entry; an
        // unknown id leaves the pool unchanged.
        pool.removeIf(entry -> entry.bossUniqueId().equals(bossUniqueId));
        return withBossPool(pool);
    }

    public PokemonBossSpawnPoint withBossWeight(String bossUniqueId, int weight) {
        List<PokemonBossSpawnEntry> pool = new ArrayList<>();
        for (PokemonBossSpawnEntry entry : bossPool) {
            // Matches with exact case; every entry with that id gets the weight, order is kept,
            // and an unknown id leaves all weights as they were.
            pool.add(entry.bossUniqueId().equals(bossUniqueId) ? new PokemonBossSpawnEntry(entry.bossUniqueId(), weight) : entry);
        }
        return withBossPool(pool);
    }

    public PokemonBossSpawnPoint withText(List<String> lines) {
        return new PokemonBossSpawnPoint(id, dimension, pos, bossPool, bossLevel, respawnSeconds, nextRespawnTick,
                activeBossUuid, activeBossUniqueId, lines, hologramEntityUuids, announcementEnabled, announcementTemplate, announcementColor);
    }

    /**
     * An empty list makes usesDefaultHologramText true.
     */
    public PokemonBossSpawnPoint clearText() {
        return withText(List.of());
    }

    public PokemonBossSpawnPoint withAnnouncementEnabled(boolean enabled) {
        return new PokemonBossSpawnPoint(id, dimension, pos, bossPool, bossLevel, respawnSeconds, nextRespawnTick,
                activeBossUuid, activeBossUniqueId, hologramLines, hologramEntityUuids, enabled, announcementTemplate, announcementColor);
    }

    public PokemonBossSpawnPoint withAnnouncementTemplate(String template) {
        return new PokemonBossSpawnPoint(id, dimension, pos, bossPool, bossLevel, respawnSeconds, nextRespawnTick,
                activeBossUuid, activeBossUniqueId, hologramLines, hologramEntityUuids, announcementEnabled, template, announcementColor);
    }

    /**
     * Resets to the default template rather than an empty one, so announcements keep a text.
     */
    public PokemonBossSpawnPoint clearAnnouncementTemplate() {
        return withAnnouncementTemplate(DEFAULT_ANNOUNCEMENT_TEMPLATE);
    }

    public PokemonBossSpawnPoint withAnnouncementColor(String color) {
        return new PokemonBossSpawnPoint(id, dimension, pos, bossPool, bossLevel, respawnSeconds, nextRespawnTick,
                activeBossUuid, activeBossUniqueId, hologramLines, hologramEntityUuids, announcementEnabled, announcementTemplate, color);
    }

    /**
     * Shared by the three pool edits above; the constructor copies the mutable list they build.
     */
    PokemonBossSpawnPoint withBossPool(List<PokemonBossSpawnEntry> pool) {
        return new PokemonBossSpawnPoint(id, dimension, pos, pool, bossLevel, respawnSeconds, nextRespawnTick,
                activeBossUuid, activeBossUniqueId, hologramLines, hologramEntityUuids, announcementEnabled, announcementTemplate, announcementColor);
    }

    PokemonBossSpawnPoint withNextRespawnTick(long tick) {
        return new PokemonBossSpawnPoint(id, dimension, pos, bossPool, bossLevel, respawnSeconds, tick,
                activeBossUuid, activeBossUniqueId, hologramLines, hologramEntityUuids, announcementEnabled, announcementTemplate, announcementColor);
    }

    /**
     * Passing null for both, as the data store does, clears the active boss.
     */
    PokemonBossSpawnPoint withActiveBoss(UUID uuid, String bossUniqueId) {
        return new PokemonBossSpawnPoint(id, dimension, pos, bossPool, bossLevel, respawnSeconds, nextRespawnTick,
                uuid, bossUniqueId, hologramLines, hologramEntityUuids, announcementEnabled, announcementTemplate, announcementColor);
    }

    PokemonBossSpawnPoint withHologramEntityUuids(List<UUID> uuids) {
        return new PokemonBossSpawnPoint(id, dimension, pos, bossPool, bossLevel, respawnSeconds, nextRespawnTick,
                activeBossUuid, activeBossUniqueId, hologramLines, uuids, announcementEnabled, announcementTemplate, announcementColor);
    }
}
