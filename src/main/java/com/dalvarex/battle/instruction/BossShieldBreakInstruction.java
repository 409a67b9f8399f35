/*
 * Handles a shield-break message. It resolves the named battle Pokémon, spends every layer its
 * runtime shield record still reports, and announces the break in the battle chat.
 */
package com.dalvarex.battle.instruction;

import com.dalvarex.showdown.patch.runtime.BossShieldRuntimeRegistry;
import com.cobblemon.mod.common.api.battles.interpreter.BattleMessage;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.dispatch.InterpreterInstruction;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

import net.minecraft.class_2561;

/**
 * "-bossshieldbreak|POKEMON": the boss's last shield layer is gone.
 */
public class BossShieldBreakInstruction implements InterpreterInstruction {
    private final BattleMessage message;

    public BossShieldBreakInstruction(BattleMessage message) {
        this.message = message;
    }

    @Override
    public void invoke(PokemonBattle battle) {
        // Returns before any chat message when the message names no Pokémon in this battle.
        BattlePokemon pokemon = message.battlePokemon(0, battle);
        if (pokemon == null) {
            return;
        }
        // The shield is looked up by the effected Pokémon's UUID. With no record, the break is
        // still announced.
        BossShieldRuntimeRegistry.BossShieldData shield = BossShieldRuntimeRegistry.get(pokemon.getEffectedPokemon().getUuid());
        if (shield != null) {
            shield.consume(shield.currentLayers());
        }
        battle.broadcastChatMessage(class_2561.method_43469("boss.battle.shield.break", pokemon.getName()));
    }
}
