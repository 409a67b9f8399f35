/*
 * Checks boss targeting and position parsing in Cobblemon battles built in memory. The first two
 * tests share a triple battle of three trainer Pokémon against one boss. They differ only in
 * whether the boss's UUID is registered in BossAsymmetricRuntimeRegistry. With it, the boss has
 * three adjacent opponents and the first slot may tackle it; without it, the boss has two, and
 * that tackle is invalid. The third test builds a six-player multi battle so side ids reach p11,
 * and checks that actors, Pokémon and the optional [from] and [of] references resolve.
 */
package com.dalvarex.battle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.api.battles.interpreter.BattleMessage;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.BattleFormat;
import com.cobblemon.mod.common.battles.BattleSide;
import com.cobblemon.mod.common.battles.BattleTypes;
import com.cobblemon.mod.common.battles.InBattleMove;
import com.cobblemon.mod.common.battles.MoveActionResponse;
import com.cobblemon.mod.common.battles.MoveTarget;
import com.cobblemon.mod.common.battles.ShowdownMoveset;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.battles.actor.PokemonBattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.dalvarex.showdown.patch.runtime.BossAsymmetricRuntimeRegistry;
import com.dalvarex.testing.InGame;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_2561;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(InGame.class)
class BossAsymmetricTargetingTest {
    /**
     * One single-target tackle, so the choice string's move number is 1.
     */
    private final ShowdownMoveset moveset = new ShowdownMoveset(List.of(new InBattleMove("tackle", 35, 35, MoveTarget.normal, false)));

    @Test
    void withTheBossRegisteredAllThreeSlotsFaceTheLoneBoss() {
        PokemonBattle battle = threeSlotsAgainstOne();
        ActiveBattlePokemon boss = battle.getSide2().getActivePokemon().get(0);
        // The registration is the only step this test adds over the next one.
        BossAsymmetricRuntimeRegistry.register(boss.getBattlePokemon().getUuid(), 3, 1);
        ActiveBattlePokemon first = battle.getSide1().getActivePokemon().get(0);

        // All three trainer slots now count as adjacent to the boss.
        assertEquals(3, boss.getAdjacentOpponents().size());
        MoveActionResponse tackle = new MoveActionResponse("tackle", "p2a", null);
        // p1a targeting p2a passes validation and serializes to the exact choice string sent to
        // the simulator.
        assertTrue(tackle.isValid(first, moveset, false));
        assertEquals("move 1 +2", tackle.toShowdownString(first, moveset));
    }

    @Test
    void withoutABossEntryTheMirroredSlotsOfCobblemonStay() {
        PokemonBattle battle = threeSlotsAgainstOne();
        ActiveBattlePokemon boss = battle.getSide2().getActivePokemon().get(0);
        ActiveBattlePokemon first = battle.getSide1().getActivePokemon().get(0);

        // Without an entry the boss sees two adjacent opponents, and p1a's tackle at p2a is
        // rejected.
        assertEquals(2, boss.getAdjacentOpponents().size());
        assertFalse(new MoveActionResponse("tackle", "p2a", null).isValid(first, moveset, false));
    }

    @Test
    void positionsWithTwoDigitSideIdsResolve() {
        // Six players (p1, p3, ..., p11) against one wild Pokémon (p2).
        List<BattleActor> players = new ArrayList<>();
        // Each actor brings one Pikachu, so the sixth actor's first Pokémon is its only one.
        for (int i = 0; i < 6; i++) {
            players.add(new PlayerBattleActor(UUID.randomUUID(), List.of(battlePokemon("pikachu"))));
        }
        BattleFormat format = new BattleFormat("cobblemon",
                BattleTypes.INSTANCE.makeBattleType("multi", class_2561.method_43470("Multi"), 6, 1), Set.of(), 9, -1);
        PokemonBattle battle = new PokemonBattle(format, new BattleSide(players.toArray(BattleActor[]::new)),
                new BattleSide(new PokemonBattleActor(UUID.randomUUID(), battlePokemon("mewtwo"), 32F, null)));
        BattleActor sixth = battle.getSide1().getActors()[5];
        BattlePokemon pokemon = sixth.getPokemonList().get(0);

        // The sixth side-1 actor is p11; resolving p11a checks that the side number is read as 11
        // and not stopped after p1.
        assertSame(sixth, battle.getActorAndActiveSlotFromPNX("p11a").getFirst());
        BattleMessage message = new BattleMessage("|move|p11a: " + pokemon.getUuid() + "|Tackle|[from] p11a: " + pokemon.getUuid());
        assertSame(pokemon, message.battlePokemon(0, battle));
        // The [from] reference resolves to the same actor as the subject.
        assertSame(sixth, message.actorAndActivePokemonFromOptional(battle, "from").getFirst());
        // a bare side id without a slot letter
        assertSame(pokemon, new BattleMessage("|-heal|p11a: " + pokemon.getUuid() + "|50/100|[of] p11: " + pokemon.getUuid())
                .battlePokemonFromOptional(battle, "of"));
    }

    /** A triple battle: a trainer's three active Pokémon (p1a, p1b, p1c) against one boss (p2a). */
    private static PokemonBattle threeSlotsAgainstOne() {
        // Three Pokémon fill the three active slots of the triples format.
        BattleActor trainer = new PlayerBattleActor(UUID.randomUUID(), List.of(battlePokemon("pikachu"), battlePokemon("eevee"), battlePokemon("snorlax")));
        BattleFormat format = new BattleFormat("cobblemon", BattleTypes.INSTANCE.getTRIPLES(), Set.of(), 9, -1);
        return new PokemonBattle(format, new BattleSide(trainer),
                new BattleSide(new PokemonBattleActor(UUID.randomUUID(), battlePokemon("mewtwo"), 32F, null)));
    }

    private static BattlePokemon battlePokemon(String species) {
        // A Pokémon of the species with no further setup.
        return new BattlePokemon(new Pokemon(PokemonSpecies.getByName(species)));
    }
}
