// Stand-in for Cobblemon's BattleType: a Showdown game type with its actors per side and slots per actor.
package com.cobblemon.mod.common.battles;

import net.minecraft.class_2561;

public interface BattleType {
    String getName();

    class_2561 getDisplayName();

    int getActorsPerSide();

    int getSlotsPerActor();

    default int getPokemonPerSide() {
        return getActorsPerSide() * getSlotsPerActor();
    }
}
