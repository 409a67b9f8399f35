package com.dalvarex.battle.instruction;

import com.cobblemon.mod.common.api.battles.interpreter.BattleMessage;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.dispatch.InterpreterInstruction;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

import net.minecraft.class_2561;

/**
 * "-bossshieldweaken|POKEMON|TURNS": the boss's shield is down and stays weakened for TURNS turns;
 * its layer count is already 0 from the break.
 */
public class BossShieldWeakenInstruction implements InterpreterInstruction {
    private final BattleMessage message;

    public BossShieldWeakenInstruction(BattleMessage message) {
        this.message = message;
    }

    @Override
    public void invoke(PokemonBattle battle) {
        BattlePokemon pokemon = message.battlePokemon(0, battle);
        if (pokemon == null) {
            // No registry change is needed here because the break already set the layer count to
            // 0.
            return;
        }
        // TURNS stays a string and is passed to chat unparsed, so any text in that position is
        // shown as it is.
        String turns = message.argumentAt(1);
        battle.broadcastChatMessage(class_2561.method_43469("boss.battle.shield.weaken", pokemon.getName(), turns));
    }
}
