/*
 * Turns spawn-point state into display text for holograms and command output. It splits configured
 * line strings, fills placeholders, resolves boss names, and formats pool chances, durations and
 * percentages. A chance is an entry's weight over the point's total weight, with the total floored
 * at 1. Every boss name goes through resolveBossDisplayName, so holograms and commands show the
 * same labels.
 */
package com.dalvarex.spawn.service;

import com.dalvarex.data.PokemonBossDefinition;
import com.dalvarex.registry.BossDefinitionRegistry;
import com.dalvarex.spawn.data.PokemonBossSpawnEntry;
import com.dalvarex.spawn.data.PokemonBossSpawnPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.minecraft.class_2561;
import net.minecraft.class_5250;

public final class BossSpawnTextFormatter {
    private BossSpawnTextFormatter() {
    }

    /**
     * Splits on the pipe character, trims each piece and drops empty ones, so "Title | | Next"
     * yields ["Title", "Next"] and blank input yields an empty list.
     */
    public static List<String> parseLines(String raw) {
        if (raw == null || raw.isBlank()) {
            return List.of();
        }
        return Arrays.stream(raw.split("\\|"))
            .filter(Objects::nonNull)
            .map(String::trim)
            .filter(s -> !s.isEmpty())
            .toList();
    }

    /**
     * Values are computed once and then substituted into every configured line. Placeholders not
     * in this list are left as written. With no active boss, {active_boss_id} and {active_boss}
     * both become "-".
     */
    public static List<String> formatCustomLines(PokemonBossSpawnPoint point, long currentGameTime) {
        long remainTicks = Math.max(0L, point.nextRespawnTick() - currentGameTime);
        String remainText = formatDuration(remainTicks / 20L);
        String activeBossId = point.activeBossUniqueId() == null ? "-" : point.activeBossUniqueId();
        String activeBossName = resolveBossDisplayName(point.activeBossUniqueId());
        String activeWeight = point.findBossEntry(point.activeBossUniqueId())
            .map(entry -> String.valueOf(entry.weight()))
            .orElse("-");
        String bossPoolText = buildPoolInlinePlain(point);

        return point.hologramLines().stream()
            .map(line -> line
                .replace("{id}", point.id())
                .replace("{level}", String.valueOf(point.bossLevel()))
                .replace("{time}", remainText)
                .replace("{x}", String.valueOf(point.pos().method_10263()))
                .replace("{y}", String.valueOf(point.pos().method_10264()))
                .replace("{z}", String.valueOf(point.pos().method_10260()))
                .replace("{dimension}", point.dimension().method_29177().toString())
                .replace("{boss_count}", String.valueOf(point.bossPool().size()))
                .replace("{boss_pool}", bossPoolText)
                .replace("{active_boss_id}", activeBossId)
                .replace("{active_boss}", activeBossName)
                .replace("{active_weight}", activeWeight))
            .toList();
    }

    /**
     * Produces one Name[weight,percent] part per entry joined by " | ", so weights 3 and 1 give
     * "Name[3,75.0%] | Name[1,25.0%]". A null point or empty pool gives "-".
     */
    public static String buildPoolInlinePlain(PokemonBossSpawnPoint point) {
        if (point == null || point.bossPool().isEmpty()) {
            return "-";
        }

        long totalWeight = Math.max(1L, point.totalWeight());
        List<String> parts = new ArrayList<>();
        for (PokemonBossSpawnEntry entry : point.bossPool()) {
            String name = resolveBossDisplayName(entry.bossUniqueId());
            double chance = entry.weight() * 100.0D / totalWeight;
            parts.add(name + "[" + entry.weight() + "," + formatPercent(chance) + "]");
        }
        return String.join(" | ", parts);
    }

    /**
     * Same layout as the plain version but built as a text component, with the separator appended
     * only before the second and later entries.
     */
    public static class_5250 buildPoolInlineComponent(PokemonBossSpawnPoint point) {
        if (point == null || point.bossPool().isEmpty()) {
            return class_2561.method_43471("command.boss.spawnpoint.pool.empty");
        }

        long totalWeight = Math.max(1L, point.totalWeight());
        class_5250 result = class_2561.method_43473();
        for (int i = 0; i < point.bossPool().size(); i++) {
            if (i > 0) {
                result.method_10852(class_2561.method_43470(" | "));
            }
            result.method_10852(buildPoolEntryComponent(point.bossPool().get(i), totalWeight));
        }
        return result;
    }

    /**
     * Returns one component per entry for multi-line output. The empty case still returns a single
     * notice line rather than an empty list.
     */
    public static List<class_2561> buildPoolLineComponents(PokemonBossSpawnPoint point) {
        if (point == null || point.bossPool().isEmpty()) {
            return List.of(class_2561.method_43471("command.boss.spawnpoint.pool.empty"));
        }

        long totalWeight = Math.max(1L, point.totalWeight());
        List<class_2561> result = new ArrayList<>();
        for (PokemonBossSpawnEntry entry : point.bossPool()) {
            result.add(buildPoolEntryComponent(entry, totalWeight));
        }
        return result;
    }

    /**
     * Floors the total at 1 itself, so a caller passing 0 gets weight * 100 instead of a division
     * by zero.
     */
    public static class_5250 buildPoolEntryComponent(PokemonBossSpawnEntry entry, long totalWeight) {
        String name = resolveBossDisplayName(entry.bossUniqueId());
        double chance = entry.weight() * 100.0D / Math.max(1L, totalWeight);
        return class_2561.method_43469(
            "command.boss.spawnpoint.pool.entry",
            class_2561.method_43470(name),
            class_2561.method_43470(String.valueOf(entry.weight())),
            class_2561.method_43470(formatPercent(chance))
        );
    }

    /**
     * Tries an exact registry lookup first, then a case-insensitive scan, and finally returns the
     * id unchanged; a null or blank id gives "-". A case-insensitive match without a display name
     * returns the registry's own spelling of the id.
     */
    public static String resolveBossDisplayName(String bossUniqueId) {
        if (bossUniqueId == null || bossUniqueId.isBlank()) {
            return "-";
        }
        PokemonBossDefinition direct = BossDefinitionRegistry.getPokemonBossByUniqueId(bossUniqueId);
        if (direct != null && direct.displayName() != null && !direct.displayName().isBlank()) {
            return direct.displayName();
        }
        // Fall back to a case-insensitive match on the unique id
        for (PokemonBossDefinition definition : BossDefinitionRegistry.getAllPokemonBosses()) {
            if (definition.uniqueId().equalsIgnoreCase(bossUniqueId)) {
                if (definition.displayName() != null && !definition.displayName().isBlank()) {
                    return definition.displayName();
                }
                return definition.uniqueId();
            }
        }
        return bossUniqueId;
    }

    /**
     * Negative input counts as zero. Hours appear only when nonzero, so 3725 seconds shows as
     * 01:02:05 and 125 seconds as 02:05.
     */
    public static String formatDuration(long seconds) {
        long total = Math.max(0L, seconds);
        long hours = total / 3600L;
        long minutes = (total % 3600L) / 60L;
        long secs = total % 60L;
        if (hours > 0L) {
            return String.format(Locale.ROOT, "%02d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.ROOT, "%02d:%02d", minutes, secs);
    }

    /**
     * Uses one decimal and the root locale, so the decimal separator is a dot regardless of the
     * server's locale; 33.333 becomes "33.3%".
     */
    public static String formatPercent(double value) {
        return String.format(Locale.ROOT, "%.1f%%", value);
    }
}
