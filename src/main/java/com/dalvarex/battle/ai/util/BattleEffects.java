/*
 * Answers the AI's questions about a battle Pokémon's effects. Each public helper returns false
 * (or stage 0) for a null Pokémon; otherwise it builds a fresh BattleStates.PokemonState through
 * state() and either tests an Effect predicate against it or counts its contexts. Major statuses
 * come from the effected Pokémon's persistent status, and volatiles, stat boosts and Tera come
 * from the Pokémon's own context manager. Weather comes from the battle's context manager. Nothing
 * is cached, so every call reads the current battle state.
 */
package com.dalvarex.battle.ai.util;

import com.cobblemon.mod.common.api.battles.interpreter.BattleContext;
import com.cobblemon.mod.common.api.pokemon.status.Statuses;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.pokemon.status.PersistentStatus;
import com.cobblemon.mod.common.pokemon.status.PersistentStatusContainer;

/**
 * The battle effects the AI reads, each taken from the battle state of the Pokémon it is given.
 */
public final class BattleEffects {

    /**
     * An effect that a Pokémon's battle state may hold.
     */
    @FunctionalInterface
    public interface Effect {
        /**
         * PokemonState.has calls this only when the state's Pokémon is non-null, so
         * implementations may dereference getPokemon().
         */
        boolean test(BattleStates.PokemonState state);
    }

    private BattleEffects() {
    }

    /**
     * Builds a new BattleStates and PokemonState on each call. Without an actor the state is tied
     * to no battle, so the Pokémon's own effects still resolve but field checks such as weather
     * return false.
     */
    private static BattleStates.PokemonState state(BattlePokemon pkmn) {
        // The battle is reached through the actor; a Pokémon outside a battle still has its own effects.
        return BattleStates.get(pkmn.getActor() != null ? pkmn.getActor().getBattle() : null).getPokemonState(pkmn);
    }

    public static final class Pokemon {
        private Pokemon() {
        }

        /**
         * Major statuses, read from the Pokémon's persistent status while it has not expired.
         */
        public static final class Status {
            /**
             * True for any unexpired status, including ones that have no constant below.
             */
            public static final Effect ANY = s -> majorStatus(s) != null;
            public static final Effect BRN = s -> majorStatus(s) == Statuses.BURN;
            public static final Effect FRZ = s -> majorStatus(s) == Statuses.FROZEN;
            public static final Effect PAR = s -> majorStatus(s) == Statuses.PARALYSIS;
            public static final Effect PSN = s -> majorStatus(s) == Statuses.POISON;
            public static final Effect SLP = s -> majorStatus(s) == Statuses.SLEEP;
            public static final Effect TOX = s -> majorStatus(s) == Statuses.POISON_BADLY;

            private Status() {
            }

            /**
             * Returns null when the container is null or expired, so an expired status counts as
             * none. The constants above compare the result by identity with the Statuses values.
             */
            private static PersistentStatus majorStatus(BattleStates.PokemonState state) {
                PersistentStatusContainer container = state.getPokemon().getEffectedPokemon().getStatus();
                return container == null || container.isExpired() ? null : container.getStatus();
            }

            public static boolean any(BattlePokemon pkmn) {
                // The null check has to come first, because state() reads the Pokémon's actor.
                return pkmn != null && state(pkmn).has(ANY);
            }

            public static boolean brn(BattlePokemon pkmn) {
                return pkmn != null && state(pkmn).has(BRN);
            }

            public static boolean frz(BattlePokemon pkmn) {
                return pkmn != null && state(pkmn).has(FRZ);
            }

            public static boolean par(BattlePokemon pkmn) {
                return pkmn != null && state(pkmn).has(PAR);
            }

            public static boolean psn(BattlePokemon pkmn) {
                return pkmn != null && state(pkmn).has(PSN);
            }

            public static boolean slp(BattlePokemon pkmn) {
                return pkmn != null && state(pkmn).has(SLP);
            }

            public static boolean tox(BattlePokemon pkmn) {
                return pkmn != null && state(pkmn).has(TOX);
            }
        }

        /**
         * Volatile effects, read from the Pokémon's volatile battle contexts by Showdown id.
         */
        public static final class Volatile {
            /**
             * True when the Pokémon holds any volatile context, whatever its id.
             */
            public static final Effect ANY = s -> s.hasAnyContext(BattleContext.Type.VOLATILE);
            /**
             * Ids are compared after BattleStates.normalize, so a context id written with spaces,
             * dashes or capitals still matches.
             */
            public static final Effect CURSED = s -> s.hasContext(BattleContext.Type.VOLATILE, "curse");
            public static final Effect LEECH = s -> s.hasContext(BattleContext.Type.VOLATILE, "leechseed");
            public static final Effect TAUNT = s -> s.hasContext(BattleContext.Type.VOLATILE, "taunt");
            public static final Effect YAWN = s -> s.hasContext(BattleContext.Type.VOLATILE, "yawn");

