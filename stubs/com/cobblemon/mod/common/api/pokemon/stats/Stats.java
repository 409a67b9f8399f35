// Stand-in for Cobblemon's Stats: the six permanent stats and the battle-only accuracy and evasion.
package com.cobblemon.mod.common.api.pokemon.stats;

import java.util.List;

public enum Stats implements Stat {
    HP("hp"),
    ATTACK("atk"),
    DEFENCE("def"),
    SPECIAL_ATTACK("spa"),
    SPECIAL_DEFENCE("spd"),
    SPEED("spe"),
    ACCURACY("accuracy"),
    EVASION("evasion");

    public static final List<Stats> PERMANENT = List.of(HP, ATTACK, DEFENCE, SPECIAL_ATTACK, SPECIAL_DEFENCE, SPEED);

    private final String showdownId;

    Stats(String showdownId) {
        this.showdownId = showdownId;
    }

    @Override
    public String getShowdownId() {
        return showdownId;
    }

    public static Stats getStat(String showdownId) {
        for (Stats stat : values()) {
            if (stat.showdownId.equals(showdownId)) {
                return stat;
            }
        }
        return null;
    }
}
