// Stand-in for Cobblemon's ClientBattleActor: a trainer or wild actor as the client sees it, with its active slots.
package com.cobblemon.mod.common.client.battle;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_5250;

public class ClientBattleActor {
    private final String showdownId;
    private final class_5250 displayName;
    private final UUID uuid;
    private final List<ActiveClientBattlePokemon> activePokemon = new ArrayList<>();
    private ClientBattleSide side;

    public ClientBattleActor(String showdownId, class_5250 displayName, UUID uuid) {
        this.showdownId = showdownId;
        this.displayName = displayName;
        this.uuid = uuid;
    }

    public String getShowdownId() {
        return showdownId;
    }

    public class_5250 getDisplayName() {
        return displayName;
    }

    public UUID getUuid() {
        return uuid;
    }

    public ClientBattleSide getSide() {
        return side;
    }

    void setSide(ClientBattleSide side) {
        this.side = side;
    }

    public List<ActiveClientBattlePokemon> getActivePokemon() {
        return activePokemon;
    }

    /** Opens the actor's next active slot with the given Pokémon (null for an empty slot). */
    public ActiveClientBattlePokemon addActive(ClientBattlePokemon battlePokemon) {
        ActiveClientBattlePokemon active = new ActiveClientBattlePokemon(this, battlePokemon);
        activePokemon.add(active);
        return active;
    }
}
