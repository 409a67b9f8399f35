/*
 * Stores each pokemonId's base moves and its HP-threshold phases, each with a move list, in a
 * static concurrent map. register cleans both inputs, sorts phases from highest hpPercent down,
 * and stores a BossPhaseData whose currentPhase starts null. When both cleaned lists are empty,
 * the entry is removed instead. The two-argument overload registers phases with no base moves.
 */
package com.dalvarex.showdown.patch.runtime;

import com.dalvarex.data.PokemonBossDefinition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class BossPhaseRuntimeRegistry {
    private static final ConcurrentMap<UUID, BossPhaseData> DATA = new ConcurrentHashMap<>();

    private BossPhaseRuntimeRegistry() {
    }

    public static void register(
        UUID pokemonId,
        List<String> baseMoves,
        List<PokemonBossDefinition.PhaseSkillConfig> phaseSkills
    ) {
        if (pokemonId == null) {
            return;
        }

        List<String> normalizedBaseMoves = normalizeMoveList(baseMoves);
        List<PhaseEntry> normalizedPhases = normalizePhases(phaseSkills);
        if (normalizedBaseMoves.isEmpty() && normalizedPhases.isEmpty()) {
            DATA.remove(pokemonId);
            return;
        }

        DATA.put(pokemonId, new BossPhaseData(normalizedBaseMoves, normalizedPhases, null));
    }

    public static void register(UUID pokemonId, List<PokemonBossDefinition.PhaseSkillConfig> phaseSkills) {
        register(pokemonId, Collections.emptyList(), phaseSkills);
    }

    public static BossPhaseData get(UUID pokemonId) {
        return pokemonId == null ? null : DATA.get(pokemonId);
    }

    public static void remove(UUID pokemonId) {
        if (pokemonId != null) {
            DATA.remove(pokemonId);
        }
    }

    public static void clear() {
        DATA.clear();
    }

    /**
     * Drops null and blank entries, trims the rest and keeps at most four; e.g. [" Tackle ", "",
     * null, "Ember"] becomes ["Tackle", "Ember"].
     */
    private static List<String> normalizeMoveList(List<String> moves) {
        if (moves == null || moves.isEmpty()) {
            return Collections.emptyList();
        }
        List<String> result = new ArrayList<>();
        for (String move : moves) {
            if (move == null) {
                continue;
            }
            String trimmed = move.trim();
            if (trimmed.isEmpty()) {
                continue;
            }
            result.add(trimmed);
            if (result.size() >= 4) {
                break;
            }
        }
        return result;
    }

    private static List<PhaseEntry> normalizePhases(List<PokemonBossDefinition.PhaseSkillConfig> phaseSkills) {
        if (phaseSkills == null || phaseSkills.isEmpty()) {
            return Collections.emptyList();
        }

        // A config counts as valid only if its moves leave at least one entry after
        // normalizeMoveList.
        List<PokemonBossDefinition.PhaseSkillConfig> validConfigs = new ArrayList<>();
        for (PokemonBossDefinition.PhaseSkillConfig config : phaseSkills) {
            if (config == null) {
                continue;
            }
            List<String> moves = normalizeMoveList(config.moves());
            if (moves.isEmpty()) {
                continue;
            }
            validConfigs.add(config);
        }

        if (validConfigs.isEmpty()) {
            return Collections.emptyList();
        }

        // Sorting is descending by hpPercent, so thresholds 25, 75, 50 come out as 75, 50, 25.
        // List.sort is stable, so configs with equal hpPercent keep their input order.
        validConfigs.sort(Comparator.comparingInt(PokemonBossDefinition.PhaseSkillConfig::hpPercent).reversed());

        List<PhaseEntry> phases = new ArrayList<>();
        for (PokemonBossDefinition.PhaseSkillConfig config : validConfigs) {
            // Moves are normalized again here because validConfigs holds the raw configs, not the
            // cleaned lists.
            List<String> moves = normalizeMoveList(config.moves());
            if (moves.isEmpty()) {
                continue;
            }
            phases.add(new PhaseEntry(config.hpPercent(), moves));
        }
        return phases;
    }

    /**
     * register always sets currentPhase to null, and nothing in this class changes it.
     */
    public record BossPhaseData(List<String> baseMoves, List<PhaseEntry> phases, String currentPhase) {
    }

    public record PhaseEntry(int hpPercent, List<String> moves) {
    }
}
