// Stand-in for Cobblemon's EVs: effort values, 0..252 each.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.pokemon.stats.Stat;

import java.util.HashMap;
import java.util.Map;

public class EVs {
    public static final int MAX_STAT_VALUE = 252;

    private final Map<Stat, Integer> values = new HashMap<>();

    public void set(Stat stat, int value) {
        values.put(stat, Math.max(0, Math.min(MAX_STAT_VALUE, value)));
    }

    public int getOrDefault(Stat stat) {
        return values.getOrDefault(stat, 0);
    }

    /** Every stat has a value; one never set is 0. */
    public Integer get(Stat stat) {
        return values.getOrDefault(stat, 0);
    }

    public EVs copy() {
        EVs copy = new EVs();
        copy.values.putAll(values);
        return copy;
    }
}
