/*
 * Subscribes at normal priority to Cobblemon's post send-out event and forwards the sending
 * Pokémon's owning player to PokemonBossTeamBattleListener's structure-battle trigger.
 */
package com.dalvarex.battle.team;

import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.pokemon.PokemonSentEvent;

import kotlin.Unit;

import net.minecraft.class_3222;

/**
 * Player send-out trigger for structure boss team battle.
 */
public class PokemonBossSendOutTriggerListener {

    /**
     * Call once; each call adds another subscription, so repeated calls would forward the same
     * event more than once.
     */
    public void register() {
        CobblemonEvents.POKEMON_SENT_POST.subscribe(Priority.NORMAL, sentEvent -> {
            handlePokemonSentPost(sentEvent);
            return Unit.INSTANCE;
        });
    }

    private void handlePokemonSentPost(PokemonSentEvent.Post event) {
        if (event == null) {
            return;
        }
        class_3222 player = event.getPokemon().getOwnerPlayer();
        // Pokémon with no owning player end the check here, so only player send-outs can trigger a
        // structure battle.
        if (player == null) {
            return;
        }
        PokemonBossTeamBattleListener.getInstance().tryTriggerStructureBattleOnSendOut(player);
    }
}
