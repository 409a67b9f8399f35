/*
 * Static helpers for a boss battle AI's move scoring: they sort Pokemon into stat profiles, map
 * lowercase move ids to categories, and turn stats into bounded scores. getEffectiveStat applies
 * stat stages to the transformed or effected form's stats. getMalusRelevance,
 * getMajorStatusUtility, estimateIncomingDamageRatio and estimateOutgoingPressure all build on it.
 * Nearly every method is stateless and reads only its arguments and battle state.
 * getSkillDiversityBonus reads a per-battle move history map that the caller owns and fills.
 */
package com.dalvarex.battle.ai.util;

import com.cobblemon.mod.common.api.battles.interpreter.BattleContext;
import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.battles.InBattleMove;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BossAICommonUtils {

    /**
     * Checks leech and curse through BattleEffects first, then scans volatile contexts by id. Any
     * exception inside the block is swallowed and the result is false, so a missing context
     * manager counts as no effect.
     */
    public static boolean hasPersistentDamageEffect(BattlePokemon pkmn) {
        try {
            if (BattleEffects.Pokemon.Volatile.leech(pkmn))
                return true;
            if (BattleEffects.Pokemon.Volatile.cursed(pkmn))
                return true;

            Collection<BattleContext> volatileCtx = pkmn.getContextManager().get(BattleContext.Type.VOLATILE);
            if (volatileCtx != null) {
                for (BattleContext context : volatileCtx) {
                    // Lowercasing makes the id checks case-insensitive, and it is also the form
                    // passed to isBindingEffect.
                    String id = context.getId().toLowerCase();
                    if (id.equals("leechseed") || id.equals("saltcure") || isBindingEffect(id)) {
                        return true;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Matches by substring, so any id containing an entry of BINDING_EFFECTS counts as binding. An
     * empty constant list always yields false.
     */
    public static boolean isBindingEffect(String effectId) {
        for (String effect : BossAICommonConstants.BINDING_EFFECTS) {
            if (effectId.contains(effect))
                return true;
        }
        return false;
    }

    /**
     * Immunity comes from substring checks on the joined type string, such as "Steel/Poison". The
     * comparisons use capitalized type names and are case-sensitive. Moves not listed here are
     * never treated as blocked.
     */
    public static boolean isStatusImmune(BattlePokemon to, String moveId, boolean isBossMode) {
        String targetType = getTypeString(to);
        return switch (moveId) {
            case "toxic", "toxicthread", "poisongas", "poisonpowder" -> targetType.contains("Steel") || targetType.contains("Poison");
            case "sleeppowder", "spore" -> targetType.contains("Grass");
            case "thunderwave" -> targetType.contains("Electric") || targetType.contains("Ground");
            case "glare" -> targetType.contains("Electric");
            case "stunspore" -> targetType.contains("Electric") || targetType.contains("Grass");
            case "willowisp" -> targetType.contains("Fire");
            case "freezedry" -> targetType.contains("Ice");
            default -> false;
        };
    }

    /**
     * Scores a candidate move against the last three entries of this battle's history, rewarding
     * moves not used recently and penalizing each repeat. A missing or empty history gets the full
     * diversity bonus.
     */
    public static double getSkillDiversityBonus(String moveId, UUID battleId,
            Map<UUID, Deque<String>> moveHistory,
            double diversityWeight, double penaltyWeight) {
        Deque<String> history = moveHistory.get(battleId);
        if (history != null && !history.isEmpty()) {
            int recentUses = 0;
            // descendingIterator walks from the tail, so the newest entries must be appended at
            // the end of the deque. For example, with [a, b, c, a] and move a, the loop checks a,
            // c, b, finds one use and returns -penaltyWeight.
            Iterator<String> it = history.descendingIterator();
            int checked = 0;
            while (it.hasNext() && checked < 3) {
                String recent = it.next();
                if (moveId.equals(recent))
                    recentUses++;
                checked++;
            }
            if (recentUses == 0)
                return diversityWeight;
            return -penaltyWeight * recentUses;
        }
        return diversityWeight;
    }

    /**
     * Compares the stat the move's damage category uses with the larger of Attack and Special
     * Attack, so 1.0 means the move uses the stronger stat. For example, Attack 120, Special
     * Attack 80 and a special move give 80/120 ≈ 0.67. Raw stats are used, with no stages. A move
     * unknown to TypeChart returns 0.5.
     */
    public static double getAtkSpAValue(BattlePokemon pkmn, InBattleMove move) {
        Move moveObj = TypeChart.getMove(move);
        if (moveObj == null)
            return 0.5;
        boolean isPhysical = moveObj.getDamageCategory().getName().equalsIgnoreCase("PHYSICAL");
        Pokemon pokemon = pkmn.getEffectedPokemon();
        int attack = pokemon.getStat(Stats.ATTACK);
        int specialAttack = pokemon.getStat(Stats.SPECIAL_ATTACK);
        return isPhysical ? (double) attack / Math.max(attack, specialAttack)
                : (double) specialAttack / Math.max(attack, specialAttack);
    }

    public static TargetType getTargetType(BattlePokemon pkmn, boolean isBossMode) {
        Pokemon pokemon = pkmn.getEffectedPokemon();
        int attack = pokemon.getStat(Stats.ATTACK);
        int specialAttack = pokemon.getStat(Stats.SPECIAL_ATTACK);
        int defense = pokemon.getStat(Stats.DEFENCE);
        int specialDefense = pokemon.getStat(Stats.SPECIAL_DEFENCE);
        int hp = pokemon.getStat(Stats.HP);
        // Boss mode lowers every threshold, so a boss classifies opponents more readily.
        int atkMin = isBossMode ? 90 : 100;
        int spaMin = isBossMode ? 90 : 100;
        int defMin = isBossMode ? 70 : 80;
        int sdefMin = isBossMode ? 70 : 80;
        double hpRatioThreshold = isBossMode ? 0.4 : 0.5;
        int defLow = isBossMode ? 50 : 60;
        int sdefLow = isBossMode ? 50 : 60;
        // The stronger of the two attack ratios is always 1.0, and both exceed 0.7 only when the
        // stats are within 30% of each other.
        double atkRatio = (double) attack / Math.max(attack, specialAttack);
        double spaRatio = (double) specialAttack / Math.max(attack, specialAttack);
        // This is the mean of both defenses over the larger one, so it exceeds 0.7 only when the
        // smaller is above 40% of the larger. For example, 100/50 gives 75/100 = 0.75.
        double defRatio = (double) (defense + specialDefense) / 2 / Math.max(defense, specialDefense);
        // Outside boss mode the value is the Pokemon's current health over its HP stat.
        double currentHpRatio = isBossMode ? (double) pkmn.getHealth() / pkmn.getMaxHealth()
                : (double) pokemon.getCurrentHealth() / hp;
        // Check order sets priority: attacker roles win over DEFENSIVE, and FRAGILE is tried only
        // after the first three fail. For example, Attack 130 and Special Attack 60 give atkRatio
        // 1.0 > 0.7 and 130 > 100, so PHYSICAL_ATTACKER.
        if (atkRatio > 0.7 && attack > atkMin)
            return TargetType.PHYSICAL_ATTACKER;
        if (spaRatio > 0.7 && specialAttack > spaMin)
            return TargetType.SPECIAL_ATTACKER;
        if (defRatio > 0.7 && defense > defMin && specialDefense > sdefMin)
            return TargetType.DEFENSIVE;
        // FRAGILE needs low health plus at least one weak defense; anything left over is BALANCED.
        if (currentHpRatio < hpRatioThreshold && (defense < defLow || specialDefense < sdefLow))
            return TargetType.FRAGILE;
        return TargetType.BALANCED;
    }

    /**
     * Joins the effected Pokemon's type names with "/", for example "Steel/Poison". With no types
     * it returns an empty string.
     */
    public static String getTypeString(BattlePokemon pkmn) {
        Pokemon pokemon = pkmn.getEffectedPokemon();
        java.lang.Iterable<ElementalType> types = pokemon.getTypes();
        StringBuilder typeString = new StringBuilder();
        for (ElementalType type : types) {
            if (typeString.length() > 0)
                typeString.append("/");
            typeString.append(type.getName());
        }
        return typeString.toString();
    }

    public static double rngSin() {
        // The sine of a uniform angle in [0, π/2) lies in [0, 1) and leans toward high values. Its
        // median is sin(π/4) ≈ 0.71.
        return Math.sin(BossAICommonConstants.RNG.nextDouble() * (Math.PI / 2));
    }

    /**
     * Two Pokemon count as teammates if their actors share a side, and a Pokemon counts as its own
     * teammate here. Null on either side gives false.
     */
    public static boolean isTeammate(BattlePokemon pkmn1, BattlePokemon pkmn2) {
        if (pkmn1 == null || pkmn2 == null)
            return false;
        return pkmn1.getActor().getSide().equals(pkmn2.getActor().getSide());
    }

    /**
     * Same side test, but the same Pokemon, matched by UUID, is not its own teammate.
     */
    public static boolean isTeammateSingleMode(BattlePokemon pkmn1, BattlePokemon pkmn2) {
        if (pkmn1 == null || pkmn2 == null)
            return false;
        return pkmn1.getActor().getSide().equals(pkmn2.getActor().getSide())
                && !pkmn1.getUuid().equals(pkmn2.getUuid());
    }

    /**
     * Null inputs and the same Pokemon are never enemies. Any other pair is an enemy when the
     * chosen teammate test fails.
     */
    public static boolean isEnemy(BattlePokemon pkmn1, BattlePokemon pkmn2, boolean isSingleMode) {
        if (pkmn1 == null || pkmn2 == null)
            return false;
        if (pkmn1.getUuid().equals(pkmn2.getUuid()))
            return false;
        return isSingleMode ? !isTeammateSingleMode(pkmn1, pkmn2) : !isTeammate(pkmn1, pkmn2);
    }

    public static boolean hasMajorStatus(BattlePokemon pkmn) {
        return getMajorStatusId(pkmn) != null;
    }

    /**
     * Returns the first status found in the order tox, psn, brn, par, slp, frz, or null. The ids
     * match those from getDesiredMajorStatusId, so callers can compare them directly.
     */
    public static String getMajorStatusId(BattlePokemon pkmn) {
        if (pkmn == null)
            return null;
        if (BattleEffects.Pokemon.Status.tox(pkmn))
            return "tox";
        if (BattleEffects.Pokemon.Status.psn(pkmn))
            return "psn";
        if (BattleEffects.Pokemon.Status.brn(pkmn))
            return "brn";
        if (BattleEffects.Pokemon.Status.par(pkmn))
            return "par";
        if (BattleEffects.Pokemon.Status.slp(pkmn))
            return "slp";
        if (BattleEffects.Pokemon.Status.frz(pkmn))
            return "frz";
        return null;
    }

    public static boolean isMajorStatusMove(String moveId) {
        return getDesiredMajorStatusId(moveId) != null;
    }

    /**
     * Maps a status move to the major status it aims to inflict. Yawn counts as a sleep move, and
     * no move maps to frz. Moves not listed return null, which is what isMajorStatusMove tests.
     */
    public static String getDesiredMajorStatusId(String moveId) {
        return switch (moveId) {
            case "toxic" -> "tox";
            case "toxicthread", "poisongas", "poisonpowder" -> "psn";
            case "willowisp" -> "brn";
            case "thunderwave", "glare", "stunspore" -> "par";
            case "spore", "sleeppowder", "yawn", "hypnosis", "sing", "grasswhistle", "lovelykiss", "darkvoid" -> "slp";
            default -> null;
        };
    }

    public static boolean isProtectLike(String moveId) {
        return switch (moveId) {
            case "protect", "kingsshield", "spikyshield", "banefulbunker", "silktrap", "obstruct", "wideguard", "quickguard", "craftyshield", "endure", "detect" -> true;
            default -> false;
        };
    }

    /**
     * Protect-like moves plus other moves that only affect the user or its side, such as
     * substitute or safeguard.
     */
    public static boolean isSelfStatusMove(String moveId) {
        return isProtectLike(moveId) || switch (moveId) {
            case "luckychant", "laserfocus", "magiccoat", "safeguard", "mist", "substitute" -> true;
            default -> false;
        };
    }

    public static boolean isSingleSelfTargetMove(MoveType mt, String moveId) {
        // Heal, cure and buff move types count as self-targeting whatever their id. Other types
        // count only when the id is a self status move.
        return mt == MoveType.HEAL || mt == MoveType.CURE || mt == MoveType.BUFF || isSelfStatusMove(moveId);
    }

    public static boolean isDelayedHeal(String moveId) {
        return "wish".equals(moveId);
    }

    /**
     * Gives fixed fractions of max HP, and unknown moves also get 0.50. Rest restores whatever is
     * missing: at 0.3 HP it returns 0.7, and a ratio at or above 1 gives 0.
     */
    public static double estimateHealFraction(String moveId, double currentHpRatio) {
        return switch (moveId) {
            case "wish", "recover", "roost", "softboiled", "synthesis", "morningsun", "moonlight", "milkdrink",
                    "slackoff", "floralhealing", "healorder", "shoreup" -> 0.50;
            case "lifedew", "lunarblessing", "junglehealing" -> 0.25;
            case "rest" -> Math.max(0.0, 1.0 - currentHpRatio);
            case "strengthsap" -> 0.50;
            default -> 0.50;
        };
    }

    /**
     * Stat keys are atk, def, spa, spd and spe. Unknown moves get an empty immutable list, which
     * callers read as no self boost.
     */
    public static List<String> getBoostedStats(String moveId) {
        return switch (moveId) {
            case "swordsdance", "howl", "meditate", "sharpen" -> List.of("atk");
            case "bulkup", "coil" -> List.of("atk", "def");
            case "nastyplot", "tailglow" -> List.of("spa");
            case "calmmind" -> List.of("spa", "spd");
            case "irondefense", "acidarmor", "barrier", "cottonguard", "defensecurl" -> List.of("def");
            case "amnesia", "charge" -> List.of("spd");
            case "agility", "rockpolish", "autotomize" -> List.of("spe");
            case "quiverdance" -> List.of("spa", "spd", "spe");
            case "dragondance" -> List.of("atk", "spe");
            case "shellsmash" -> List.of("atk", "spa", "spe");
            case "honeclaws" -> List.of("atk");
            case "growth", "workup", "takeheart" -> List.of("atk", "spa");
            case "defendorder", "cosmicpower" -> List.of("def", "spd");
            case "geomancy" -> List.of("spa", "spd", "spe");
            case "shiftgear" -> List.of("atk", "spe");
            case "victorydance" -> List.of("atk", "def", "spe");
            case "stockpile" -> List.of("def", "spd");
            case "curse" -> List.of("atk", "def");
            default -> Collections.emptyList();
        };
    }

    /**
     * Uses the same keys plus evasion. An empty result is what makes getMalusRelevance return its
     * neutral 0.5.
     */
    public static List<String> getLoweredStats(String moveId) {
        return switch (moveId) {
            case "growl", "charm", "featherdance", "babydolleyes", "playnice", "nobleroar" -> List.of("atk");
            case "tailwhip", "leer", "screech" -> List.of("def");
            case "faketears", "metalsound", "eerieimpulse", "confide" -> List.of("spa");
            case "cottonspore", "scaryface", "stringshot" -> List.of("spe");
            case "sandattack", "smokescreen", "flash", "kinesis" -> List.of("evasion");
            case "tickle" -> List.of("atk", "def");
            case "tearfullook", "partingshot" -> List.of("atk", "spa");
            case "memento" -> List.of("atk", "spa");
            case "venomdrench" -> List.of("atk", "spa", "spe");
            default -> Collections.emptyList();
        };
    }

    /**
     * Averages a relevance value for each lowered stat and clamps the result to [0, 1]. For
     * example, tickle against a PHYSICAL_ATTACKER gives (1.0 + 0.65) / 2 = 0.825.
     */
    public static double getMalusRelevance(String moveId, BattlePokemon self, BattlePokemon target, TargetType targetType) {
        List<String> lowered = getLoweredStats(moveId);
        if (lowered.isEmpty())
            return 0.5;
        double score = 0.0;
        for (String stat : lowered) {
            switch (stat) {
                case "atk" -> score += (targetType == TargetType.PHYSICAL_ATTACKER ? 1.0 : 0.45);
                case "spa" -> score += (targetType == TargetType.SPECIAL_ATTACKER ? 1.0 : 0.45);
                case "spe" -> {
                    int selfSpe = getEffectiveStat(self, Stats.SPEED);
                    int targetSpe = getEffectiveStat(target, Stats.SPEED);
                    // A speed drop is rated high when the target is at least as fast as the user,
                    // with ties counting as faster, since the drop could flip turn order.
                    score += targetSpe >= selfSpe ? 1.0 : 0.35;
                }
                case "def", "spd" -> score += (targetType == TargetType.DEFENSIVE ? 0.90 : 0.65);
                case "evasion" -> score += 0.55;
                default -> score += 0.40;
            }
        }
        return Math.max(0.0, Math.min(1.0, score / lowered.size()));
    }

    /**
     * Rates a desired major status against the target's profile. Poison suits walls, burn suits
     * physical attackers, and paralysis matters most when the target is at least as fast as the
     * user. Unknown ids get 0.50.
     */
    public static double getMajorStatusUtility(String desiredStatus, BattlePokemon self, BattlePokemon target, TargetType targetType) {
        return switch (desiredStatus) {
            case "tox", "psn" -> targetType == TargetType.DEFENSIVE ? 0.95 : 0.55;
            case "brn" -> targetType == TargetType.PHYSICAL_ATTACKER ? 0.95 : 0.45;
            case "par" -> {
                int selfSpe = getEffectiveStat(self, Stats.SPEED);
                int targetSpe = getEffectiveStat(target, Stats.SPEED);
                yield targetSpe >= selfSpe ? 0.95 : 0.60;
            }
            case "slp" -> 0.88;
            case "frz" -> 0.70;
            default -> 0.50;
        };
    }

    // Stat-stage multiplier with the stage clamped to [-6, 6].
    public static double stageMultiplier(int stage) {
        int clamped = Math.max(-6, Math.min(6, stage));
        // Positive stages give (2+n)/2 and negative stages give 2/(2-n). For example, +2 gives
        // 2.0, -2 gives 0.5, +6 gives 4.0 and -6 gives 0.25.
        return clamped >= 0 ? (2.0 + clamped) / 2.0 : 2.0 / (2.0 - clamped);
    }

    /**
     * Uses the transformed form's stat when there is one. Stats without a stage lookup, such as
     * HP, use stage 0.
     */
    public static int getEffectiveStat(BattlePokemon pkmn, Stats stat) {
        Pokemon effected = BattleStates.getTransformationOrEffected(pkmn);
        int base = effected.getStat(stat);
        int stage = switch (stat) {
            case ATTACK -> BattleEffects.Pokemon.Boost.atkStage(pkmn);
            case DEFENCE -> BattleEffects.Pokemon.Boost.defStage(pkmn);
            case SPECIAL_ATTACK -> BattleEffects.Pokemon.Boost.spaStage(pkmn);
            case SPECIAL_DEFENCE -> BattleEffects.Pokemon.Boost.spdStage(pkmn);
            case SPEED -> BattleEffects.Pokemon.Boost.speStage(pkmn);
            default -> 0;
        };
        // The floor of 1 keeps later divisions safe. For example, base 100 at stage -1 rounds
        // 66.67 to 67.
        return Math.max(1, (int) Math.round(base * stageMultiplier(stage)));
    }

    /**
     * Scores threat to the defender from the better physical or special ratio, the attacker's own
     * types, its health and its speed, clamped to [0.05, 1.25]. Null input returns 0.45.
     */
    public static double estimateIncomingDamageRatio(BattlePokemon attacker, BattlePokemon defender) {
        if (attacker == null || defender == null)
            return 0.45;
        int atk = getEffectiveStat(attacker, Stats.ATTACK);
        int spa = getEffectiveStat(attacker, Stats.SPECIAL_ATTACK);
        int def = getEffectiveStat(defender, Stats.DEFENCE);
        int spd = getEffectiveStat(defender, Stats.SPECIAL_DEFENCE);
        double rawPressure = Math.max((double) atk / Math.max(1, def), (double) spa / Math.max(1, spd));

        Pokemon atkForm = BattleStates.getTransformationOrEffected(attacker);
        ElementalType primary = atkForm.getPrimaryType();
        ElementalType secondary = atkForm.getSecondaryType();
        // typePressure starts at 1.0 and only rises, so resistances never reduce the score. It
        // uses the attacker's types, not its moves.
        double typePressure = 1.0;
        if (primary != null)
            typePressure = Math.max(typePressure, TypeChart.getEffectiveness(primary, defender));
        if (secondary != null)
            typePressure = Math.max(typePressure, TypeChart.getEffectiveness(secondary, defender));

        int atkSpe = getEffectiveStat(attacker, Stats.SPEED);
        int defSpe = getEffectiveStat(defender, Stats.SPEED);
        double speedBonus = atkSpe >= defSpe ? 0.10 : 0.0;
        double hpFactor = (double) attacker.getHealth() / Math.max(1, attacker.getMaxHealth());
        // For example, 200 Attack into 100 Defense gives 0.84, a 2x type gives +0.30, full health
        // +0.12, being faster +0.10, plus the 0.18 base, for 1.54, which clamps to 1.25.
        double score = (rawPressure * 0.42) + ((typePressure - 1.0) * 0.30) + (hpFactor * 0.12) + speedBonus + 0.18;
        return Math.max(0.05, Math.min(1.25, score));
    }

    /**
     * Halves the chosen attack-to-defense ratio and clamps it to [0, 1.2]. For example, Attack 150
     * into Defense 100 gives 0.75. Any preferredStat other than atk or spa takes the better of the
     * two ratios, and null input returns 0.5.
     */
    public static double estimateOutgoingPressure(BattlePokemon attacker, BattlePokemon defender, String preferredStat) {
        if (attacker == null || defender == null)
            return 0.5;
        int atk = getEffectiveStat(attacker, Stats.ATTACK);
        int spa = getEffectiveStat(attacker, Stats.SPECIAL_ATTACK);
        int def = getEffectiveStat(defender, Stats.DEFENCE);
        int spd = getEffectiveStat(defender, Stats.SPECIAL_DEFENCE);
        double ratio = switch (preferredStat) {
            case "atk" -> (double) atk / Math.max(1, def);
            case "spa" -> (double) spa / Math.max(1, spd);
            default -> Math.max((double) atk / Math.max(1, def), (double) spa / Math.max(1, spd));
        };
        return Math.max(0.0, Math.min(1.2, ratio / 2.0));
    }
}
