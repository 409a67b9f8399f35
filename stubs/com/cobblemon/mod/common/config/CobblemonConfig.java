// Stand-in for Cobblemon's CobblemonConfig: the server's Cobblemon settings the mod reads.
package com.cobblemon.mod.common.config;

public class CobblemonConfig {
    /**
     * These are fixed defaults here, whereas Cobblemon loads them from its config file.
     */
    private int maxPokemonLevel = 100;
    private float defaultFleeDistance = 32F;

    public int getMaxPokemonLevel() {
        return maxPokemonLevel;
    }

    public float getDefaultFleeDistance() {
        return defaultFleeDistance;
    }
}
