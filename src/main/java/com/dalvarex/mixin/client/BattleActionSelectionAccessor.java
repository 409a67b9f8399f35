/*
 * Exposes BattleActionSelection's private request and battleGUI fields as generated getters
 * prefixed boss$, so other code can read the pending action request and its owning GUI.
 */
package com.dalvarex.mixin.client;

import com.cobblemon.mod.common.client.battle.SingleActionRequest;
import com.cobblemon.mod.common.client.gui.battle.BattleGUI;
import com.cobblemon.mod.common.client.gui.battle.subscreen.BattleActionSelection;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(BattleActionSelection.class)
public interface BattleActionSelectionAccessor {
    @Accessor("request")
    SingleActionRequest boss$getRequest();

    @Accessor("battleGUI")
    BattleGUI boss$getBattleGUI();
}