            private Volatile() {
            }

            public static boolean any(BattlePokemon pkmn) {
                return pkmn != null && state(pkmn).has(ANY);
            }

            public static boolean cursed(BattlePokemon pkmn) {
                return pkmn != null && state(pkmn).has(CURSED);
            }

            public static boolean leech(BattlePokemon pkmn) {
                return pkmn != null && state(pkmn).has(LEECH);
            }

            public static boolean taunt(BattlePokemon pkmn) {
                return pkmn != null && state(pkmn).has(TAUNT);
            }

            public static boolean yawn(BattlePokemon pkmn) {
                return pkmn != null && state(pkmn).has(YAWN);
            }
        }

        /**
         * Stat stages: one boost context per stage raised and one unboost context per stage
         * lowered, by stat id, kept within -6..+6.
         */
        public static final class Boost {
            /**
             * Evasion is left out, so avg covers only these five stats; evasionStage reads the
             * evasion stage separately.
             */
            private static final String[] STATS = {"atk", "def", "spa", "spd", "spe"};

            private Boost() {
            }

            private static int stage(BattlePokemon pkmn, String stat) {
                if (pkmn == null) {
                    return 0;
                }
                BattleStates.PokemonState s = state(pkmn);
                // Each matching boost context adds one and each unboost context takes one away,
                // then the result is clamped. Three atk boosts and one unboost give +2, while
                // eight boosts count 8 and are clamped to +6.
                int stage = s.countContext(BattleContext.Type.BOOST, stat) - s.countContext(BattleContext.Type.UNBOOST, stat);
                return Math.max(-6, Math.min(6, stage));
            }

            public static int atkStage(BattlePokemon pkmn) {
                return stage(pkmn, "atk");
            }

            public static int defStage(BattlePokemon pkmn) {
                return stage(pkmn, "def");
            }

            public static int spaStage(BattlePokemon pkmn) {
                return stage(pkmn, "spa");
            }

            public static int spdStage(BattlePokemon pkmn) {
                return stage(pkmn, "spd");
            }

            public static int speStage(BattlePokemon pkmn) {
                return stage(pkmn, "spe");
            }

            public static int evasionStage(BattlePokemon pkmn) {
                return stage(pkmn, "evasion");
            }

            /** The mean stage of attack, defence, special attack, special defence and speed. */
            public static double avg(BattlePokemon pkmn) {
                // Sums the clamped stages and divides by five: stages of +2, 0, 0, -1 and +4 give
                // 1.0. A null Pokémon gives 0 for each stat, so the mean is 0.0.
                double total = 0;
                for (String stat : STATS) {
                    total += stage(pkmn, stat);
                }
                return total / STATS.length;
            }
        }
    }

    public static final class Field {
        private Field() {
        }

        /**
         * The weather of the battle the Pokémon is in, by Showdown's weather id.
         */
        public static final class Weather {
            private Weather() {
            }

            /**
             * Reads the battle's field contexts rather than the Pokémon's own, so outside a battle
             * every weather check is false.
             */
            private static boolean is(BattlePokemon pkmn, String weatherId) {
                return pkmn != null && state(pkmn).hasFieldContext(BattleContext.Type.WEATHER, weatherId);
            }

            /**
             * Each helper matches a single weather id, so rain is false under primordialsea and
             * harshsunlight is false under desolateland.
             */
            public static boolean rain(BattlePokemon pkmn) {
                return is(pkmn, "raindance");
            }

            public static boolean heavyrain(BattlePokemon pkmn) {
                return is(pkmn, "primordialsea");
            }

            public static boolean harshsunlight(BattlePokemon pkmn) {
                return is(pkmn, "sunnyday");
            }

            public static boolean extremelyharshsunlight(BattlePokemon pkmn) {
                return is(pkmn, "desolateland");
            }
        }
    }

    /**
     * Holds effects that have no helper method. TERA is tested through PokemonState.has and is
     * true once the Pokémon holds any TERA context.
     */
    public static final class Custom {
        /** The Pokémon has terastallised in this battle. */
        public static final Effect TERA = s -> s.hasAnyContext(BattleContext.Type.TERA);

        private Custom() {
        }
    }
}
