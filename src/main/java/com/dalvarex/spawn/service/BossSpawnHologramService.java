/*
 * Keeps a floating text display above each fixed boss spawn point, made of one armor stand per
 * text line stacked downward from the point. syncHologram is the entry. It drops stray tagged
 * stands near the point, computes the desired lines, then either updates the tracked stands in
 * place or removes everything and spawns a fresh set. A rebuild happens when the stand count
 * differs from the line count or a stand is dead. The UUIDs of the current stands are written back
 * to the point data, and together with each stand's point-id tag they are how later calls find the
 * stands again.
 */
package com.dalvarex.spawn.service;

import com.dalvarex.spawn.data.PokemonBossSpawnEntry;
import com.dalvarex.spawn.data.PokemonBossSpawnPoint;
import com.dalvarex.spawn.data.PokemonBossSpawnPointData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1531;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

public final class BossSpawnHologramService {
    /**
     * Line i sits at block Y + 2.6 - i * 0.28, centred on the block in X and Z. For a point at
     * y=64 the third line (i=2) is at 66.04.
     */
    private static final double BASE_Y_OFFSET = 2.6D;
    private static final double LINE_SPACING = 0.28D;
    /**
     * Half-extents of the box searched around a point for stands tagged with its id.
     */
    private static final double CLEANUP_RADIUS_XZ = 4.0D;
    private static final double CLEANUP_RADIUS_Y = 6.0D;

    private BossSpawnHologramService() {
    }

    public static void syncHologram(MinecraftServer server, PokemonBossSpawnPointData data, PokemonBossSpawnPoint point) {
        if (server == null || data == null || point == null) {
            return;
        }
        class_3218 level = server.method_3847(point.dimension());
        // Returns early when the level is missing or the check on the point's position fails,
        // leaving stands and tracked UUIDs untouched.
        if (level == null || !level.method_8477(point.pos())) {
            return;
        }

        // Runs before the tracked UUIDs are resolved, so any stand carrying this point's tag but
        // absent from the list is removed before deciding between update and rebuild.
        cleanupResidualHolograms(level, point);

        List<class_2561> desiredLines = buildLines(level, point);
        // No lines, as for a custom point with no configured lines, means the display is removed
        // entirely rather than left as empty stands.
        if (desiredLines.isEmpty()) {
            removeHologram(server, data, point);
            return;
        }

        List<class_1531> existingDisplays = resolveDisplays(level, point.hologramEntityUuids());
        // resolveDisplays drops UUIDs that no longer resolve to an armor stand, so a single
        // missing stand makes the sizes differ and forces a full rebuild. For example, three
        // tracked UUIDs with one stand not found gives 2 against 3 lines.
        if (existingDisplays.size() != desiredLines.size()) {
            removeHologram(server, data, point);
            createHologram(server, data, point, desiredLines);
            return;
        }

        List<UUID> uuids = new ArrayList<>();
        for (int i = 0; i < existingDisplays.size(); i++) {
            class_1531 stand = existingDisplays.get(i);
            // A stand that resolves but fails the liveness checks also forces a rebuild, and the
            // partly filled uuids list is abandoned.
            if (stand == null || !stand.method_5805() || stand.method_31481()) {
                removeHologram(server, data, point);
                createHologram(server, data, point, desiredLines);
                return;
            }
            // Text and position are rewritten in place, so each stand keeps its UUID and line i
            // stays paired with the i-th stored UUID.
            stand.method_5665(desiredLines.get(i));
            stand.method_5880(true);
            stand.method_5814(
                point.pos().method_10263() + 0.5D,
                point.pos().method_10264() + BASE_Y_OFFSET - i * LINE_SPACING,
                point.pos().method_10260() + 0.5D
            );
            uuids.add(stand.method_5667());
        }
        data.setHologramEntityUuids(point.id(), uuids);
    }

