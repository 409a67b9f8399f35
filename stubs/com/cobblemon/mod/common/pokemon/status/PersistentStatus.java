// Stand-in for Cobblemon's PersistentStatus: a major status that stays on a Pokémon outside battle (burn, sleep, ...).
package com.cobblemon.mod.common.pokemon.status;

import net.minecraft.class_2960;

public class PersistentStatus {
    private final class_2960 name;
    private final String showdownName;

    public PersistentStatus(class_2960 name, String showdownName) {
        this.name = name;
        this.showdownName = showdownName;
    }

    public class_2960 getName() {
        return name;
    }

    public String getShowdownName() {
        return showdownName;
    }

    @Override
    public String toString() {
        return name.toString();
    }
}
