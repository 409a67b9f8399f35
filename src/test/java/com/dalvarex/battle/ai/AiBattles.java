package com.dalvarex.battle.ai;

import com.cobblemon.mod.common.api.abilities.Abilities;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.AIBattleActor;
import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.api.battles.model.ai.BattleAI;
import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.moves.Moves;
import com.cobblemon.mod.common.api.pokemon.Natures;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.battles.BattleFormat;
import com.cobblemon.mod.common.battles.BattleSide;
import com.cobblemon.mod.common.battles.BattleType;
import com.cobblemon.mod.common.battles.InBattleMove;
import com.cobblemon.mod.common.battles.ShowdownMoveset;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/** Battles between a player's team and an AI team, set up as Cobblemon holds them when the AI is asked for its turn. */
final class AiBattles {
    /**
     * Static helpers only.
     */
    private AiBattles() {
    }

    static BattlePokemon mon(String species, int level) {
        Pokemon pokemon = new Pokemon(PokemonSpecies.getByName(species));
        // The level is set before the nature and IVs. Stats come from all three.
        pokemon.setLevel(level);
        // Nature hardy and IVs 0, so stats and damage don't vary between runs.
        pokemon.setNature(Natures.getNature("hardy"));
        Stats.PERMANENT.forEach(stat -> pokemon.setIV(stat, 0));
        // The form's first ability is always used, so the ability does not vary between runs
        // either.
        pokemon.setAbility(Abilities.get(pokemon.getForm().getAbilities().get(0)).create());
        return new BattlePokemon(pokemon);
    }

    static InBattleMove move(String id) {
        MoveTemplate template = Moves.getByName(id);
        // The move starts at full PP as the move data gives it.
        return new InBattleMove(id, template.getPp(), template.getPp(), template.getTarget(), false);
    }

    static ShowdownMoveset moveset(InBattleMove... moves) {
        // Arrays.asList is a fixed-size list backed by the given array.
        return new ShowdownMoveset(Arrays.asList(moves));
    }

    /** An AI actor with the whole team (a wild boss or a boss team). */
    static AIBattleActor aiActor(BattleAI ai, BattlePokemon... team) {
        // The anonymous subclass exists only to fix the actor type.
        return new AIBattleActor(UUID.randomUUID(), List.of(team), ai) {
            @Override
            public ActorType getType() {
                // Every AI actor reports WILD, for a boss team as well as a wild boss.
                return ActorType.WILD;
            }
        };
    }

    /** The player's team on side 1 (p1), the AI actor on side 2 (p2). */
    static PokemonBattle battle(BattleType type, AIBattleActor ai, BattlePokemon... playerTeam) {
        PlayerBattleActor player = new PlayerBattleActor(UUID.randomUUID(), List.of(playerTeam));
        // The player is always side 1 and the AI always side 2, so the AI's positions start with
        // p2.
        return new PokemonBattle(new BattleFormat("cobblemon", type, Set.of(), 9, -1), new BattleSide(player), new BattleSide(ai));
    }
}