    /**
     * Removal works in two passes: first the tracked UUIDs, then any stand in the search box
     * tagged with this point's id, so untracked leftovers go too. If the dimension cannot be
     * found, only the stored UUID list is cleared.
     */
    public static void removeHologram(MinecraftServer server, PokemonBossSpawnPointData data, PokemonBossSpawnPoint point) {
        if (server == null || data == null || point == null) {
            return;
        }
        class_3218 level = server.method_3847(point.dimension());
        if (level == null) {
            clearTrackedHologramState(data, point.id());
            return;
        }

        // Make sure the chunk is loaded so the tracked stands can be found
        level.method_8500(point.pos());
        for (UUID uuid : point.hologramEntityUuids()) {
            class_1297 entity = level.method_14190(uuid);
            if (entity != null) {
                entity.method_31472();
            }
        }
        removeAllPointHolograms(level, point.id(), point.pos());
        clearTrackedHologramState(data, point.id());
    }

    /**
     * Also clears tagged stands near the point before spawning, so two sets never overlap even if
     * a caller skipped removal. Only stands the level accepted are recorded, so a rejected spawn
     * leaves fewer UUIDs than lines and the next sync rebuilds again.
     */
    private static void createHologram(
        MinecraftServer server,
        PokemonBossSpawnPointData data,
        PokemonBossSpawnPoint point,
        List<class_2561> lines
    ) {
        class_3218 level = server.method_3847(point.dimension());
        if (level == null) {
            return;
        }

        removeAllPointHolograms(level, point.id(), point.pos());

        List<UUID> uuids = new ArrayList<>();
        for (int i = 0; i < lines.size(); i++) {
            class_1531 stand = new class_1531(
                level,
                point.pos().method_10263() + 0.5D,
                point.pos().method_10264() + BASE_Y_OFFSET - i * LINE_SPACING,
                point.pos().method_10260() + 0.5D
            );
            stand.method_5665(lines.get(i));
            stand.method_5880(true);
            applyHologramArmorStandFlags(stand);
            // This point-id tag is what findPointHolograms matches when it later finds and clears
            // these stands.
            BossSpawnEntityKeys.markFixedSpawnHologram(stand, point.id());
            if (level.method_8649(stand)) {
                uuids.add(stand.method_5667());
            }
        }
        data.setHologramEntityUuids(point.id(), uuids);
    }

    /**
     * Custom points show their configured lines with placeholders filled in. Default points get a
     * title, then either the active boss with its weight or the respawn countdown, then level and
     * coordinates, then either an empty-pool notice or one line per pool entry.
     */
    private static List<class_2561> buildLines(class_3218 level, PokemonBossSpawnPoint point) {
        if (!point.usesDefaultHologramText()) {
            return BossSpawnTextFormatter.formatCustomLines(point, level.method_8510()).stream()
                .<class_2561>map(class_2561::method_43470)
                .toList();
        }

        List<class_2561> result = new ArrayList<>();
        result.add(class_2561.method_43471("hologram.boss.fixed.title").method_27695(class_124.field_1065, class_124.field_1067));

        if (point.hasActiveBoss()) {
            String activeBossName = BossSpawnTextFormatter.resolveBossDisplayName(point.activeBossUniqueId());
            String activeWeight = point.findBossEntry(point.activeBossUniqueId())
                .map(entry -> String.valueOf(entry.weight()))
                .orElse("-");
            result.add(class_2561.method_43469(
                "hologram.boss.fixed.active",
                class_2561.method_43470(activeBossName),
                class_2561.method_43470(activeWeight)
            ).method_27692(class_124.field_1060));
        } else {
            // Clamped at zero so an overdue respawn shows 00:00. Ticks are divided by 20 per
            // second, so 1250 ticks left becomes 62 seconds, shown as 01:02.
            long remainTicks = Math.max(0L, point.nextRespawnTick() - level.method_8510());
            String remainTime = BossSpawnTextFormatter.formatDuration(remainTicks / 20L);
            result.add(class_2561.method_43469("hologram.boss.fixed.cooldown", class_2561.method_43470(remainTime))
                .method_27692(class_124.field_1054));
        }

        result.add(class_2561.method_43469(
            "hologram.boss.fixed.meta",
            class_2561.method_43470(String.valueOf(point.bossLevel())),
            class_2561.method_43470(String.valueOf(point.pos().method_10263())),
            class_2561.method_43470(String.valueOf(point.pos().method_10264())),
            class_2561.method_43470(String.valueOf(point.pos().method_10260()))
        ).method_27692(class_124.field_1075));

        if (point.bossPool().isEmpty()) {
            result.add(class_2561.method_43471("hologram.boss.fixed.pool.empty").method_27692(class_124.field_1061));
            return result;
        }

        // A total of 0 is raised to 1 to avoid dividing by zero. With weights 3 and 1 the entries
        // show 75.0% and 25.0%.
        long totalWeight = Math.max(1L, point.totalWeight());
        for (PokemonBossSpawnEntry entry : point.bossPool()) {
            result.add(class_2561.method_43469(
                "hologram.boss.fixed.pool.entry",
                class_2561.method_43470(BossSpawnTextFormatter.resolveBossDisplayName(entry.bossUniqueId())),
                class_2561.method_43470(String.valueOf(entry.weight())),
                class_2561.method_43470(BossSpawnTextFormatter.formatPercent(entry.weight() * 100.0D / totalWeight))
            ).method_27692(class_124.field_1076));
        }
        return result;
    }

