package com.dalvarex.battle.ai.util;

import com.cobblemon.mod.common.api.battles.interpreter.BattleContext;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * Reads the state of a battle as Cobblemon records it: the effects (statuses, volatiles, stat
 * stages, terastallisation) on each Pokémon and the field effects of the battle.
 */
public final class BattleStates {
    /**
     * May be null. Field checks are then false, while each Pokémon's own contexts are still read.
     */
    private final PokemonBattle battle;

    private BattleStates(PokemonBattle battle) {
        this.battle = battle;
    }

    /**
     * A new wrapper on each call; nothing is cached between reads.
     */
    public static BattleStates get(PokemonBattle battle) {
        return new BattleStates(battle);
    }

    public PokemonState getPokemonState(BattlePokemon pkmn) {
        return new PokemonState(this, pkmn);
    }

    /**
     * The Pokémon whose types and stats are in play: the one a Transform copied, when the
     * Pokémon carries a transform effect with its origin, otherwise the battle's effected Pokémon.
     */
    public static Pokemon getTransformationOrEffected(BattlePokemon pkmn) {
        // The first transform context that has an origin wins. One without an origin is skipped,
        // and the Pokémon's own types apply.
        for (BattleContext context : contexts(pkmn, BattleContext.Type.VOLATILE)) {
            if ("transform".equals(normalize(context.getId())) && context.getOrigin() != null) {
                return context.getOrigin().getEffectedPokemon();
            }
        }
        return pkmn.getEffectedPokemon();
    }

    /**
     * A null Pokémon, manager or collection all give an empty list, so callers never check for
     * null.
     */
    static Collection<BattleContext> contexts(BattlePokemon pkmn, BattleContext.Type type) {
        if (pkmn == null || pkmn.getContextManager() == null) {
            return List.of();
        }
        Collection<BattleContext> contexts = pkmn.getContextManager().get(type);
        return contexts != null ? contexts : List.of();
    }

    /** Effect ids compared without case, spaces or dashes ("Leech Seed" and "leechseed" match). */
    static String normalize(String id) {
        // Everything but ASCII letters and digits is dropped after lowercasing, e.g. "Sunny-Day"
        // becomes "sunnyday".
        return id == null ? "" : id.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
    }

    /**
     * The state of one Pokémon in the battle.
     */
    public static final class PokemonState {
        private final BattleStates states;
        private final BattlePokemon pokemon;

        private PokemonState(BattleStates states, BattlePokemon pokemon) {
            this.states = states;
            this.pokemon = pokemon;
        }

        public BattlePokemon getPokemon() {
            return pokemon;
        }

        /**
         * A null Pokémon is false without calling the effect.
         */
        public boolean has(BattleEffects.Effect effect) {
            return pokemon != null && effect.test(this);
        }

        boolean hasContext(BattleContext.Type type, String id) {
            String wanted = normalize(id);
            return contexts(pokemon, type).stream().anyMatch(c -> normalize(c.getId()).equals(wanted));
        }

        boolean hasAnyContext(BattleContext.Type type) {
            return !contexts(pokemon, type).isEmpty();
        }

        /**
         * Equal ids are each counted; Boost builds stat stages from this count.
         */
        int countContext(BattleContext.Type type, String id) {
            String wanted = normalize(id);
            return (int) contexts(pokemon, type).stream().filter(c -> normalize(c.getId()).equals(wanted)).count();
        }

        boolean hasFieldContext(BattleContext.Type type, String id) {
            PokemonBattle battle = states.battle;
            if (battle == null || battle.getContextManager() == null) {
                return false;
            }
            Collection<BattleContext> field = battle.getContextManager().get(type);
            String wanted = normalize(id);
            return field != null && field.stream().anyMatch(c -> normalize(c.getId()).equals(wanted));
        }
    }
}
