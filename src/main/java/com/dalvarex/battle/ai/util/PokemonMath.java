/*
 * Estimates how much damage an attacking battler's move would deal to a defender, either as one
 * randomised sample or as an expected value. The public damage and expectedDamage overloads
 * resolve an InBattleMove to a Move through TypeChart, then call internalDamage, which gathers the
 * move category, burn status, accuracy, damage roll, weather, effective stats and move type.
 * damageCore turns those inputs into a figure using the base formula and a chain of multipliers.
 * Callers receive the result rounded up to an int. Only randomised calls draw from the shared
 * static Random.
 */
package com.dalvarex.battle.ai.util;

import com.cobblemon.mod.common.api.abilities.Ability;
import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.moves.categories.DamageCategories;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.pokemon.status.Statuses;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.api.types.ElementalTypes;
import com.cobblemon.mod.common.api.types.tera.TeraType;
import com.cobblemon.mod.common.battles.InBattleMove;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.status.PersistentStatusContainer;

import java.util.Random;

public class PokemonMath {
    /**
     * One generator shared by every randomised call; the expected-damage path never draws from it.
     */
    private static final Random RANDOM = new Random();

    /**
     * Every modifier is a plain multiplication, so their order does not change the result; only
     * the final clamp must come after all of them.
     */
    private static double damageCore(
            int level,
            int attackingStat,
            int defendingStat,
            double power,
            boolean isPhysical,
            boolean spread,
            boolean weatherRain,
            boolean weatherSun,
            boolean parentalBond,
            boolean glaiveRush,
            boolean wasBurned,
            boolean poweredUp,
            boolean reflect,
            boolean lightScreen,
            boolean statused,
            ElementalType type,
            BattlePokemon attacker,
            BattlePokemon defender,
            double random,
            double acc
    ) {
        // Types and ability come from this looked-up Pokemon, while the tera type below is read
        // straight from the effected Pokemon.
        Pokemon attackerEp = BattleStates.getTransformationOrEffected(attacker);
        ElementalType attackerPrimaryType = attackerEp.getPrimaryType();
        ElementalType attackerSecondaryType = attackerEp.getSecondaryType();
        TeraType attackerTeraType = attacker.getEffectedPokemon().getTeraType();
        Ability attackerAbility = attackerEp.getAbility();

        // The division by 5D is done in double, so odd levels are not truncated. For example,
        // level 50, power 80 and stats 100 against 100 give (20 + 2) * 80 * 100 / 100 / 50 + 2 =
        // 37.2.
        double totalDamage = (2 * level / 5D + 2D) * power * attackingStat / defendingStat / 50D + 2D;

        // TODO: complete this (critical hits, abilities, items, etc.)
        if (spread) {
            totalDamage *= 0.75;
        }
        if (parentalBond) {
            totalDamage *= 0.25;
        }
        if (glaiveRush) {
            totalDamage *= 2D;
        }
        // doesn't account for Toxic Boost
        if (wasBurned && isPhysical
                && !attackerAbility.getName().equals("guts")) {
            // A burn halves only physical damage, and not when the attacker's ability is named
            // "guts".
            totalDamage *= 0.5;
        }
        // Marvel Scale missing
        if (statused && attackerAbility.getName().equals("guts")) {
            // The same ability name turns any status into a 1.5x boost.
            totalDamage *= 1.5;
        }
        // Purifying Salt not implemented
        if (weatherSun && type.equals(ElementalTypes.FIRE)
                || weatherRain && type.equals(ElementalTypes.WATER)) {
            // && binds tighter than ||, so each weather is paired only with its own type.
            totalDamage *= 1.5;
        }
        if (weatherSun && type.equals(ElementalTypes.WATER)
                || weatherRain && type.equals(ElementalTypes.FIRE)) {
            totalDamage *= 0.5;
        }
        if (reflect && isPhysical) {
            totalDamage *= 0.5;
        }
        if (lightScreen && !isPhysical) {
            totalDamage *= 0.5;
        }
        if (poweredUp) {
            totalDamage *= 1D;
        }
        // Tera Shell & Multi Scale not implemented

        double stab = 1D;
        // Tera STAB applies only while the battle state holds the TERA effect and a tera type is
        // set.
        boolean terastal = BattleStates.get(attacker.actor.battle).getPokemonState(attacker).has(BattleEffects.Custom.TERA);
        boolean adapt = attackerAbility.getName().equals("adaptability");
        if (terastal && attackerTeraType != null) {
            if (type.equals(attackerPrimaryType) || type.equals(attackerSecondaryType) || type.getName().equals(attackerTeraType.showdownId())) {
                // teraSame depends only on whether the tera type names one of the original types,
                // not on the move type.
                boolean teraSame = (attackerTeraType.showdownId().equals(attackerPrimaryType.getName())
                        || (attackerSecondaryType != null && attackerTeraType.showdownId().equals(attackerSecondaryType.getName())));
                // Terastallised: 2.25 with adaptability and 2 without when teraSame holds,
                // otherwise 1.5.
                stab = teraSame && !adapt ? 2D : teraSame && adapt ? 2.25D : 1.5D;
            }
        } else {
            if (type.equals(attackerPrimaryType) || type.equals(attackerSecondaryType)) {
                // Without tera, adaptability raises same-type STAB from 1.5 to 2.
                stab = adapt ? 2D : 1.5D;
            }
        }
        totalDamage *= stab;

        totalDamage *= TypeChart.getEffectiveness(type, defender);

        totalDamage *= random;
        // In expected mode this scales by raw accuracy, so an 80-accuracy move deals 0.8 of its
        // damage.
        totalDamage *= acc;

        // Any positive damage deals at least 1.
        return totalDamage <= 0 ? 0D : Math.max(1D, totalDamage);
    }

