// Stand-in for Cobblemon's BattleContext: one effect (status, volatile, boost, weather, ...) recorded on a Pokémon or a battle.
package com.cobblemon.mod.common.api.battles.interpreter;

import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

public class BattleContext {
    public enum Type {
        STATUS, VOLATILE, BOOST, UNBOOST, WEATHER, TERRAIN, TERA
    }

    private final String id;
    private final Type type;
    private final BattlePokemon origin;

    public BattleContext(String id, Type type, BattlePokemon origin) {
        this.id = id;
        this.type = type;
        this.origin = origin;
    }

    public String getId() {
        return id;
    }

    public Type getType() {
        return type;
    }

    /** The Pokémon that caused the effect, if any. */
    public BattlePokemon getOrigin() {
        return origin;
    }
}
