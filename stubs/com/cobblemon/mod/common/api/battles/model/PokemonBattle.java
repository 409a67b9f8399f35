// Stand-in for Cobblemon's PokemonBattle: the state of one battle (format, sides, turn, field effects, end handlers); no battle engine.
package com.cobblemon.mod.common.api.battles.model;

import com.cobblemon.mod.common.api.battles.interpreter.BattleContextManager;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.BattleCaptureAction;
import com.cobblemon.mod.common.battles.BattleFormat;
import com.cobblemon.mod.common.battles.BattleSide;
import com.cobblemon.mod.common.battles.ShowdownActionResponse;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.net.messages.client.battle.BattleEndPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import net.minecraft.class_2561;
import net.minecraft.class_3222;

public class PokemonBattle {
    private final UUID battleId = UUID.randomUUID();
    private final BattleFormat format;
    private final BattleSide side1;
    private final BattleSide side2;
    private final BattleContextManager contextManager = new BattleContextManager();
    private final List<Function1<PokemonBattle, Unit>> onEndHandlers = new ArrayList<>();
    private final List<BattleCaptureAction> captureActions = new ArrayList<>();
    private final List<ShowdownActionResponse> dispatchedResponses = new ArrayList<>();
    private int turn = 1;
    private boolean ended;

    /** Places both sides' actors (p1, p3, ... on side 1; p2, p4, ... on side 2) and sends out their first Pokémon. */
    public PokemonBattle(BattleFormat format, BattleSide side1, BattleSide side2) {
        this.format = format;
        this.side1 = side1;
        this.side2 = side2;
        int slots = format.getBattleType().getSlotsPerActor();
        for (int s = 0; s < 2; s++) {
            BattleSide side = s == 0 ? side1 : side2;
            side.setBattle(this);
            BattleActor[] actors = side.getActors();
            for (int a = 0; a < actors.length; a++) {
                BattleActor actor = actors[a];
                actor.battle = this;
                actor.setSide(side);
                actor.setShowdownId("p" + (s + 1 + 2 * a));
                actor.getActivePokemon().clear();
                List<BattlePokemon> team = actor.getPokemonList();
                int placed = 0;
                for (BattlePokemon pokemon : team) {
                    if (placed >= slots) {
                        break;
                    }
                    if (pokemon.getHealth() > 0) {
                        pokemon.setSentOut(true);
                        actor.getActivePokemon().add(new ActiveBattlePokemon(actor, pokemon));
                        placed++;
                    }
                }
            }
        }
    }

    public UUID getBattleId() {
        return battleId;
    }

    public BattleFormat getFormat() {
        return format;
    }

    public BattleSide getSide1() {
        return side1;
    }

    public BattleSide getSide2() {
        return side2;
    }

    public Iterable<BattleActor> getActors() {
        List<BattleActor> actors = new ArrayList<>(List.of(side1.getActors()));
        actors.addAll(List.of(side2.getActors()));
        return actors;
    }

    /** The players behind the battle's player actors who are online. */
    public List<class_3222> getPlayers() {
        List<class_3222> players = new ArrayList<>();
        for (BattleActor actor : getActors()) {
            if (actor instanceof PlayerBattleActor playerActor && playerActor.getEntity() != null) {
                players.add(playerActor.getEntity());
            }
        }
        return players;
    }

    /** Shows every player of the battle a line of the battle log. */
    public void broadcastChatMessage(class_2561 component) {
        for (class_3222 player : getPlayers()) {
            player.method_43496(component);
        }
    }

    /** The actor and active slot at a position such as "p2a": "p" and one digit, then the slot letter. */
    public Pair<BattleActor, ActiveBattlePokemon> getActorAndActiveSlotFromPNX(String pnx) {
        String actorId = pnx.substring(0, 2);
        char letter = pnx.charAt(2);
        for (BattleActor actor : getActors()) {
            if (actor.getShowdownId().equals(actorId)) {
                for (ActiveBattlePokemon active : actor.getActivePokemon()) {
                    if (active.getLetter() == letter) {
                        return new Pair<>(actor, active);
                    }
                }
                throw new IllegalStateException("Invalid pnx: " + pnx + " - unknown pokemon");
            }
        }
        throw new IllegalStateException("Invalid pnx: " + pnx + " - unknown actor");
    }

    /** The team member with that uuid of the actor at the position ("p2" or "p2a"). */
    public BattlePokemon getBattlePokemon(String pnx, String pokemonID) {
        String actorId = pnx.substring(0, 2);
        for (BattleActor actor : getActors()) {
            if (actor.getShowdownId().equals(actorId)) {
                for (BattlePokemon pokemon : actor.getPokemonList()) {
                    if (pokemon.getUuid().toString().equals(pokemonID)) {
                        return pokemon;
                    }
                }
                throw new IllegalStateException("Invalid pnx: " + pnx + " - unknown pokemon");
            }
        }
        throw new IllegalStateException("Invalid pnx: " + pnx + " - unknown actor");
    }

    /** The actor that the player plays, or null. */
    public BattleActor getActor(class_3222 player) {
        for (BattleActor actor : getActors()) {
            for (UUID uuid : actor.getPlayerUUIDs()) {
                if (uuid.equals(player.method_5667())) {
                    return actor;
                }
            }
        }
        return null;
    }

    /** Balls thrown in this battle whose capture is under way. */
    public List<BattleCaptureAction> getCaptureActions() {
        return captureActions;
    }

    /**
     * Once no actor must still choose, the actions chosen for the turn are sent on (kept in
     * getDispatchedResponses); while one must, the battle waits for it.
     */
    public void checkForInputDispatch() {
        for (BattleActor actor : getActors()) {
            if (actor.getMustChoose()) {
                return;
            }
        }
        for (BattleActor actor : getActors()) {
            dispatchedResponses.addAll(actor.getResponses());
        }
    }

    public List<ShowdownActionResponse> getDispatchedResponses() {
        return dispatchedResponses;
    }

    public int getTurn() {
        return turn;
    }

    public void setTurn(int turn) {
        this.turn = turn;
    }

    /** Field effects such as weather. */
    public BattleContextManager getContextManager() {
        return contextManager;
    }

    public List<Function1<PokemonBattle, Unit>> getOnEndHandlers() {
        return onEndHandlers;
    }

    /**
     * Ends the battle once: tells every actor with a BattleEndPacket, runs each sent-out Pokémon's
     * post-battle entity operation, then the end handlers.
     */
    public void end() {
        if (ended) {
            return;
        }
        ended = true;
        for (BattleActor actor : getActors()) {
            actor.sendUpdate(new BattleEndPacket());
            for (BattlePokemon pokemon : actor.getPokemonList()) {
                if (pokemon.getEntity() != null) {
                    pokemon.getPostBattleEntityOperation().invoke(pokemon.getEntity());
                }
            }
        }
        for (Function1<PokemonBattle, Unit> handler : List.copyOf(onEndHandlers)) {
            handler.invoke(this);
        }
    }
}
