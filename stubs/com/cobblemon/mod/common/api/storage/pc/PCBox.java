// Stand-in for Cobblemon's PCBox: one box of 30 slots in a player's PC.
package com.cobblemon.mod.common.api.storage.pc;

import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.LinkedHashMap;
import java.util.Map;

public class PCBox {
    public static final int POKEMON_PER_BOX = 30;

    private final Pokemon[] slots = new Pokemon[POKEMON_PER_BOX];

    public Pokemon get(int slot) {
        return slot >= 0 && slot < POKEMON_PER_BOX ? slots[slot] : null;
    }

    public void set(int slot, Pokemon pokemon) {
        slots[slot] = pokemon;
    }

    /** Puts the Pokémon into the first free slot; false when the box is full. */
    public boolean add(Pokemon pokemon) {
        for (int i = 0; i < POKEMON_PER_BOX; i++) {
            if (slots[i] == null) {
                slots[i] = pokemon;
                return true;
            }
        }
        return false;
    }

    /** The filled slots by slot number, in slot order. */
    public Map<Integer, Pokemon> getNonEmptySlots() {
        Map<Integer, Pokemon> filled = new LinkedHashMap<>();
        for (int i = 0; i < POKEMON_PER_BOX; i++) {
            if (slots[i] != null) {
                filled.put(i, slots[i]);
            }
        }
        return filled;
    }
}
