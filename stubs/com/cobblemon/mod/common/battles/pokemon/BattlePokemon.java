// Stand-in for Cobblemon's BattlePokemon: a team member inside a battle (its Pokémon, health, effects, actor).
package com.cobblemon.mod.common.battles.pokemon;

import com.cobblemon.mod.common.api.battles.interpreter.BattleContextManager;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.UUID;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import net.minecraft.class_5250;

public class BattlePokemon {
    private final Pokemon originalPokemon;
    private final Pokemon effectedPokemon;
    private final BattleContextManager contextManager = new BattleContextManager();
    private final Function1<PokemonEntity, Unit> postBattleEntityOperation;
    public BattleActor actor;
    private boolean gone;
    private boolean sentOut;

    public BattlePokemon(Pokemon originalPokemon) {
        this(originalPokemon, originalPokemon);
    }

    public BattlePokemon(Pokemon originalPokemon, Pokemon effectedPokemon) {
        this(originalPokemon, effectedPokemon, entity -> Unit.INSTANCE);
    }

    /** With what to do to the Pokémon's entity once the battle is over. */
    public BattlePokemon(Pokemon originalPokemon, Pokemon effectedPokemon, Function1<PokemonEntity, Unit> postBattleEntityOperation) {
        this.originalPokemon = originalPokemon;
        this.effectedPokemon = effectedPokemon;
        this.postBattleEntityOperation = postBattleEntityOperation;
    }

    public Function1<PokemonEntity, Unit> getPostBattleEntityOperation() {
        return postBattleEntityOperation;
    }

    /** The Pokémon's entity in the world, or null when it is not sent out. */
    public PokemonEntity getEntity() {
        return effectedPokemon.getEntity();
    }

    public Pokemon getOriginalPokemon() {
        return originalPokemon;
    }

    /** The Pokémon the battle acts on (a clone for battles that do not touch the original). */
    public Pokemon getEffectedPokemon() {
        return effectedPokemon;
    }

    public UUID getUuid() {
        return effectedPokemon.getUuid();
    }

    public class_5250 getName() {
        return effectedPokemon.getDisplayName(false);
    }

    public int getHealth() {
        return effectedPokemon.getCurrentHealth();
    }

    public int getMaxHealth() {
        return effectedPokemon.getMaxHealth();
    }

    public BattleActor getActor() {
        return actor;
    }

    /** Statuses, volatiles and stat stages recorded on this Pokémon. */
    public BattleContextManager getContextManager() {
        return contextManager;
    }

    /** True once the Pokémon has left the battle for good (caught, fled). */
    public boolean getGone() {
        return gone;
    }

    public void setGone(boolean gone) {
        this.gone = gone;
    }

    public boolean isSentOut() {
        return sentOut;
    }

    public void setSentOut(boolean sentOut) {
        this.sentOut = sentOut;
    }
}
