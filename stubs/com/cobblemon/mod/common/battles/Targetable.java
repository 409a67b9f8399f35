// Stand-in for Cobblemon's Targetable: a battle slot that moves can target, with Showdown's adjacency rules.
package com.cobblemon.mod.common.battles;

import java.util.ArrayList;
import java.util.List;

public interface Targetable {
    String getPNX();

    String getActorShowdownId();

    BattleFormat getFormat();

    /** Every active slot of the battle, both sides. */
    Iterable<Targetable> getAllActivePokemon();

    /** The active slots of this slot's actor. */
    Iterable<Targetable> getActorPokemon();

    /** The active slots of this slot's side. */
    Iterable<Targetable> getSidePokemon();

    boolean isAllied(Targetable other);

    boolean hasPokemon();

    /** 1-based position of the slot; with checkSide, its position on the whole side when the side has several actors. */
    int getDigit(boolean checkSide);

    default List<Targetable> getAdjacent() {
        int digit = getDigit(true);
        int sideSize = getFormat().getBattleType().getPokemonPerSide();
        List<Targetable> result = new ArrayList<>();
        for (Targetable it : getAllActivePokemon()) {
            // Foes are mirrored: the foe facing slot 1 is the foe side's last slot.
            int sameSideDigit = it.isAllied(this) ? it.getDigit(true) : sideSize - it.getDigit(true) + 1;
            if (Math.abs(sameSideDigit - digit) <= 1 && it != this) {
                result.add(it);
            }
        }
        return result;
    }

    default Targetable getOppositeOpponent() {
        int digit = getDigit(true);
        int sideSize = getFormat().getBattleType().getPokemonPerSide();
        for (Targetable pokemon : getAllActivePokemon()) {
            if (!pokemon.isAllied(this) && sideSize - pokemon.getDigit(true) + 1 == digit) {
                return pokemon;
            }
        }
        throw new IllegalStateException("No opposite opponent found for targetable: " + getPNX());
    }

    default List<Targetable> getAdjacentAllies() {
        return getAdjacent().stream().filter(it -> it.isAllied(this)).toList();
    }

    default List<Targetable> getAdjacentOpponents() {
        return getAdjacent().stream().filter(it -> !it.isAllied(this)).toList();
    }

    /** The slots a spread or side move hits; null for single-target moves. */
    default List<Targetable> getMultiTargetList(MoveTarget targetType) {
        List<Targetable> allActive = new ArrayList<>();
        for (Targetable target : getAllActivePokemon()) {
            allActive.add(target);
        }
        return switch (targetType) {
            case self, scripted, randomNormal -> List.of(this);
            case allySide, allies, allyTeam -> allActive.stream().filter(x -> x.isAllied(this)).toList();
            case foeSide -> allActive.stream().filter(x -> !x.isAllied(this)).toList();
            case all -> allActive;
            case allAdjacent -> getAdjacent();
            case allAdjacentFoes -> getAdjacentOpponents();
            case any, adjacentAlly, adjacentAllyOrSelf, adjacentFoe, normal -> null;
        };
    }
}
