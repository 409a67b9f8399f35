// Stand-in for Cobblemon's ActiveBattlePokemon: an actor's active slot on the field and the Pokémon in it.
package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

import java.util.ArrayList;
import java.util.List;

public class ActiveBattlePokemon implements Targetable {
    private final BattleActor actor;
    private BattlePokemon battlePokemon;

    public ActiveBattlePokemon(BattleActor actor, BattlePokemon battlePokemon) {
        this.actor = actor;
        this.battlePokemon = battlePokemon;
    }

    public BattleActor getActor() {
        return actor;
    }

    public PokemonBattle getBattle() {
        return actor.getBattle();
    }

    public BattlePokemon getBattlePokemon() {
        return battlePokemon;
    }

    public void setBattlePokemon(BattlePokemon battlePokemon) {
        this.battlePokemon = battlePokemon;
    }

    public boolean isAlive() {
        return battlePokemon != null && battlePokemon.getHealth() > 0;
    }

    @Override
    public String getPNX() {
        return actor.getShowdownId() + (char) ('a' + actor.getActivePokemon().indexOf(this));
    }

    @Override
    public String getActorShowdownId() {
        return actor.getShowdownId();
    }

    @Override
    public BattleFormat getFormat() {
        return getBattle().getFormat();
    }

    @Override
    public Iterable<Targetable> getAllActivePokemon() {
        List<Targetable> all = new ArrayList<>();
        all.addAll(getBattle().getSide1().getActivePokemon());
        all.addAll(getBattle().getSide2().getActivePokemon());
        return all;
    }

    @Override
    public Iterable<Targetable> getActorPokemon() {
        return new ArrayList<>(actor.getActivePokemon());
    }

    @Override
    public Iterable<Targetable> getSidePokemon() {
        return new ArrayList<>(actor.getSide().getActivePokemon());
    }

    @Override
    public boolean isAllied(Targetable other) {
        return other instanceof ActiveBattlePokemon abp && abp.getActor().getSide() == actor.getSide();
    }

    @Override
    public boolean hasPokemon() {
        return battlePokemon != null;
    }

    /** The slot letter of the position: 'a' for the actor's first active slot. */
    public char getLetter() {
        return (char) ('a' + actor.getActivePokemon().indexOf(this));
    }

    @Override
    public int getDigit(boolean checkSide) {
        int digit = actor.getActivePokemon().indexOf(this) + 1;
        if (checkSide) {
            int actorIndex = List.of(actor.getSide().getActors()).indexOf(actor);
            digit += actorIndex * getFormat().getBattleType().getSlotsPerActor();
        }
        return digit;
    }
}
