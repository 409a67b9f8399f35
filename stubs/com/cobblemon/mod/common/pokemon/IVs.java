// Stand-in for Cobblemon's IVs: individual values, 0..31 each.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.pokemon.stats.Stat;

import java.util.HashMap;
import java.util.Map;

public class IVs {
    public static final int MAX_VALUE = 31;

    private final Map<Stat, Integer> values = new HashMap<>();

    public void set(Stat stat, int value) {
        values.put(stat, Math.max(0, Math.min(MAX_VALUE, value)));
    }

    public int getOrDefault(Stat stat) {
        return values.getOrDefault(stat, 0);
    }

    /** Every stat has a value; one never set is 0. */
    public Integer get(Stat stat) {
        return values.getOrDefault(stat, 0);
    }
}
