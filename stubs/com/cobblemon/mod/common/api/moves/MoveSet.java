// Stand-in for Cobblemon's MoveSet: a Pokémon's four move slots.
package com.cobblemon.mod.common.api.moves;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MoveSet implements Iterable<Move> {
    public static final int MOVE_COUNT = 4;

    private final Move[] moves = new Move[MOVE_COUNT];
    private int changes;

    /** The moves in slot order, empty slots left out. */
    public List<Move> getMoves() {
        List<Move> result = new ArrayList<>();
        for (Move move : moves) {
            if (move != null) {
                result.add(move);
            }
        }
        return result;
    }

    /** The moves in slot order, empty slots left out. */
    @Override
    public Iterator<Move> iterator() {
        return getMoves().iterator();
    }

    public Move get(int index) {
        return moves[index];
    }

    public void setMove(int index, Move move) {
        moves[index] = move;
        update();
    }

    /** Puts the move in the first empty slot; with no empty slot nothing changes. */
    public void add(Move move) {
        for (int i = 0; i < MOVE_COUNT; i++) {
            if (moves[i] == null) {
                setMove(i, move);
                return;
            }
        }
    }

    public boolean hasSpace() {
        for (Move move : moves) {
            if (move == null) {
                return true;
            }
        }
        return false;
    }

    public void clear() {
        for (int i = 0; i < MOVE_COUNT; i++) {
            moves[i] = null;
        }
        update();
    }

    /** Tells the owner the moves changed (counted here). */
    public void update() {
        changes++;
    }

    public int getChangeCount() {
        return changes;
    }
}
