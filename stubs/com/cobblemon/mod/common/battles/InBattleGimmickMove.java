// Stand-in for Cobblemon's InBattleGimmickMove: the gimmick (Z / Max / Tera) form of a move offered in a request.
package com.cobblemon.mod.common.battles;

public class InBattleGimmickMove {
    private final String id;
    private final MoveTarget target;
    private final boolean disabled;

    public InBattleGimmickMove(String id, MoveTarget target, boolean disabled) {
        this.id = id;
        this.target = target;
        this.disabled = disabled;
    }

    public String getId() {
        return id;
    }

    public MoveTarget getTarget() {
        return target;
    }

    public boolean getDisabled() {
        return disabled;
    }
}
