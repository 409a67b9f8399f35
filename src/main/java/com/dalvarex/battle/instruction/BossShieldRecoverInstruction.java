/*
 * Applies a simulator line reporting that a boss shield regained layers. It resolves the Pokémon
 * in argument 0, raises its runtime shield registry entry to CURRENT, and broadcasts the recover
 * chat line with RESTORED, CURRENT and MAX.
 */
package com.dalvarex.battle.instruction;

import com.dalvarex.showdown.patch.runtime.BossShieldRuntimeRegistry;
import com.cobblemon.mod.common.api.battles.interpreter.BattleMessage;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.dispatch.InterpreterInstruction;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

import net.minecraft.class_2561;

/**
 * "-bossshieldrecover|POKEMON|RESTORED|CURRENT|MAX": the boss's shield regained RESTORED layers and
 * now has CURRENT of MAX.
 */
public class BossShieldRecoverInstruction implements InterpreterInstruction {
    private final BattleMessage message;

    public BossShieldRecoverInstruction(BattleMessage message) {
        this.message = message;
    }

    @Override
    public void invoke(PokemonBattle battle) {
        BattlePokemon pokemon = message.battlePokemon(0, battle);
        if (pokemon == null) {
            return;
        }
        // Each count must be a decimal integer, or Integer.parseInt throws NumberFormatException
        // before the registry or chat is touched.
        int restored = Integer.parseInt(message.argumentAt(1));
        int current = Integer.parseInt(message.argumentAt(2));
        int max = Integer.parseInt(message.argumentAt(3));
        // Restores up to the simulator's count, so the registry follows it even after a missed line.
        BossShieldRuntimeRegistry.BossShieldData shield = BossShieldRuntimeRegistry.get(pokemon.getEffectedPokemon().getUuid());
        if (shield != null) {
            // Asks for the gap to CURRENT rather than RESTORED: with 2 layers recorded and CURRENT
            // 4, restore is asked for 2 even if the line says RESTORED 1.
            shield.restore(current - shield.currentLayers());
        }
        battle.broadcastChatMessage(class_2561.method_43469("boss.battle.shield.recover", pokemon.getName(), restored, current, max));
    }
}
