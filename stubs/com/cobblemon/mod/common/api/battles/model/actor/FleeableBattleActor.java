// Stand-in for Cobblemon's FleeableBattleActor: a battle actor that players flee from by moving far enough away.
package com.cobblemon.mod.common.api.battles.model.actor;

import kotlin.Pair;

import net.minecraft.class_243;
import net.minecraft.class_3218;

public interface FleeableBattleActor {
    float getFleeDistance();

    /** Where the actor is, or null when it is nowhere in a world. */
    Pair<class_3218, class_243> getWorldAndPosition();
}
