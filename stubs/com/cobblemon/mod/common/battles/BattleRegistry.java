// Stand-in for Cobblemon's BattleRegistry: starts battles (after BATTLE_STARTED_PRE, which may cancel them) and keeps the running ones.
package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleStartedEvent;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.battles.runner.ShowdownService;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_3222;

public final class BattleRegistry {
    public static final BattleRegistry INSTANCE = new BattleRegistry();
    private static final Map<UUID, PokemonBattle> BATTLES = new ConcurrentHashMap<>();

    private BattleRegistry() {
    }

    public static BattleStartResult startBattle(BattleFormat battleFormat, BattleSide side1, BattleSide side2, boolean silent) {
        PokemonBattle battle = new PokemonBattle(battleFormat, side1, side2);
        BattleStartedEvent.Pre event = CobblemonEvents.BATTLE_STARTED_PRE.emit(new BattleStartedEvent.Pre(battle));
        if (event.isCanceled()) {
            return new ErroredBattleStart(event.getReason());
        }
        BATTLES.put(battle.getBattleId(), battle);
        INSTANCE.startShowdown(battle);
        return new SuccessfulBattleStart(battle);
    }

    /** Sends the simulator the battle's start: its format, then each actor with its packed team. */
    public void startShowdown(PokemonBattle battle) {
        List<String> messages = new ArrayList<>();
        messages.add(">start {\"formatid\":\"" + battle.getFormat().getMod() + "\"}");
        for (BattleActor actor : battle.getActors()) {
            messages.add(">player " + actor.getShowdownId() + " {\"name\":\"" + actor.getUuid()
                    + "\",\"team\":\"" + packTeam(actor.getPokemonList()) + "\"}");
        }
        ShowdownService.INSTANCE.startBattle(battle, messages.toArray(String[]::new));
    }

    /**
     * The team as packed Showdown sets joined by "]": 17 "|" fields per set (uuid, species, item,
     * current HP, ..., shiny, level, ..., and the "," misc list last); fields the stand-in does not
     * track stay empty.
     */
    public String packTeam(List<BattlePokemon> team) {
        List<String> sets = new ArrayList<>();
        for (BattlePokemon battlePokemon : team) {
            Pokemon pokemon = battlePokemon.getEffectedPokemon();
            String[] fields = new String[17];
            Arrays.fill(fields, "");
            fields[0] = pokemon.getUuid().toString();
            fields[1] = pokemon.getSpecies().showdownId();
            fields[3] = Integer.toString(pokemon.getCurrentHealth());
            fields[10] = pokemon.getShiny() ? "S" : "";
            fields[11] = Integer.toString(pokemon.getLevel());
            fields[16] = ",,,,,";
            sets.add(String.join("|", fields));
        }
        return String.join("]", sets);
    }

    /** The running battle that the player takes part in, or null. */
    public static PokemonBattle getBattleByParticipatingPlayer(class_3222 player) {
        return BATTLES.values().stream().filter(battle -> battle.getActor(player) != null).findFirst().orElse(null);
    }

    public static PokemonBattle getBattle(UUID battleId) {
        return BATTLES.get(battleId);
    }

    /** Ends a battle and forgets it. */
    public static void closeBattle(PokemonBattle battle) {
        BATTLES.remove(battle.getBattleId());
        battle.end();
    }
}
