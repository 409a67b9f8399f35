/*
 * Applies a simulator line reporting that a boss shield blocked a move. It finds the Pokémon named
 * in argument 0, lowers its runtime shield registry entry to the LEFT count from argument 1, and
 * broadcasts the immune chat line with the Pokémon's name and that count.
 */
package com.dalvarex.battle.instruction;

import com.dalvarex.showdown.patch.runtime.BossShieldRuntimeRegistry;
import com.cobblemon.mod.common.api.battles.interpreter.BattleMessage;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.dispatch.InterpreterInstruction;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

import net.minecraft.class_2561;

/**
 * "-bossshieldimmune|POKEMON|LEFT": a move that costs shield layers was stopped by the boss's shield,
 * which has LEFT layers left.
 */
public class BossShieldImmuneInstruction implements InterpreterInstruction {
    private final BattleMessage message;

    public BossShieldImmuneInstruction(BattleMessage message) {
        this.message = message;
    }

    @Override
    public void invoke(PokemonBattle battle) {
        BattlePokemon pokemon = message.battlePokemon(0, battle);
        // An unresolved Pokémon ends the instruction with no registry change and no chat line.
        if (pokemon == null) {
            return;
        }
        int left = Integer.parseInt(message.argumentAt(1));
        BossShieldRuntimeRegistry.BossShieldData shield = BossShieldRuntimeRegistry.get(pokemon.getEffectedPokemon().getUuid());
        if (shield != null) {
            // Consumes the difference so the registry ends at LEFT: with 5 layers recorded and
            // LEFT 3, two layers are consumed.
            shield.consume(shield.currentLayers() - left);
        }
        battle.broadcastChatMessage(class_2561.method_43469("boss.battle.shield.immune", pokemon.getName(), left));
    }
}