    /**
     * Sets five boolean entity properties, then ORs three bits into the stand's flag byte, keeping
     * any bits already set there.
     */
    private static void applyHologramArmorStandFlags(class_1531 stand) {
        stand.method_5648(true);
        stand.method_5684(true);
        stand.method_5875(true);
        stand.method_5803(true);
        stand.method_6907(true);

        // Armor stand client flags: marker (0x10), small (0x01), no base plate (0x08)
        byte flags = stand.method_5841().method_12789(class_1531.field_7107);
        flags = (byte) (flags | 0x10);
        flags = (byte) (flags | 0x01);
        flags = (byte) (flags | 0x08);
        stand.method_5841().method_12778(class_1531.field_7107, flags);
    }

    private static void cleanupResidualHolograms(class_3218 level, PokemonBossSpawnPoint point) {
        // Copied into a set so each found stand is checked against the tracked ids in constant
        // time. Only stands inside the search box are considered.
        Set<UUID> tracked = new HashSet<>(point.hologramEntityUuids());
        for (class_1531 stand : findPointHolograms(level, point.id(), point.pos())) {
            if (!tracked.contains(stand.method_5667())) {
                stand.method_31472();
            }
        }
    }

    private static void removeAllPointHolograms(class_3218 level, String pointId, class_2338 pos) {
        for (class_1531 stand : findPointHolograms(level, pointId, pos)) {
            stand.method_31472();
        }
    }

    /**
     * The box spans 4 blocks each way horizontally, plus 1 on the far side so the point's own
     * block is covered, and 6 blocks up and down. For a point at x=10 it covers x 6 to 15. Only
     * stands with the hologram marker and this exact point id pass the filter, so stands of nearby
     * points are kept.
     */
    private static List<class_1531> findPointHolograms(class_3218 level, String pointId, class_2338 pos) {
        class_238 box = new class_238(
            pos.method_10263() - CLEANUP_RADIUS_XZ,
            pos.method_10264() - CLEANUP_RADIUS_Y,
            pos.method_10260() - CLEANUP_RADIUS_XZ,
            pos.method_10263() + CLEANUP_RADIUS_XZ + 1.0D,
            pos.method_10264() + CLEANUP_RADIUS_Y,
            pos.method_10260() + CLEANUP_RADIUS_XZ + 1.0D
        );
        return level.method_8390(
            class_1531.class,
            box,
            stand -> BossSpawnEntityKeys.isFixedSpawnHologram(stand)
                && pointId.equals(BossSpawnEntityKeys.getFixedSpawnHologramPointId(stand))
        );
    }

    /**
     * Keeps the stored UUID order, which matters because syncHologram pairs line i with the i-th
     * stand during an in-place update.
     */
    private static List<class_1531> resolveDisplays(class_3218 level, List<UUID> uuids) {
        List<class_1531> result = new ArrayList<>();
        for (UUID uuid : uuids) {
            class_1297 entity = level.method_14190(uuid);
            if (entity instanceof class_1531 stand) {
                result.add(stand);
            }
        }
        return result;
    }

    /**
     * Only writes for point ids the data still contains.
     */
    private static void clearTrackedHologramState(PokemonBossSpawnPointData data, String pointId) {
        if (data.contains(pointId)) {
            data.setHologramEntityUuids(pointId, List.of());
        }
    }
}
