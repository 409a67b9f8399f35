// Stand-in for Cobblemon's PlayerPartyStore: a player's six party slots, with the PC that takes the overflow.
package com.cobblemon.mod.common.api.storage.party;

import com.cobblemon.mod.common.api.storage.pc.PCStore;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_3222;
import net.minecraft.class_5455;

public class PlayerPartyStore {
    public static final int PARTY_SIZE = 6;

    private final class_3222 player;
    private final Pokemon[] slots = new Pokemon[PARTY_SIZE];
    private final PCStore pc = new PCStore();
    private final Set<Pokemon> changed = new HashSet<>();

    public PlayerPartyStore(class_3222 player) {
        this.player = player;
    }

    public UUID getPlayerUUID() {
        return player.method_5667();
    }

    public Pokemon get(int slot) {
        return slot >= 0 && slot < PARTY_SIZE ? slots[slot] : null;
    }

    /** Puts the Pokémon into the slot; the party's player becomes its owner. */
    public void set(int slot, Pokemon pokemon) {
        slots[slot] = pokemon;
        if (pokemon != null) {
            pokemon.setOwnerPlayer(player);
        }
    }

    /** Puts the Pokémon into the first free party slot, else into the PC; false when both are full. */
    public boolean add(Pokemon pokemon) {
        for (int i = 0; i < PARTY_SIZE; i++) {
            if (slots[i] == null) {
                set(i, pokemon);
                return true;
            }
        }
        pokemon.setOwnerPlayer(player);
        return pc.add(pokemon);
    }

    /** Marks a Pokémon of this party as changed, to be saved and sent to the player. */
    public void onPokemonChanged(Pokemon pokemon) {
        changed.add(pokemon);
    }

    /** The Pokémon marked changed since the store was last saved. */
    public Set<Pokemon> getChangedPokemon() {
        return changed;
    }

    /**
     * The registry argument is ignored and the PC is this store's own, whereas Cobblemon fetches
     * the player's saved PC.
     */
    public PCStore getOverflowPC(class_5455 registryAccess) {
        return pc;
    }

    /**
     * The party as battle team members, the leading Pokémon first. The stand-in hands out the
     * party's own Pokémon: it neither clones nor heals them.
     */
    public List<BattlePokemon> toBattleTeam(boolean clone, boolean healPokemon, UUID leadingPokemon) {
        List<BattlePokemon> team = new ArrayList<>();
        for (Pokemon pokemon : slots) {
            if (pokemon == null) {
                continue;
            }
            BattlePokemon battlePokemon = new BattlePokemon(pokemon);
            if (pokemon.getUuid().equals(leadingPokemon)) {
                team.add(0, battlePokemon);
            } else {
                team.add(battlePokemon);
            }
        }
        return team;
    }
}