    /**
     * Gets the damage done from a move, with a randomised damage roll and accuracy.
     */
    public static int damage(BattlePokemon attacker, BattlePokemon defender, InBattleMove inBattleMove) {
        // Delegates after resolving the Move through TypeChart.
        return damage(attacker, defender, TypeChart.getMove(inBattleMove));
    }

    /**
     * Gets the damage done from a move, with a randomised damage roll and accuracy. Critical hits and most abilities not yet supported.
     */
    public static int damage(BattlePokemon attacker, BattlePokemon defender, Move move) {
        double damage = internalDamage(attacker, defender, move, true);
        // Rounds up, so 37.2 becomes 38.
        return (int) Math.ceil(damage);
    }

    /**
     * Gets the expected damage done from a move, assuming a random factor of 0.925 and scaled by the move's accuracy.
     */
    public static int expectedDamage(BattlePokemon attacker, BattlePokemon defender, InBattleMove inBattleMove) {
        return expectedDamage(attacker, defender, TypeChart.getMove(inBattleMove));
    }

    /**
     * Gets the expected damage done from a move, assuming a random factor of 0.925 and scaled by the move's accuracy.
     */
    public static int expectedDamage(BattlePokemon attacker, BattlePokemon defender, Move move) {
        double damage = internalDamage(attacker, defender, move, false);
        return (int) Math.ceil(damage);
    }

    /**
     * Returns the estimated damage before rounding; the damage roll and accuracy are random if {@code randomised} is set.
     */
    private static double internalDamage(BattlePokemon attacker, BattlePokemon defender, Move move, boolean randomised) {
        String damageCategory = move.getDamageCategory().getName();
        // Status moves return before any stat lookup or random draw.
        if (damageCategory.equals(DamageCategories.INSTANCE.getSTATUS().getName())) {
            return 0D;
        }
        // Any category that is neither status nor physical is treated as special and uses the
        // special stats.
        boolean isPhysicalMove = damageCategory.equals(DamageCategories.INSTANCE.getPHYSICAL().getName());

        boolean isAttackerBurned = false;
        PersistentStatusContainer statusContainer = attacker.getEffectedPokemon().getStatus();
        // A missing or expired status counts as not burned.
        if (statusContainer != null && !statusContainer.isExpired()) {
            isAttackerBurned = statusContainer.getStatus().equals(Statuses.BURN);
        }

        double acc = move.getAccuracy() / 100D;
        // With accuracy 80, a randomised draw lands between 0.8 and just under 1.0, while the
        // expected value stays at 0.8.
        double effectiveAcc = randomised ? (acc + RANDOM.nextDouble() * (1D - acc)) : acc;

        // The randomised roll spans 0.85 to just under 1.0; 0.925 is the midpoint of that range.
        double random = randomised ? (0.85D + RANDOM.nextDouble() * 0.15D) : 0.925D;

        // not a complete weather list
        boolean weatherRain = BattleEffects.Field.Weather.rain(attacker) || BattleEffects.Field.Weather.heavyrain(attacker);
        boolean weatherSun = BattleEffects.Field.Weather.harshsunlight(attacker) || BattleEffects.Field.Weather.extremelyharshsunlight(attacker);

        // Spread, parental bond, glaive rush, powered-up and screen modifiers are always passed as
        // false from here, and Hidden Power takes the attacker-specific type from TypeChart.
        return damageCore(
                attacker.getEffectedPokemon().getLevel(),
                BossAICommonUtils.getEffectiveStat(attacker, isPhysicalMove ? Stats.ATTACK : Stats.SPECIAL_ATTACK),
                BossAICommonUtils.getEffectiveStat(defender, isPhysicalMove ? Stats.DEFENCE : Stats.SPECIAL_DEFENCE),
                move.getPower(),
                isPhysicalMove,
                false, // spread
                weatherRain,
                weatherSun,
                false, // parental bond
                false, // glaive rush
                isAttackerBurned,
                false, // powered up
                false, // reflect
                false, // light screen
                BattleEffects.Pokemon.Status.any(attacker),
                move.getName().equals("hiddenpower") ? TypeChart.getHiddenPowerType(attacker) : move.getType(),
                attacker,
                defender,
                random,
                effectiveAcc
        );
    }
}
