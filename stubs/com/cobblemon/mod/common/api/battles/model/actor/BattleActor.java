// Stand-in for Cobblemon's BattleActor: one participant of a battle with its team, active slots and current request.
package com.cobblemon.mod.common.api.battles.model.actor;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.net.NetworkPacket;
import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.BattleSide;
import com.cobblemon.mod.common.battles.ShowdownActionRequest;
import com.cobblemon.mod.common.battles.ShowdownActionResponse;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public abstract class BattleActor {
    private final UUID uuid;
    private final List<BattlePokemon> pokemonList;
    private final List<ActiveBattlePokemon> activePokemon = new ArrayList<>();
    public PokemonBattle battle;
    private BattleSide side;
    private String showdownId = "";
    private ShowdownActionRequest request;
    private final List<ShowdownActionResponse> responses = new ArrayList<>();
    private boolean mustChoose;

    protected BattleActor(UUID uuid, List<BattlePokemon> pokemonList) {
        this.uuid = uuid;
        this.pokemonList = pokemonList;
        for (BattlePokemon pokemon : pokemonList) {
            pokemon.actor = this;
        }
    }

    public abstract ActorType getType();

    public UUID getUuid() {
        return uuid;
    }

    public List<BattlePokemon> getPokemonList() {
        return pokemonList;
    }

    public List<ActiveBattlePokemon> getActivePokemon() {
        return activePokemon;
    }

    /** The players behind this actor; none for wild and NPC actors. */
    public Iterable<UUID> getPlayerUUIDs() {
        return List.of();
    }

    public PokemonBattle getBattle() {
        return battle;
    }

    public BattleSide getSide() {
        return side;
    }

    public void setSide(BattleSide side) {
        this.side = side;
    }

    /** True once the battle has placed the actor on a side. */
    public boolean isInitialized() {
        return side != null && battle != null;
    }

    public String getShowdownId() {
        return showdownId;
    }

    public void setShowdownId(String showdownId) {
        this.showdownId = showdownId;
    }

    public ShowdownActionRequest getRequest() {
        return request;
    }

    public void setRequest(ShowdownActionRequest request) {
        this.request = request;
    }

    /** The actions this actor has chosen for the coming turn. */
    public List<ShowdownActionResponse> getResponses() {
        return responses;
    }

    /** True while the battle waits for this actor to choose its actions. */
    public boolean getMustChoose() {
        return mustChoose;
    }

    public void setMustChoose(boolean mustChoose) {
        this.mustChoose = mustChoose;
    }

    /** Sends the packet to the players behind this actor; the stand-in has no network, so it goes nowhere. */
    public void sendUpdate(NetworkPacket<?> packet) {
    }
}
