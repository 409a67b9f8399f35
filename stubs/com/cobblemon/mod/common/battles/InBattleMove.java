// Stand-in for Cobblemon's InBattleMove: a move as Showdown's request offers it (id, PP, target kind, disabled).
package com.cobblemon.mod.common.battles;

import java.util.List;

public class InBattleMove {
    public String id;
    public int pp;
    public int maxpp;
    public MoveTarget target;
    public boolean disabled;
    public InBattleGimmickMove gimmickMove;

    public InBattleMove(String id, int pp, int maxpp, MoveTarget target, boolean disabled) {
        this.id = id;
        this.pp = pp;
        this.maxpp = maxpp;
        this.target = target;
        this.disabled = disabled;
    }

    public String getId() {
        return id;
    }

    public int getPp() {
        return pp;
    }

    public MoveTarget getTarget() {
        return target;
    }

    public boolean getDisabled() {
        return disabled;
    }

    public InBattleGimmickMove getGimmickMove() {
        return gimmickMove;
    }

    public boolean canBeUsed() {
        return pp > 0 && !disabled;
    }

    /** The slots the user may aim this move at; null when it takes no explicit target. */
    public List<Targetable> getTargets(ActiveBattlePokemon user) {
        return target == null ? null : target.targetList(user);
    }
}
