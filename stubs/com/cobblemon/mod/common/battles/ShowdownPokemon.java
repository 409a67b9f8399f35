// Stand-in for Cobblemon's ShowdownPokemon: one team member as Showdown's request lists it.
package com.cobblemon.mod.common.battles;

import java.util.UUID;

public class ShowdownPokemon {
    private final UUID uuid;
    private final boolean active;
    private final String condition;

    public ShowdownPokemon(UUID uuid, boolean active, String condition) {
        this.uuid = uuid;
        this.active = active;
        this.condition = condition;
    }

    public UUID getUuid() {
        return uuid;
    }

    public boolean getActive() {
        return active;
    }

    /** "hp/maxhp [status]" or "0 fnt". */
    public String getCondition() {
        return condition;
    }
}
