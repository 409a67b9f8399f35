/*
 * Translates a boss definition's battle mode into the values the battle engine needs: a Showdown
 * game type string, the slots per actor, and the slot count for each side. matches checks an
 * existing battle against a mode using slots per actor only. buildFormat combines these into a new
 * format that keeps the original battle's mod, rule set, generation and level adjustment.
 */
package com.dalvarex.battle;

import com.dalvarex.data.PokemonBossDefinition;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.BattleFormat;
import com.cobblemon.mod.common.battles.BattleType;
import com.cobblemon.mod.common.battles.BattleTypes;

import java.util.List;

import net.minecraft.class_5250;

public final class BossBattleModeSupport {

    private BossBattleModeSupport() {
    }

    /**
     * A null mode falls back to singles. Every mode with three or more player-side entries maps to
     * "triples", so five_vs_one and six_vs_one still use the triples game type.
     */
    public static String resolveGameType(PokemonBossDefinition.BattleMode battleMode) {
        if (battleMode == null) {
            return "singles";
        }
        return switch (battleMode) {
            case one_vs_one -> "singles";
            case two_vs_one -> "doubles";
            case three_vs_one, four_vs_one, five_vs_one, six_vs_one -> "triples";
        };
    }

    /**
     * Takes the wider of the two sides; for example, a mode with 2 player slots and 1 boss slot
     * gives 2. A null mode gives 1.
     */
    public static int resolveSlotsPerActor(PokemonBossDefinition.BattleMode battleMode) {
        if (battleMode == null) {
            return 1;
        }
        return Math.max(battleMode.playerSlots(), battleMode.bossSlots());
    }

    /**
     * The list is ordered side 1 then side 2, so the boss count comes first when the boss is on
     * side 1. A null mode gives one slot per side.
     */
    public static List<Integer> resolveSideSlots(PokemonBossDefinition.BattleMode battleMode, boolean bossOnSide1) {
        if (battleMode == null) {
            return List.of(1, 1);
        }
        return bossOnSide1
                ? List.of(battleMode.bossSlots(), battleMode.playerSlots())
                : List.of(battleMode.playerSlots(), battleMode.bossSlots());
    }

    /**
     * Only the slot width is compared, not the game type, so two modes with the same
     * resolveSlotsPerActor result both match the same battle. A null battle, format or battle type
     * never matches.
     */
    public static boolean matches(PokemonBattle battle, PokemonBossDefinition.BattleMode battleMode) {
        if (battle == null || battle.getFormat() == null || battle.getFormat().getBattleType() == null) {
            return false;
        }
        int expectedSlots = resolveSlotsPerActor(battleMode);
        int actualSlots = battle.getFormat().getBattleType().getSlotsPerActor();
        return actualSlots == expectedSlots;
    }

    /**
     * Returns null if the original battle, its format or the mode is missing, so callers must
     * handle the absent format. Only the battle type is rebuilt, from the resolved game type and
     * slot width.
     */
    public static BattleFormat buildFormat(PokemonBattle originalBattle, PokemonBossDefinition.BattleMode battleMode) {
        if (originalBattle == null || originalBattle.getFormat() == null || battleMode == null) {
            return null;
        }
        BattleFormat original = originalBattle.getFormat();
        String gameType = resolveGameType(battleMode);
        int slotsPerActor = resolveSlotsPerActor(battleMode);
        BattleType battleType = BattleTypes.INSTANCE.makeBattleType(gameType, resolveDisplayName(gameType), 1, slotsPerActor);
        return new BattleFormat(
                original.getMod(),
                battleType,
                original.getRuleSet(),
                original.getGen(),
                original.getAdjustLevel()
        );
    }

    /**
     * Any game type other than singles or doubles takes the triples display name, which mirrors
     * the fallback in resolveGameType.
     */
    private static class_5250 resolveDisplayName(String gameType) {
        return switch (gameType) {
            case "singles" -> BattleTypes.INSTANCE.getSINGLES().getDisplayName().method_27661();
            case "doubles" -> BattleTypes.INSTANCE.getDOUBLES().getDisplayName().method_27661();
            default -> BattleTypes.INSTANCE.getTRIPLES().getDisplayName().method_27661();
        };
    }
}
