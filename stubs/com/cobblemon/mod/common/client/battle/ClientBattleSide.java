// Stand-in for Cobblemon's ClientBattleSide: the actors on one side of the client's battle.
package com.cobblemon.mod.common.client.battle;

import java.util.ArrayList;
import java.util.List;

public class ClientBattleSide {
    private final ClientBattle battle;
    private final List<ClientBattleActor> actors = new ArrayList<>();

    public ClientBattleSide(ClientBattle battle) {
        this.battle = battle;
    }

    public ClientBattle getBattle() {
        return battle;
    }

    public List<ClientBattleActor> getActors() {
        return actors;
    }

    /** Joins an actor to this side. */
    public ClientBattleActor addActor(ClientBattleActor actor) {
        actor.setSide(this);
        actors.add(actor);
        return actor;
    }

    public List<ActiveClientBattlePokemon> getActiveClientBattlePokemon() {
        List<ActiveClientBattlePokemon> result = new ArrayList<>();
        for (ClientBattleActor actor : actors) {
            result.addAll(actor.getActivePokemon());
        }
        return result;
    }
}
