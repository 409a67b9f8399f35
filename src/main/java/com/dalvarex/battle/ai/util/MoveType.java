package com.dalvarex.battle.ai.util;

import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.moves.categories.DamageCategories;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.battles.MoveTarget;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

import java.util.Locale;
import java.util.Set;

/**
 * What a move does, as the boss AI scores it.
 */
public enum MoveType {
    DAMAGE, STATUS, BUFF, MALUS, HEAL, CURE, OTHER;

    private static final Set<String> HEAL_MOVES = Set.of("wish", "recover", "roost", "softboiled", "synthesis",
            "morningsun", "moonlight", "milkdrink", "slackoff", "floralhealing", "healorder", "shoreup", "lifedew",
            "lunarblessing", "junglehealing", "rest", "strengthsap");
    private static final Set<String> CURE_MOVES = Set.of("refresh", "healbell", "aromatherapy");
    private static final Set<String> SELF_KO_MOVES = Set.of("explosion", "selfdestruct", "mistyexplosion", "memento",
            "finalgambit", "healingwish", "lunardance");

    /**
     * Damaging moves by their damage category; status moves by what they do: heal, cure, raise
     * the user's stats, lower the target's, inflict a status; side and field moves on the user's
     * side count as buffs, the rest as status moves, whole-field moves as other.
     */
    public static MoveType of(Move move) {
        // Compared by name. Every category other than status, physical or special alike, counts as
        // damage.
        if (!move.getDamageCategory().getName().equals(DamageCategories.INSTANCE.getSTATUS().getName())) {
            return DAMAGE;
        }
        // The sets and the stat lookups match this name as given, so it must be in the same
        // lowercase id form.
        String id = move.getName();
        // The checks run in order: a move listed here is HEAL even if it also changes stats.
        if (HEAL_MOVES.contains(id)) {
            return HEAL;
        }
        if (CURE_MOVES.contains(id)) {
            return CURE;
        }
        // Checked before lowered stats, so a move that both raises and lowers stats is a BUFF.
        if (!BossAICommonUtils.getBoostedStats(id).isEmpty()) {
            return BUFF;
        }
        if (!BossAICommonUtils.getLoweredStats(id).isEmpty()) {
            return MALUS;
        }
        if (BossAICommonUtils.isMajorStatusMove(id) || BossAICommonUtils.isSelfStatusMove(id)) {
            return STATUS;
        }
        MoveTemplate template = move.getTemplate();
        MoveTarget target = template != null ? template.getTarget() : null;
        // With no template or no target the move can't be placed, so it is OTHER.
        if (target == null) {
            return OTHER;
        }
        return switch (target) {
            case self, allySide, allyTeam, allies, adjacentAllyOrSelf -> BUFF;
            case all -> OTHER;
            default -> STATUS;
        };
    }

    /**
     * How much the move is worth trying now, from 0 (it would fail or is wasted) to 1; moves that
     * knock the user out are held back until it is low on health.
     */
    public static double eval(BattlePokemon from, BattlePokemon target, String moveId) {
        if (from == null || moveId == null) {
            return 0.0;
        }
        // The max(1, ...) avoids dividing by zero, e.g. 30 / 120 = 0.25.
        double fromHpRatio = (double) from.getHealth() / Math.max(1, from.getMaxHealth());
        return switch (moveId) {
            case "dreameater" -> BattleEffects.Pokemon.Status.slp(target) ? 1.0 : 0.0;
            case "sleeptalk", "snore" -> BattleEffects.Pokemon.Status.slp(from) ? 1.0 : 0.0;
            // Worth nothing only at full health with no status. 999 / 1000 = 0.999 already counts
            // as full.
            case "rest" -> fromHpRatio >= 0.999 && !BattleEffects.Pokemon.Status.any(from) ? 0.0 : 1.0;
            case "refresh", "healbell", "aromatherapy" -> BattleEffects.Pokemon.Status.any(from) ? 1.0 : 0.0;
            // A null target has no status, volatile or type, so these checks fall through to 1.0.
            case "leechseed" -> BattleEffects.Pokemon.Volatile.leech(target) || hasType(target, "grass") ? 0.0 : 1.0;
            // Only a Ghost user's Curse is wasted on an already cursed target; any other user's
            // Curse keeps 1.0.
            case "curse" -> hasType(from, "ghost") && BattleEffects.Pokemon.Volatile.cursed(target) ? 0.0 : 1.0;
            case "taunt" -> BattleEffects.Pokemon.Volatile.taunt(target) ? 0.0 : 1.0;
            case "yawn" -> BattleEffects.Pokemon.Volatile.yawn(target) || BattleEffects.Pokemon.Status.any(target) ? 0.0 : 1.0;
            // Held at 0.2 only above a quarter of max health; 50 / 200 = 0.25 already gives 1.0.
            default -> SELF_KO_MOVES.contains(moveId) && fromHpRatio > 0.25 ? 0.2 : 1.0;
        };
    }

    private static boolean hasType(BattlePokemon pkmn, String typeName) {
        if (pkmn == null) {
            return false;
        }
        // Uses the copied types of a transformed Pokémon. typeName must be lowercase to match.
        for (ElementalType type : BattleStates.getTransformationOrEffected(pkmn).getTypes()) {
            if (type.getName().toLowerCase(Locale.ROOT).equals(typeName)) {
                return true;
            }
        }
        return false;
    }
}
