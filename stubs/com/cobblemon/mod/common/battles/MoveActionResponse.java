// Stand-in for Cobblemon's MoveActionResponse: the "move N [target] [gimmick]" choice.
package com.cobblemon.mod.common.battles;

import java.util.List;

public class MoveActionResponse extends ShowdownActionResponse {
    private final String moveName;
    private final String targetPnx;
    private final String gimmickID;

    public MoveActionResponse(String moveName, String targetPnx, String gimmickID) {
        this.moveName = moveName;
        this.targetPnx = targetPnx;
        this.gimmickID = gimmickID;
    }

    public String getMoveName() {
        return moveName;
    }

    public String getTargetPnx() {
        return targetPnx;
    }

    public String getGimmickID() {
        return gimmickID;
    }

    @Override
    public boolean isValid(ActiveBattlePokemon activeBattlePokemon, ShowdownMoveset showdownMoveSet, boolean forceSwitch) {
        if (forceSwitch || showdownMoveSet == null) {
            return false;
        }
        InBattleMove move = showdownMoveSet.getMoves().stream().filter(it -> it.getId().equals(moveName)).findFirst().orElse(null);
        if (move == null || !move.canBeUsed()) {
            return false;
        }
        List<Targetable> targets = move.getTargets(activeBattlePokemon);
        if (targets == null) {
            return true;
        }
        if (targetPnx == null) {
            return targets.size() <= 1;
        }
        return targets.stream().anyMatch(it -> targetPnx.equals(it.getPNX()));
    }

    @Override
    public String toShowdownString(ActiveBattlePokemon activeBattlePokemon, ShowdownMoveset showdownMoveSet) {
        List<InBattleMove> moves = showdownMoveSet.getMoves();
        int index = 0;
        while (index < moves.size() && !moves.get(index).getId().equals(moveName)) {
            index++;
        }
        if (index == moves.size()) {
            throw new IllegalStateException("Move " + moveName + " is not in the moveset");
        }
        StringBuilder result = new StringBuilder("move ").append(index + 1);
        if (targetPnx != null) {
            for (Targetable target : activeBattlePokemon.getAllActivePokemon()) {
                if (targetPnx.equals(target.getPNX())) {
                    // Showdown's target location: foes count 1, 2, ... and allies -1, -2, ...
                    int digit = target.getDigit(true);
                    result.append(' ').append(target.isAllied(activeBattlePokemon) ? -digit : digit);
                }
            }
        }
        if (gimmickID != null) {
            result.append(' ').append(gimmickID);
        }
        return result.toString();
    }
}
