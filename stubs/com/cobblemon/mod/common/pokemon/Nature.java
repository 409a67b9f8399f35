// Stand-in for Cobblemon's Nature: raises one stat by 10% and lowers another (neutral natures change none).
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.pokemon.stats.Stat;

import net.minecraft.class_2960;

public record Nature(class_2960 name, Stat increasedStat, Stat decreasedStat) {
    public class_2960 getName() {
        return name;
    }

    public Stat getIncreasedStat() {
        return increasedStat;
    }

    public Stat getDecreasedStat() {
        return decreasedStat;
    }

    public double modifier(Stat stat) {
        if (stat.equals(increasedStat) && !stat.equals(decreasedStat)) {
            return 1.1;
        }
        if (stat.equals(decreasedStat) && !stat.equals(increasedStat)) {
            return 0.9;
        }
        return 1.0;
    }
}
