// Stand-in for Cobblemon's MoveTarget: Showdown's move target kinds and the slots a single-target kind may choose from.
package com.cobblemon.mod.common.battles;

import java.util.ArrayList;
import java.util.List;

public enum MoveTarget {
    normal, any, adjacentFoe, adjacentAlly, adjacentAllyOrSelf, allAdjacent, allAdjacentFoes, all, allySide,
    allyTeam, allies, foeSide, self, scripted, randomNormal;

    /** The slots the user may pick from; null when the move takes no explicit target. */
    public List<Targetable> targetList(Targetable user) {
        return switch (this) {
            case normal, adjacentFoe -> user.getAdjacentOpponents();
            case any -> {
                List<Targetable> others = new ArrayList<>();
                for (Targetable it : user.getAllActivePokemon()) {
                    if (it != user) {
                        others.add(it);
                    }
                }
                yield others;
            }
            case adjacentAlly -> user.getAdjacentAllies();
            case adjacentAllyOrSelf -> {
                List<Targetable> list = new ArrayList<>(user.getAdjacentAllies());
                list.add(user);
                yield list;
            }
            default -> null;
        };
    }
}
