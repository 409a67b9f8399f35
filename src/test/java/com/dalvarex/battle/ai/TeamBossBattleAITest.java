/*
 * Checks that one AI actor controlling two bosses in a doubles battle answers both slots in a
 * single request. Each slot must get the super-effective move aimed at one of the two living foes,
 * and each reply must be legal for its own slot.
 */
package com.dalvarex.battle.ai;

import static com.dalvarex.battle.ai.AiBattles.aiActor;
import static com.dalvarex.battle.ai.AiBattles.battle;
import static com.dalvarex.battle.ai.AiBattles.mon;
import static com.dalvarex.battle.ai.AiBattles.move;
import static com.dalvarex.battle.ai.AiBattles.moveset;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.api.battles.model.actor.AIBattleActor;
import com.cobblemon.mod.common.battles.BattleTypes;
import com.cobblemon.mod.common.battles.MoveActionResponse;
import com.cobblemon.mod.common.battles.ShowdownActionRequest;
import com.cobblemon.mod.common.battles.ShowdownActionResponse;
import com.cobblemon.mod.common.battles.ShowdownMoveset;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class TeamBossBattleAITest {

    @Test
    void eachBossOfTheTeamAttacksALivingFoeWithItsBestMove() {
        // Both bosses are Fire types offered the same two moves, so each slot should reach the
        // same choice.
        AIBattleActor team = aiActor(new TeamBossBattleAI(), mon("charizard", 50), mon("arcanine", 50));
        // Vaporeon and Gyarados are both weak to Electric, so Thunderbolt wins for either boss
        // whichever foe it aims at.
        battle(BattleTypes.INSTANCE.getDOUBLES(), team, mon("vaporeon", 50), mon("gyarados", 50));

        // Five rounds expose a choice that changes between requests.
        for (int i = 0; i < 5; i++) {
            // A fresh pair of movesets is built each round, one per slot, in slot order.
            List<ShowdownMoveset> movesets = List.of(moveset(move("flamethrower"), move("thunderbolt")), moveset(move("flamethrower"), move("thunderbolt")));
            List<ShowdownActionResponse> responses = team.onChoiceRequested(new ShowdownActionRequest(movesets, List.of(false, false), null));
            for (int slot = 0; slot < 2; slot++) {
                MoveActionResponse response = assertInstanceOf(MoveActionResponse.class, responses.get(slot));
                assertEquals("thunderbolt", response.getMoveName());
                // Either foe is accepted, and the failure message shows the target actually sent.
                assertTrue(Set.of("p1a", "p1b").contains(response.getTargetPnx()), response.getTargetPnx());
                // Each reply is validated against its own slot's active Pokémon and moveset,
                // matched by index.
                assertTrue(response.isValid(team.getActivePokemon().get(slot), movesets.get(slot), false));
            }
        }
    }
}
