/*
 * Checks that a boss battle started with the AI listener registered gets the boss AI for its
 * actor, the boss's shield data for as long as the battle lasts, and the battle format of the
 * boss's chosen config. The listener is registered and the server-started event fired before any
 * battle starts. A singles config runs as started; a doubles config either refuses the player or
 * cancels the battle and starts it again in doubles on the next server task.
 */
package com.dalvarex.server.listener;

import static com.dalvarex.server.listener.BossBattleFixture.boss;
import static com.dalvarex.server.listener.BossBattleFixture.key;
import static com.dalvarex.server.listener.BossBattleFixture.pokemon;
import static com.dalvarex.server.listener.BossBattleFixture.wildActor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalvarex.network.payload.BossSyncAsymmetricPayload;
import com.dalvarex.showdown.patch.runtime.BossShieldRuntimeRegistry;
import com.dalvarex.testing.InGame;
import com.cobblemon.mod.common.api.abilities.Abilities;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.AIBattleActor;
import com.cobblemon.mod.common.api.moves.Moves;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.ErroredBattleStart;
import com.cobblemon.mod.common.battles.InBattleMove;
import com.cobblemon.mod.common.battles.MoveActionResponse;
import com.cobblemon.mod.common.battles.ShowdownActionRequest;
import com.cobblemon.mod.common.battles.ShowdownMoveset;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

/** A player's battle against a boss, started through the battle registry with the AI listener registered. */
@ExtendWith(InGame.class)
class PokemonBossAIListenerTest {
    /**
     * Config 0 is singles with two shield layers, config 1 is two against one with no shield
     * given.
     */
    private static final String TITAN = """
            {"unique_id": "titan", "species_id": "cobblemon:charizard",
             "random_configs": [{"battle_mode": "1v1", "shield_layers": 2}, {"battle_mode": "2v1"}]}""";

    private static Pokemon titan(int configIndex) {
        Pokemon boss = boss("titan", "charizard", 50);
        // Storing the config index fixes which of the random configs the boss uses, so the test
        // does not depend on a random pick.
        boss.getPersistentData().method_10569("boss_config_index", configIndex);
        boss.setAbility(Abilities.get("blaze").create());
        return boss;
    }

    /** The battle asks the boss's actor for its turn. */
    private static MoveActionResponse bossTurn(PokemonBattle battle) {
        // The cast fails unless the boss's actor is an AI actor, which is how the test sees the
        // listener's AI in place.
        AIBattleActor bossActor = (AIBattleActor) wildActor(battle);
        InBattleMove flamethrower = new InBattleMove("flamethrower", 15, 15, Moves.getByName("flamethrower").getTarget(), false);
        // A request for one active slot offering only Flamethrower with 15 of 15 PP, so the choice
        // left to the AI is the target.
        ShowdownActionRequest request = new ShowdownActionRequest(List.of(new ShowdownMoveset(List.of(flamethrower))), List.of(false), null);
        return assertInstanceOf(MoveActionResponse.class, bossActor.onChoiceRequested(request).get(0));
    }

    @Test
    void theBossGetsItsAiAndDataAndItsBattleIsRebuiltOrRefusedForItsMode(@TempDir Path pack) throws Exception {
        BossBattleFixture game = new BossBattleFixture(pack, TITAN);
        // What DalvaRex.onInitialize registers before the listener.
        PayloadTypeRegistry.playS2C().register(BossSyncAsymmetricPayload.ID, BossSyncAsymmetricPayload.CODEC);
        new PokemonBossAIListener().register();
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(game.server);

        // One against one: the battle runs as started, with the boss AI choosing and the boss's data registered until it ends.
        Pokemon single = titan(0);
        PokemonBattle battle = game.battle(single, pokemon("pikachu", 30));
        // In singles the only target is the player's one slot, p1a.
        assertEquals("p1a", bossTurn(battle).getTargetPnx());
        // The shield data is registered under the boss's UUID with config 0's two layers once the
        // battle starts.
        assertEquals(2, BossShieldRuntimeRegistry.getCurrentLayers(single.getUuid()));
        BattleRegistry.closeBattle(battle);
        // Closing the battle removes the boss's shield data.
        assertNull(BossShieldRuntimeRegistry.get(single.getUuid()));

        // Two against one needs two healthy party members.
        ErroredBattleStart refused = assertInstanceOf(ErroredBattleStart.class, game.start(titan(1), pokemon("pikachu", 30)));
        assertEquals("message.boss.challenge_too_powerful", key(refused.getReason()));

        // With two, the singles battle is cancelled and started again in the boss's format on the next server task.
        ErroredBattleStart rebuilt = assertInstanceOf(ErroredBattleStart.class, game.start(titan(1), pokemon("pikachu", 30), pokemon("eevee", 30)));
        assertEquals("message.boss.encounter_powerful", key(rebuilt.getReason()));
        // The rebuilt battle exists only after the server runs its queued tasks.
        game.server.runTasks();
        PokemonBattle doubles = BattleRegistry.getBattleByParticipatingPlayer(game.player);
        // The new battle puts two slots on each actor, and the boss AI's target is either of the
        // player's two Pokémon.
        assertEquals(2, doubles.getFormat().getBattleType().getSlotsPerActor());
        assertTrue(Set.of("p1a", "p1b").contains(bossTurn(doubles).getTargetPnx()));
    }
}
