// Stand-in for Cobblemon's PlayerBattleActor: a player's side of a battle.
package com.cobblemon.mod.common.battles.actor;

import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_3222;

public class PlayerBattleActor extends BattleActor {
    private class_3222 entity;
    private class_2960 battleTheme;

    public PlayerBattleActor(UUID uuid, List<BattlePokemon> pokemonList) {
        super(uuid, pokemonList);
    }

    public PlayerBattleActor(class_3222 entity, List<BattlePokemon> pokemonList) {
        super(entity.method_5667(), pokemonList);
        this.entity = entity;
    }

    /**
     * The player behind this actor, or null when the player is not online: the one given, else the
     * owner of its team whose uuid the actor carries.
     */
    public class_3222 getEntity() {
        if (entity != null) {
            return entity;
        }
        for (BattlePokemon pokemon : getPokemonList()) {
            class_3222 owner = pokemon.getOriginalPokemon().getOwnerPlayer();
            if (owner != null && owner.method_5667().equals(getUuid())) {
                return owner;
            }
        }
        return null;
    }

    /** The music played to the player during the battle; null for the default theme. */
    public class_2960 getBattleTheme() {
        return battleTheme;
    }

    public void setBattleTheme(class_2960 battleTheme) {
        this.battleTheme = battleTheme;
    }

    @Override
    public ActorType getType() {
        return ActorType.PLAYER;
    }

    @Override
    public Iterable<UUID> getPlayerUUIDs() {
        return List.of(getUuid());
    }
}
