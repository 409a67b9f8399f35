/*
 * Packs a team through Cobblemon's BattleRegistry, then rewrites each packed set whose Pokémon has
 * encoded boss data. Sets are split on ']' and matched to pokemonList by position. Within each
 * set, fields split on '|' are normalized to 17; the current-health field is rescaled when an HP
 * rule exists, and the encoded extra goes into the seventh comma-separated part of the misc field.
 * Sets with no boss data are left as packed.
 */
package com.dalvarex.showdown.patch.hook;

import com.dalvarex.data.PokemonBossDefinition;
import com.dalvarex.showdown.patch.encoding.BossPackedExtraEncoder;
import com.dalvarex.showdown.patch.runtime.BossBattleStatsRuntimeRegistry;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public final class BossBattleRegistryHooks {

    /**
     * The packed-set layout assumed here: 17 '|' fields, with current health at index 3 and the
     * misc field last, at index 16. Misc holds 7 comma-separated parts, and the boss extra is in
     * the last one.
     */
    private static final int PACKED_SET_FIELD_COUNT = 17;
    private static final int FIELD_INDEX_CURRENT_HEALTH = 3;
    private static final int FIELD_INDEX_MISC = 16;
    private static final int MISC_FIELD_COUNT = 7;
    private static final int MISC_INDEX_BOSS_EXTRA = 6;

    private BossBattleRegistryHooks() {
    }

    public static String packTeamWithBossData(List<BattlePokemon> pokemonList) {
        String packedTeam = BattleRegistry.INSTANCE.packTeam(pokemonList);
        // A blank pack result, or a null or empty list, is returned exactly as BattleRegistry
        // produced it.
        if (isBlank(packedTeam) || pokemonList == null || pokemonList.isEmpty()) {
            return packedTeam;
        }

        List<String> packedSets = splitPackedSets(packedTeam);
        // Taking the smaller count avoids index errors when the split count and the list size
        // differ; sets beyond it are not touched.
        int processSize = Math.min(packedSets.size(), pokemonList.size());

        for (int i = 0; i < processSize; i++) {
            BattlePokemon battlePokemon = pokemonList.get(i);
            if (!hasEffectedPokemon(battlePokemon)) {
                continue;
            }

            UUID pokemonId = battlePokemon.getEffectedPokemon().getUuid();
            String encodedBossExtra = BossPackedExtraEncoder.encode(pokemonId);
            if (isBlank(encodedBossExtra)) {
                continue;
            }

            PokemonBossDefinition.CustomBattleStats customBattleStats = BossBattleStatsRuntimeRegistry.get(pokemonId);
            String updatedPackedSet = injectBossExtraIntoSet(
                    packedSets.get(i),
                    encodedBossExtra,
                    battlePokemon,
                    customBattleStats
            );
            packedSets.set(i, updatedPackedSet);
        }

        // Because splitPackedSets drops empty pieces, the rejoined team loses them, e.g. "A]]B]"
        // is split into A and B and returned as "A]B".
        return String.join("]", packedSets);
    }

    private static boolean hasEffectedPokemon(BattlePokemon battlePokemon) {
        return battlePokemon != null && battlePokemon.getEffectedPokemon() != null;
    }

    private static boolean isBlank(String value) {
        return value == null || value.isBlank();
    }

    private static List<String> splitPackedSets(String packedTeam) {
        List<String> result = new ArrayList<>();
        if (packedTeam == null || packedTeam.isEmpty()) {
            return result;
        }

        int start = 0;
        for (int i = 0; i < packedTeam.length(); i++) {
            if (packedTeam.charAt(i) == ']') {
                result.add(packedTeam.substring(start, i));
                start = i + 1;
            }
        }

        if (start < packedTeam.length()) {
            result.add(packedTeam.substring(start));
        }

        // Dropping empty pieces removes the trailing element left by a final ']' and any empty
        // sets between separators.
        result.removeIf(String::isEmpty);
        return result;
    }

    private static String injectBossExtraIntoSet(String packedSet,
                                                 String encodedBossExtra,
                                                 BattlePokemon battlePokemon,
                                                 PokemonBossDefinition.CustomBattleStats customBattleStats) {
        // Normalizing first guarantees that indices 3 and 16 exist before they are written.
        String[] fields = normalizePackedSetFields(packedSet);
        fields[FIELD_INDEX_CURRENT_HEALTH] = resolvePackedCurrentHealth(
                fields[FIELD_INDEX_CURRENT_HEALTH],
                battlePokemon,
                customBattleStats
        );

        // Misc parts past the seventh are dropped and missing ones are filled with "", e.g. misc
        // "a,b" with extra X becomes "a,b,,,,,X".
        String[] miscFields = splitMisc(fields[FIELD_INDEX_MISC]);
        miscFields[MISC_INDEX_BOSS_EXTRA] = encodedBossExtra;
        fields[FIELD_INDEX_MISC] = joinMisc(miscFields);

        return String.join("|", fields);
    }

    private static String[] normalizePackedSetFields(String packedSet) {
        // A limit of -1 keeps trailing empty fields, so a set ending in "||" still counts all its
        // fields.
        String[] fields = packedSet == null ? new String[0] : packedSet.split("\\|", -1);
        if (fields.length < PACKED_SET_FIELD_COUNT) {
            // Short sets are padded with nulls up to 17 fields, and those nulls then become "".
            fields = Arrays.copyOf(fields, PACKED_SET_FIELD_COUNT);
            fillNullsWithEmpty(fields);
            return fields;
        }

        if (fields.length > PACKED_SET_FIELD_COUNT) {
            fields = mergeOverflowIntoMisc(fields);
        }

        fillNullsWithEmpty(fields);
        return fields;
    }

    /**
     * Fields beyond index 16 are folded back into misc with their '|' separators, e.g. misc "m"
     * followed by extra fields "x" and "y" becomes "m|x|y".
     */
    private static String[] mergeOverflowIntoMisc(String[] fields) {
        StringBuilder miscBuilder = new StringBuilder(nullToEmpty(fields[FIELD_INDEX_MISC]));
        for (int i = FIELD_INDEX_MISC + 1; i < fields.length; i++) {
            miscBuilder.append('|').append(nullToEmpty(fields[i]));
        }

        String[] normalized = Arrays.copyOf(fields, PACKED_SET_FIELD_COUNT);
        normalized[FIELD_INDEX_MISC] = miscBuilder.toString();
        return normalized;
    }

    private static void fillNullsWithEmpty(String[] values) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == null) {
                values[i] = "";
            }
        }
    }

    private static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    /**
     * Returns the packed current health rescaled to the boss max HP. The original packed string is
     * kept when there is no HP rule, the original max HP is 0 or below, or the resolved boss max
     * is 0 or below.
     */
    private static String resolvePackedCurrentHealth(String originalPackedCurrentHealth,
                                                     BattlePokemon battlePokemon,
                                                     PokemonBossDefinition.CustomBattleStats customBattleStats) {
        if (!hasEffectedPokemon(battlePokemon)) {
            return originalPackedCurrentHealth;
        }

        PokemonBossDefinition.BattleStatRule hpRule = customBattleStats == null ? null : customBattleStats.hp();
        if (hpRule == null) {
            return originalPackedCurrentHealth;
        }

        int originalCurrentHealth = safePositiveOrZero(battlePokemon.getEffectedPokemon().getCurrentHealth());
        int originalMaxHealth = safePositiveOrZero(battlePokemon.getEffectedPokemon().getMaxHealth());
        if (originalMaxHealth <= 0) {
            return originalPackedCurrentHealth;
        }

        // hpRule.resolve turns the Pokémon's own max HP into the boss max HP that the current
        // health is scaled against.
        int resolvedBossMaxHealth = hpRule.resolve(originalMaxHealth);
        if (resolvedBossMaxHealth <= 0) {
            return originalPackedCurrentHealth;
        }

        // A fainted Pokémon stays at 0, and a full (or overfull) one maps straight to the boss
        // max.
        if (originalCurrentHealth <= 0) {
            return "0";
        }

        if (originalCurrentHealth >= originalMaxHealth) {
            return Integer.toString(resolvedBossMaxHealth);
        }

        // Scales by the same fraction of max, computed in double so the product cannot overflow an
        // int. Example: 30 of 120 with boss max 1000 gives floor(30*1000/120) = 250.
        int scaledCurrentHealth = (int) Math.floor((double) originalCurrentHealth * resolvedBossMaxHealth / originalMaxHealth);
        // Keeps a living Pokémon above 0, e.g. 1 of 300 with boss max 100 floors to 0 and is
        // raised to 1; the min keeps the result at or below the boss max.
        scaledCurrentHealth = Math.max(1, scaledCurrentHealth);
        scaledCurrentHealth = Math.min(scaledCurrentHealth, resolvedBossMaxHealth);
        return Integer.toString(scaledCurrentHealth);
    }

    private static int safePositiveOrZero(int value) {
        return Math.max(0, value);
    }

    private static String[] splitMisc(String miscField) {
        String[] result = new String[MISC_FIELD_COUNT];
        Arrays.fill(result, "");

        if (miscField == null || miscField.isEmpty()) {
            return result;
        }

        String[] raw = miscField.split(",", -1);
        for (int i = 0; i < raw.length && i < MISC_FIELD_COUNT; i++) {
            result[i] = raw[i];
        }

        return result;
    }

    private static String joinMisc(String[] miscFields) {
        return String.join(",", miscFields);
    }
}
