// Stand-in for Cobblemon's ElementalType: a type, with how much damage it takes from each attacking type (Showdown's type chart).
package com.cobblemon.mod.common.api.types;

import java.util.Map;

public class ElementalType {
    private final String name;
    private final Map<String, Integer> damageTaken;

    public ElementalType(String name, Map<String, Integer> damageTaken) {
        this.name = name;
        this.damageTaken = Map.copyOf(damageTaken);
    }

    /** Lower-case name, e.g. "fire". */
    public String getName() {
        return name;
    }

    public String getShowdownId() {
        return name;
    }

    /** Damage multiplier of an attack of the given type against this type: 0, 0.5, 1 or 2. */
    public double getDamageMultiplierFrom(ElementalType attackingType) {
        Integer code = damageTaken.get(attackingType.getName());
        if (code == null) {
            return 1.0;
        }
        return switch (code) {
            case 1 -> 2.0;
            case 2 -> 0.5;
            case 3 -> 0.0;
            default -> 1.0;
        };
    }

    @Override
    public String toString() {
        return name;
    }
}
