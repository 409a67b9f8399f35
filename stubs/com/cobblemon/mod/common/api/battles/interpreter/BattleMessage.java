// Stand-in for Cobblemon's BattleMessage: one protocol line of the Showdown simulator ("|tag|arg|arg|[name] value"), with lookups of the Pokémon it names.
package com.cobblemon.mod.common.api.battles.interpreter;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

public class BattleMessage {
    private final String id;
    private final List<String> arguments = new ArrayList<>();

    public BattleMessage(String rawMessage) {
        String[] parts = (rawMessage.startsWith("|") ? rawMessage.substring(1) : rawMessage).split("\\|", -1);
        this.id = parts[0];
        for (int i = 1; i < parts.length; i++) {
            arguments.add(parts[i]);
        }
    }

    /** The line's tag, e.g. "-damage". */
    public String getId() {
        return id;
    }

    public String argumentAt(int index) {
        return index >= 0 && index < arguments.size() ? arguments.get(index) : null;
    }

    /** The value of a "[name] value" argument, or null. */
    public String optionalArgument(String name) {
        String prefix = "[" + name + "] ";
        for (String argument : arguments) {
            if (argument.startsWith(prefix)) {
                return argument.substring(prefix.length());
            }
        }
        return null;
    }

    /** "p2a: uuid" split into position and uuid; the position is "p", one digit and the slot letter. */
    public Pair<String, String> pnxAndUuid(int index) {
        return splitPnxAndUuid(argumentAt(index));
    }

    public Pair<BattleActor, ActiveBattlePokemon> actorAndActivePokemonFromOptional(PokemonBattle battle, String optionalArg) {
        Pair<String, String> pnxAndUuid = splitPnxAndUuid(optionalArgument(optionalArg));
        return pnxAndUuid == null ? null : battle.getActorAndActiveSlotFromPNX(pnxAndUuid.getFirst());
    }

    public BattlePokemon battlePokemonFromOptional(PokemonBattle battle, String optionalArg) {
        Pair<String, String> pnxAndUuid = splitPnxAndUuid(optionalArgument(optionalArg));
        return pnxAndUuid == null ? null : battle.getBattlePokemon(pnxAndUuid.getFirst(), pnxAndUuid.getSecond());
    }

    /** The battle Pokémon that the argument at index names, or null. */
    public BattlePokemon battlePokemon(int index, PokemonBattle battle) {
        Pair<String, String> pnxAndUuid = pnxAndUuid(index);
        return pnxAndUuid == null ? null : battle.getBattlePokemon(pnxAndUuid.getFirst(), pnxAndUuid.getSecond());
    }

    private static Pair<String, String> splitPnxAndUuid(String argument) {
        if (argument == null || argument.length() < 4 || argument.charAt(3) != ':') {
            return null;
        }
        return new Pair<>(argument.substring(0, 3), argument.substring(4).trim());
    }
}
