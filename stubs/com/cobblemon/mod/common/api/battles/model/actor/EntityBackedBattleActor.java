// Stand-in for Cobblemon's EntityBackedBattleActor: a battle actor that stands for an entity in the world.
package com.cobblemon.mod.common.api.battles.model.actor;

import net.minecraft.class_1309;

public interface EntityBackedBattleActor<T extends class_1309> {
    T getEntity();
}
