// Stand-in for Cobblemon's ClientBattlePokemon: what the client knows of a Pokémon in battle (name, species, level, HP).
package com.cobblemon.mod.common.client.battle;

import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState;
import com.cobblemon.mod.common.pokemon.Gender;
import com.cobblemon.mod.common.pokemon.Species;
import com.cobblemon.mod.common.pokemon.status.PersistentStatus;

import java.util.UUID;

import net.minecraft.class_5250;

public class ClientBattlePokemon {
    private final UUID uuid;
    private final class_5250 displayName;
    private final Species species;
    private final int level;
    private final Gender gender;
    private final float maxHp;
    private final boolean hpFlat;
    private final FloatingState state = new FloatingState();
    private float hpValue;
    private PersistentStatus status;

    /** With hpFlat the HP is a number of points, otherwise a 0..1 fraction of the maximum (foes). */
    public ClientBattlePokemon(UUID uuid, class_5250 displayName, Species species, int level, Gender gender, float maxHp, float hpValue, boolean hpFlat) {
        this.uuid = uuid;
        this.displayName = displayName;
        this.species = species;
        this.level = level;
        this.gender = gender;
        this.maxHp = maxHp;
        this.hpValue = hpValue;
        this.hpFlat = hpFlat;
    }

    public UUID getUuid() {
        return uuid;
    }

    public class_5250 getDisplayName() {
        return displayName;
    }

    public Species getSpecies() {
        return species;
    }

    public int getLevel() {
        return level;
    }

    public Gender getGender() {
        return gender;
    }

    public float getMaxHp() {
        return maxHp;
    }

    public float getHpValue() {
        return hpValue;
    }

    public void setHpValue(float hpValue) {
        this.hpValue = hpValue;
    }

    public boolean isHpFlat() {
        return hpFlat;
    }

    public PersistentStatus getStatus() {
        return status;
    }

    public void setStatus(PersistentStatus status) {
        this.status = status;
    }

    public FloatingState getState() {
        return state;
    }
}
