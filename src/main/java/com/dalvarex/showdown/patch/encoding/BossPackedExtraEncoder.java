/*
 * Builds one JSON object from the boss state that the runtime registries hold for a Pokémon id
 * (phase data, battle-stat rules, asymmetric side slots, actions per turn and shield) and returns
 * it percent-encoded. encode passes a single LinkedHashMap through each add helper in turn, so the
 * JSON keys follow that call order. Each helper adds nothing when its registry has no usable
 * entry. A null id, or a map that stays empty, yields null.
 */
package com.dalvarex.showdown.patch.encoding;

import com.dalvarex.data.PokemonBossDefinition;
import com.dalvarex.registry.BossConfig;
import com.dalvarex.showdown.patch.runtime.BossAsymmetricRuntimeRegistry;
import com.dalvarex.showdown.patch.runtime.BossBattleStatsRuntimeRegistry;
import com.dalvarex.showdown.patch.runtime.BossMultiActionRuntimeRegistry;
import com.dalvarex.showdown.patch.runtime.BossPhaseRuntimeRegistry;
import com.dalvarex.showdown.patch.runtime.BossShieldRuntimeRegistry;
import com.google.gson.Gson;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class BossPackedExtraEncoder {

    private static final Gson GSON = new Gson();

    private BossPackedExtraEncoder() {
    }

    /**
     * A null result means there is no boss extra; packTeamWithBossData treats null or blank as
     * "leave this set unchanged".
     */
    public static String encode(UUID pokemonId) {
        if (pokemonId == null) {
            return null;
        }

        Map<String, Object> root = new LinkedHashMap<>();

        addPhaseData(root, pokemonId);
        addBattleStats(root, pokemonId);
        addAsymmetricData(root, pokemonId);
        addMultiActionData(root, pokemonId);
        addShieldData(root, pokemonId);

        if (root.isEmpty()) {
            return null;
        }

        // The JSON is escaped only after it is fully built, so the whole object becomes one
        // URI-component-style token.
        String json = GSON.toJson(root);
        return encodeURIComponentCompatible(json);
    }

    private static void addPhaseData(Map<String, Object> root, UUID pokemonId) {
        BossPhaseRuntimeRegistry.BossPhaseData phaseData = BossPhaseRuntimeRegistry.get(pokemonId);
        if (phaseData != null) {
            root.put("phaseData", phaseData);
        }
    }

    /**
     * Writes a nested battleStats map keyed hp, atk, def, spa, spd and spe; each present rule
     * becomes {value, mode}, and absent rules are left out rather than written as null.
     */
    private static void addBattleStats(Map<String, Object> root, UUID pokemonId) {
        PokemonBossDefinition.CustomBattleStats customBattleStats = BossBattleStatsRuntimeRegistry.get(pokemonId);
        if (!hasAnyBattleStatRule(customBattleStats)) {
            return;
        }

        Map<String, Object> battleStats = new LinkedHashMap<>();
        putEncodedStatIfPresent(battleStats, "hp", customBattleStats.hp());
        putEncodedStatIfPresent(battleStats, "atk", customBattleStats.attack());
        putEncodedStatIfPresent(battleStats, "def", customBattleStats.defense());
        putEncodedStatIfPresent(battleStats, "spa", customBattleStats.specialAttack());
        putEncodedStatIfPresent(battleStats, "spd", customBattleStats.specialDefense());
        putEncodedStatIfPresent(battleStats, "spe", customBattleStats.speed());

        if (!battleStats.isEmpty()) {
            root.put("battleStats", battleStats);
        }
    }

    private static void addAsymmetricData(Map<String, Object> root, UUID pokemonId) {
        BossAsymmetricRuntimeRegistry.AsymmetricData asymmetricData = BossAsymmetricRuntimeRegistry.get(pokemonId);
        if (asymmetricData == null || asymmetricData.sideSlots() == null || asymmetricData.sideSlots().isEmpty()) {
            return;
        }

        Map<String, Object> asymmetric = new LinkedHashMap<>();
        // List.copyOf snapshots the slots at encode time and throws NullPointerException if any
        // slot entry is null.
        asymmetric.put("sideSlots", List.copyOf(asymmetricData.sideSlots()));
        root.put("asymmetric", asymmetric);
    }

    private static void addMultiActionData(Map<String, Object> root, UUID pokemonId) {
        BossMultiActionRuntimeRegistry.MultiActionData multiActionData = BossMultiActionRuntimeRegistry.get(pokemonId);
        // Zero or negative counts emit no multiAction block; positive counts are clamped to 1..6.
        if (multiActionData == null || multiActionData.actionsPerTurn() <= 0) {
            return;
        }

        Map<String, Object> multiAction = new LinkedHashMap<>();
        multiAction.put("actionsPerTurn", clampActionsPerTurn(multiActionData.actionsPerTurn()));
        root.put("multiAction", multiAction);
    }

    private static void addShieldData(Map<String, Object> root, UUID pokemonId) {
        BossShieldRuntimeRegistry.BossShieldData shieldData = BossShieldRuntimeRegistry.get(pokemonId);
        if (shieldData == null) {
            return;
        }

        // Negative registry values are floored to 0 before use, e.g. currentLayers -2 with
        // maxLayers 3 still emits a block with 0 current layers and 3 max layers.
        int currentLayers = Math.max(0, shieldData.currentLayers());
        int maxLayers = Math.max(0, shieldData.maxLayers());
        int recoverPerTurn = Math.max(0, shieldData.recoverPerTurn());
        int weakenTurns = Math.max(0, shieldData.weakenTurns());

        // The block is skipped only when both current and max layers are 0 after flooring; recover
        // and weaken values alone never produce one.
        if (currentLayers <= 0 && maxLayers <= 0) {
            return;
        }

        // Nested shield block.
        Map<String, Object> shield = new LinkedHashMap<>();
        // layers and currentLayers carry the same value.
        shield.put("layers", currentLayers);
        shield.put("currentLayers", currentLayers);
        shield.put("maxLayers", maxLayers);
        shield.put("recoverPerTurn", recoverPerTurn);
        // The registry's weakenTurns is written under the key weakTurns, while weakenTurnsLeft
        // always starts at 0 whatever the registry holds.
        shield.put("weakTurns", weakenTurns);
        shield.put("weakenTurnsLeft", 0);
        root.put("shield", shield);

        // Top-level aliases of the same values.
        root.put("shieldLayers", currentLayers);
        // Each value appears under both a camelCase and a snake_case key.
        root.put("shield_layers", currentLayers);
        root.put("shieldMaxLayers", maxLayers);
        root.put("shield_max_layers", maxLayers);
        root.put("shieldRecoverPerTurn", recoverPerTurn);
        root.put("shield_recover_per_turn", recoverPerTurn);
        root.put("shieldWeakTurns", weakenTurns);
        root.put("shield_weak_turns", weakenTurns);

        // shieldPolicy is emitted only while the config flag is on. The move overrides are copied
        // into a new LinkedHashMap, so the JSON reflects the map as it stands at encode time.
        if (BossConfig.isBossShieldConfigEnabled()) {
            Map<String, Object> shieldPolicy = new LinkedHashMap<>();
            shieldPolicy.put("superEffectiveLayers", Math.max(0, BossConfig.getShieldSuperEffectiveLayers()));
            shieldPolicy.put("moveOverrides", new LinkedHashMap<>(BossConfig.getShieldMoveLayerOverrides()));
            root.put("shieldPolicy", shieldPolicy);
        }
    }

    /**
     * True only when stats is non-null and at least one of its six rules is non-null.
     */
    private static boolean hasAnyBattleStatRule(PokemonBossDefinition.CustomBattleStats stats) {
        return stats != null && (
                stats.hp() != null
                        || stats.attack() != null
                        || stats.defense() != null
                        || stats.specialAttack() != null
                        || stats.specialDefense() != null
                        || stats.speed() != null
        );
    }

    private static void putEncodedStatIfPresent(Map<String, Object> target,
                                                String key,
                                                PokemonBossDefinition.BattleStatRule statRule) {
        Map<String, Object> encoded = encodeStat(statRule);
        if (encoded != null) {
            target.put(key, encoded);
        }
    }

    /**
     * A null rule yields null, so putEncodedStatIfPresent skips that key; the mode is written as
     * its name() string.
     */
    private static Map<String, Object> encodeStat(PokemonBossDefinition.BattleStatRule statRule) {
        if (statRule == null) {
            return null;
        }

        Map<String, Object> stat = new LinkedHashMap<>();
        stat.put("value", statRule.value());
        stat.put("mode", statRule.mode().name());
        return stat;
    }

    /**
     * Example: 9 becomes 6 and 0 becomes 1, though the caller already drops values of 0 or below.
     */
    private static int clampActionsPerTurn(int value) {
        return Math.max(1, Math.min(6, value));
    }

    /**
     * URLEncoder does form encoding, which turns a space into '+' and escapes ! ' ( ) ~. The
     * replacements restore those characters to match JavaScript's encodeURIComponent. A literal
     * '+' in the input is already %2B, so only spaces are affected, e.g. "a b!" becomes "a+b%21"
     * and then "a%20b!".
     */
    private static String encodeURIComponentCompatible(String input) {
        return URLEncoder.encode(input, StandardCharsets.UTF_8)
                .replace("+", "%20")
                .replace("%21", "!")
                .replace("%27", "'")
                .replace("%28", "(")
                .replace("%29", ")")
                .replace("%7E", "~");
    }
}
