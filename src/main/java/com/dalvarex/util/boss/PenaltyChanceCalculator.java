/*
 * Computes a penalty chance by interpolating linearly between a minimum and a maximum chance
 * according to the Pokémon's level. Both chances are first kept within 0 to 1.
 */
package com.dalvarex.util.boss;

public final class PenaltyChanceCalculator {
    private PenaltyChanceCalculator() {
    }

    public static double calculate(
            int pokemonLevel,
            double minPenaltyChanceIfPokemonLevel0,
            double maxPenaltyChanceIfPokemonHighLevel,
            int pokemonLevelThatPenaltyChanceReachesMax
    ) {
        // A non-positive threshold would make the division below invalid, so only the clamped
        // minimum is returned.
        if (pokemonLevelThatPenaltyChanceReachesMax <= 0) {
            return clamp(minPenaltyChanceIfPokemonLevel0, 0.0, 1.0);
        }

        double normalizedMin = clamp(minPenaltyChanceIfPokemonLevel0, 0.0, 1.0);
        double normalizedMax = clamp(maxPenaltyChanceIfPokemonHighLevel, 0.0, 1.0);
        // Reversed bounds are swapped, so the result always lies between the two clamped chances.
        if (normalizedMin > normalizedMax) {
            double temp = normalizedMin;
            normalizedMin = normalizedMax;
            normalizedMax = temp;
        }

        // For example, with min 0.1, max 0.5 and threshold 100: level 50 gives 0.3, level 150
        // clamps to 0.5, and a negative level gives 0.1.
        double levelRatio = clamp((double) pokemonLevel / pokemonLevelThatPenaltyChanceReachesMax, 0.0, 1.0);
        return normalizedMin + (normalizedMax - normalizedMin) * levelRatio;
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }
}
