// Stand-in for Cobblemon's ShowdownMoveset: the moves one active slot may use this turn, from Showdown's request.
package com.cobblemon.mod.common.battles;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public class ShowdownMoveset {
    public List<InBattleMove> moves;
    /** Gimmicks the client has already chosen for this turn, so no other slot offers them again. */
    private final Set<Gimmick> pendingGimmickUsedThisTurn = EnumSet.noneOf(Gimmick.class);

    public ShowdownMoveset(List<InBattleMove> moves) {
        this.moves = moves;
    }

    public List<InBattleMove> getMoves() {
        return moves;
    }

    public Set<Gimmick> getPendingGimmickUsedThisTurn() {
        return pendingGimmickUsedThisTurn;
    }

    /** The battle gimmicks, by the word Showdown's move choice takes for them. */
    public enum Gimmick {
        MEGA_EVOLUTION("mega"), Z_POWER("zmove"), DYNAMAX("dynamax"), TERASTALLIZATION("terastallize");

        private final String id;

        Gimmick(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
