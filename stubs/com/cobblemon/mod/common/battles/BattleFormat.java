// Stand-in for Cobblemon's BattleFormat: the Showdown mod, battle type, rule set, generation and level adjustment of a battle.
package com.cobblemon.mod.common.battles;

import java.util.Set;

public class BattleFormat {
    public static final Companion Companion = new Companion();

    private final String mod;
    private final BattleType battleType;
    private final Set<String> ruleSet;
    private final int gen;
    private final int adjustLevel;

    public BattleFormat(String mod, BattleType battleType, Set<String> ruleSet, int gen, int adjustLevel) {
        this.mod = mod;
        this.battleType = battleType;
        this.ruleSet = ruleSet;
        this.gen = gen;
        this.adjustLevel = adjustLevel;
    }

    public String getMod() {
        return mod;
    }

    public BattleType getBattleType() {
        return battleType;
    }

    public Set<String> getRuleSet() {
        return ruleSet;
    }

    public int getGen() {
        return gen;
    }

    public int getAdjustLevel() {
        return adjustLevel;
    }

    /** The generation 9 formats of Cobblemon's own Showdown mod, levels left as they are. */
    public static final class Companion {
        private final BattleFormat gen9Singles = new BattleFormat("cobblemon", BattleTypes.INSTANCE.getSINGLES(), Set.of(), 9, -1);
        private final BattleFormat gen9Doubles = new BattleFormat("cobblemon", BattleTypes.INSTANCE.getDOUBLES(), Set.of(), 9, -1);
        private final BattleFormat gen9Multi = new BattleFormat("cobblemon", BattleTypes.INSTANCE.getMULTI(), Set.of(), 9, -1);

        private Companion() {
        }

        public BattleFormat getGEN_9_SINGLES() {
            return gen9Singles;
        }

        public BattleFormat getGEN_9_DOUBLES() {
            return gen9Doubles;
        }

        public BattleFormat getGEN_9_MULTI() {
            return gen9Multi;
        }
    }
}
