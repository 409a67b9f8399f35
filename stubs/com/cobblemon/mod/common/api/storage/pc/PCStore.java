// Stand-in for Cobblemon's PCStore: a player's PC, a list of boxes.
package com.cobblemon.mod.common.api.storage.pc;

import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.List;

public class PCStore {
    public static final int BOX_COUNT = 30;

    private final List<PCBox> boxes = new ArrayList<>();

    public PCStore() {
        for (int i = 0; i < BOX_COUNT; i++) {
            boxes.add(new PCBox());
        }
    }

    public List<PCBox> getBoxes() {
        return boxes;
    }

    /** Puts the Pokémon into the first free slot of the first box with room; false when the PC is full. */
    public boolean add(Pokemon pokemon) {
        for (PCBox box : boxes) {
            if (box.add(pokemon)) {
                return true;
            }
        }
        return false;
    }
}
