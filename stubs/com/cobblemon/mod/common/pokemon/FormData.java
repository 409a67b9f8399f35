// Stand-in for Cobblemon's FormData: one form of a species (Showdown's forme entries), with its types, base stats and abilities.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.types.ElementalType;

import java.util.List;
import java.util.Map;

public record FormData(String name, List<ElementalType> types, Map<Stat, Integer> baseStats, List<String> abilities) {
    /** "Normal" for the standard form, else Showdown's forme name, e.g. "Mega-X". */
    public String getName() {
        return name;
    }

    public Map<Stat, Integer> getBaseStats() {
        return baseStats;
    }

    public ElementalType getPrimaryType() {
        return types.get(0);
    }

    public ElementalType getSecondaryType() {
        return types.size() > 1 ? types.get(1) : null;
    }

    public Iterable<ElementalType> getTypes() {
        return types;
    }

    /** Showdown ids of the abilities the form may have, the first one being its standard ability. */
    public List<String> getAbilities() {
        return abilities;
    }
}
