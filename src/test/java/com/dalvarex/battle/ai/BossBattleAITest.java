/*
 * Checks that the boss AI, answering for one active slot, returns a legal move response with the
 * expected move and target. Each test builds the boss's AI actor and a battle through the
 * AiBattles helpers. It then sends choice requests through the turn helper, which validates and
 * casts the reply before the move name and target are compared.
 */
package com.dalvarex.battle.ai;

import static com.dalvarex.battle.ai.AiBattles.aiActor;
import static com.dalvarex.battle.ai.AiBattles.battle;
import static com.dalvarex.battle.ai.AiBattles.mon;
import static com.dalvarex.battle.ai.AiBattles.move;
import static com.dalvarex.battle.ai.AiBattles.moveset;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.AIBattleActor;
import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.BattleTypes;
import com.cobblemon.mod.common.battles.InBattleMove;
import com.cobblemon.mod.common.battles.MoveActionResponse;
import com.cobblemon.mod.common.battles.ShowdownActionRequest;
import com.cobblemon.mod.common.battles.ShowdownActionResponse;
import com.cobblemon.mod.common.battles.ShowdownMoveset;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

import java.util.List;

import org.junit.jupiter.api.Test;

class BossBattleAITest {

    /** The battle asks the boss's actor for its turn; the boss AI answers for its one slot. */
    private static MoveActionResponse turn(AIBattleActor boss, ShowdownMoveset moveset) {
        // One moveset and one flag make a request for exactly one slot, so the reply list is read
        // at index 0.
        ShowdownActionResponse response = boss.onChoiceRequested(new ShowdownActionRequest(List.of(moveset), List.of(false), null)).get(0);
        // Validation uses the boss's first active Pokémon and the same moveset, so an illegal pick
        // fails here with its own message before any move name is compared.
        assertTrue(response.isValid(boss.getActivePokemon().get(0), moveset, false), "legal response");
        // assertInstanceOf both checks and returns the cast reply, so a switch or pass fails the
        // test at this line.
        return assertInstanceOf(MoveActionResponse.class, response);
    }

    @Test
    void picksTheSuperEffectiveMoveAgainstTheFoe() {
        // Flamethrower has the boss's own type (STAB) but Vaporeon resists it.
        BattlePokemon charizard = mon("charizard", 50);
        AIBattleActor boss = aiActor(new BossBattleAI(charizard, null), charizard);
        battle(BattleTypes.INSTANCE.getSINGLES(), boss, mon("vaporeon", 50));

        // Eight requests in a row make a pick that changes between turns show up as a failure.
        for (int i = 0; i < 8; i++) {
            MoveActionResponse response = turn(boss, moveset(move("flamethrower"), move("thunderbolt")));
            // Thunderbolt is super effective on the Water-type foe, so it must beat the resisted
            // Fire move despite STAB.
            assertEquals("thunderbolt", response.getMoveName());
            // The foe sits on side 1, so its only slot is p1a.
            assertEquals("p1a", response.getTargetPnx());
        }
    }

    @Test
    void takesTheOnlyMoveItHas() {
        BattlePokemon pikachu = mon("pikachu", 50);
        AIBattleActor boss = aiActor(new BossBattleAI(pikachu, null), pikachu);
        battle(BattleTypes.INSTANCE.getSINGLES(), boss, mon("vaporeon", 50));
        InBattleMove noPp = move("thunderbolt");
        // With no PP left Thunderbolt cannot be chosen, so the resisted Flamethrower is the only
        // legal pick.
        noPp.pp = 0;

        MoveActionResponse response = turn(boss, moveset(noPp, move("flamethrower")));
        assertEquals("flamethrower", response.getMoveName());
        assertEquals("p1a", response.getTargetPnx());

        // A locked-in move offered alone without a target is sent without one.
        InBattleMove locked = move("outrage");
        locked.target = null;
        response = turn(boss, moveset(locked));
        assertEquals("outrage", response.getMoveName());
        assertNull(response.getTargetPnx());
    }

    @Test
    void neverTargetsAFaintedFoe() {
        BattlePokemon pikachu = mon("pikachu", 50);
        AIBattleActor boss = aiActor(new BossBattleAI(pikachu, null), pikachu);
        BattlePokemon gyarados = mon("gyarados", 50);
        PokemonBattle battle = battle(BattleTypes.INSTANCE.getDOUBLES(), boss, gyarados, mon("snorlax", 50));
        ActiveBattlePokemon p1a = battle.getSide1().getActivePokemon().get(0);
        // Gyarados fills p1a and is set to 0 HP, so only Snorlax at p1b can be aimed at.
        gyarados.getEffectedPokemon().setCurrentHealth(0);

        for (int i = 0; i < 8; i++) {
            assertEquals("p1b", turn(boss, moveset(move("thunderbolt"))).getTargetPnx());
        }
        // With every foe down there is nothing to aim at.
        battle.getSide1().getActivePokemon().get(1).getBattlePokemon().getEffectedPokemon().setCurrentHealth(0);
        // The reply is checked by its Showdown text rather than its class, with p1a passed as the
        // active Pokémon it is rendered for.
        assertEquals("pass", boss.onChoiceRequested(new ShowdownActionRequest(List.of(moveset(move("thunderbolt"))), List.of(false), null))
                .get(0).toShowdownString(p1a, null));
    }
}
