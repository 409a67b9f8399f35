/*
 * Drives the client battle screens of a triples battle through clicks and checks what they draw
 * and send. Each test first builds a battle with battle(), which installs it as the client's
 * current battle and, for a boss, registers the first foe's 3-against-1 layout. It then wraps a
 * move list for the player's first Pokémon with request(). Clicks go to the shared gui, whose
 * current action selection moves from the move screen to the target screen, and to null once a
 * response is set. Drawn output is read back from a fresh drawing context for each render.
 */
package com.dalvarex.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.api.moves.Moves;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.battles.BattleFormat;
import com.cobblemon.mod.common.battles.BattleTypes;
import com.cobblemon.mod.common.battles.InBattleMove;
import com.cobblemon.mod.common.battles.MoveActionResponse;
import com.cobblemon.mod.common.battles.ShowdownMoveset;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattleActor;
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.SingleActionRequest;
import com.cobblemon.mod.common.client.gui.battle.BattleGUI;
import com.cobblemon.mod.common.client.gui.battle.subscreen.BattleMoveSelection;
import com.cobblemon.mod.common.pokemon.Gender;
import com.cobblemon.mod.common.pokemon.Species;
import com.dalvarex.client.gui.battle.BossBattleTargetSelection;
import com.dalvarex.showdown.patch.runtime.BossAsymmetricRuntimeRegistry;
import com.dalvarex.testing.InGame;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_746;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** The client mixins in a triple battle of the player's three Pokémon against p2 (427x240 window). */
@ExtendWith(InGame.class)
class BossClientBattleTest {
    /**
     * Random per test instance; battle() gives both the client's player entity and the p1 actor
     * this id, so the two match.
     */
    private final UUID playerId = UUID.randomUUID();
    /**
     * One GUI shared by the steps of a test, so its current action selection carries over from one
     * click to the next.
     */
    private final BattleGUI gui = new BattleGUI();

    @Test
    void targetedMoveOpensTheTargetScreenAndTheClickedTileSendsIt() {
        SingleActionRequest request = request(battle(true, "charizard"), "tackle", "swordsdance");
        gui.changeActionSelection(new BattleMoveSelection(gui, request));

        // A click at x 30 in the move row picks the first move, tackle; x 120 picks the second, as
        // the next test shows.
        gui.mouseClicked(30, 160);

        BossBattleTargetSelection screen = assertInstanceOf(BossBattleTargetSelection.class, gui.getCurrentActionSelection());
        // The boss's row above the player's row; only the boss can be hit by tackle.
        assertEquals(List.of(58f, 92f, 92f, 92f), screen.getTargetTiles().stream().map(BossBattleTargetSelection.TargetTile::getY).toList());
        // Tackle can reach only the boss tile; the user and its two allies are drawn but cannot be
        // chosen.
        assertEquals(List.of(true, false, false, false), screen.getTargetTiles().stream().map(BossBattleTargetSelection.TargetTile::getSelectable).toList());
        class_332 context = new class_332();
        screen.method_25394(context, 0, 0, 0f);
        // One Pokémon is drawn per tile, whether it is selectable or not.
        assertEquals(4, context.getDrawn().stream().filter(d -> d.kind().equals("pokemon")).count());
        // Opening the target screen sends nothing yet.
        assertNull(request.getResponse());

        // This point lies inside the boss tile, the row at y 58.
        gui.mouseClicked(170, 60);

        MoveActionResponse response = assertInstanceOf(MoveActionResponse.class, request.getResponse());
        assertEquals("tackle", response.getMoveName());
        // The single target is sent as the boss's position name.
        assertEquals("p2a", response.getTargetPnx());
    }

    @Test
    void selfMoveIsSentAtOnceWhileASpreadMoveGoesThroughTheScreen() {
        SingleActionRequest request = request(battle(true, "charizard"), "earthquake", "swordsdance");
        gui.changeActionSelection(new BattleMoveSelection(gui, request));
        // Swords Dance targets its user, so the click sends it without a target screen and the
        // selection is cleared.
        gui.mouseClicked(120, 160);
        assertNull(gui.getCurrentActionSelection());
        assertEquals("swordsdance", assertInstanceOf(MoveActionResponse.class, request.getResponse()).getMoveName());

        // The same request is reused; its response is replaced by the next choice.
        gui.changeActionSelection(new BattleMoveSelection(gui, request));
        gui.mouseClicked(30, 160);

        BossBattleTargetSelection screen = assertInstanceOf(BossBattleTargetSelection.class, gui.getCurrentActionSelection());
        // Earthquake hits the boss and the user's two allies, not the user.
        assertEquals(List.of(true, false, true, true), screen.getTargetTiles().stream().map(BossBattleTargetSelection.TargetTile::getSelectable).toList());
        gui.mouseClicked(170, 60);
        MoveActionResponse response = assertInstanceOf(MoveActionResponse.class, request.getResponse());
        assertEquals("earthquake", response.getMoveName());
        // A spread move goes out with no target name, even though a tile was clicked to confirm
        // it.
        assertNull(response.getTargetPnx());
    }

    @Test
    void overlayCentresTheLoneBossTileAndKeepsSlotPlacesInAFullBattle() {
        battle(true, "charizard");
        class_332 context = new class_332();
        CobblemonClient.INSTANCE.getBattleOverlay().render(context, 0f);
        // With one boss tile, the overlay places it at x 271, y 50 instead of at its slot
        // position.
        class_332.Drawn boss = tile(context, "Charizard");
        assertEquals(271f, boss.x());
        assertEquals(50f, boss.y());

        // No boss is registered here, and every Pokémon has a fresh UUID, so the registration from
        // the call above matches none of them.
        battle(false, "charizard", "blastoise", "venusaur");
        class_332 full = new class_332();
        CobblemonClient.INSTANCE.getBattleOverlay().render(full, 0f);
        // Without a boss layout the three foe tiles keep their slot rows, 30 apart.
        assertEquals(List.of(10f, 40f, 70f), List.of(tile(full, "Charizard").y(), tile(full, "Blastoise").y(), tile(full, "Venusaur").y()));
    }

    @Test
    void shiftButtonIsHiddenAndIgnoredInABossLayout() {
        BattleMoveSelection normal = new BattleMoveSelection(gui, request(battle(false, "charizard", "blastoise", "venusaur"), "tackle"));
        class_332 normalContext = new class_332();
        normal.method_25394(normalContext, 0, 0, 0f);
        // The normal layout draws the shift button, so its absence below comes from the boss
        // layout.
        assertTrue(normalContext.getDrawn().stream().anyMatch(d -> d.what().equals("shift")));

        SingleActionRequest request = request(battle(true, "charizard"), "tackle");
        BattleMoveSelection boss = new BattleMoveSelection(gui, request);
        class_332 context = new class_332();
        boss.method_25394(context, 0, 0, 0f);

        assertFalse(context.getDrawn().stream().anyMatch(d -> d.what().equals("shift")));
        // A click where the shift button would be is not handled and sends no response.
        assertFalse(boss.mousePrimaryClicked(215, 160));
        assertNull(request.getResponse());
    }

    /** The player's Pikachu, Bulbasaur and Squirtle (p1) against p2's Pokémon; with boss, p2's first is a boss laid out 3 against 1. */
    private ClientBattle battle(boolean boss, String... foes) {
        class_310.method_1551().field_1724 = new class_746(playerId);
        // A triples format, so each side has three active slots.
        ClientBattle battle = new ClientBattle(new BattleFormat("cobblemon", BattleTypes.INSTANCE.getTRIPLES(), Set.of(), 9, -1));
        ClientBattleActor player = battle.getSide1().addActor(new ClientBattleActor("p1", class_2561.method_43470("Ash"), playerId));
        for (String name : List.of("pikachu", "bulbasaur", "squirtle")) {
            player.addActive(pokemon(name));
        }
        ClientBattleActor wild = battle.getSide2().addActor(new ClientBattleActor("p2", class_2561.method_43470("Wild"), UUID.randomUUID()));
        for (String name : foes) {
            wild.addActive(pokemon(name));
        }
        if (boss) {
            // The layout is keyed by the boss's battle UUID; 3 and 1 are the counts for the two
            // sides.
            BossAsymmetricRuntimeRegistry.register(wild.getActivePokemon().get(0).getBattlePokemon().getUuid(), List.of(3, 1));
        }
        CobblemonClient.INSTANCE.setBattle(battle);
        return battle;
    }

    private static ClientBattlePokemon pokemon(String name) {
        Species species = PokemonSpecies.getByName(name);
        // The displayed name is the species name, which is what tile() matches against.
        return new ClientBattlePokemon(UUID.randomUUID(), class_2561.method_43470(species.getName()), species, 50, Gender.MALE, 100f, 100f, true);
    }

    /** The request for the player's first Pokémon (an edge slot), with the given moves. */
    private static SingleActionRequest request(ClientBattle battle, String... moves) {
        List<InBattleMove> inBattle = java.util.Arrays.stream(moves)
                .map(id -> new InBattleMove(id, 10, 10, Moves.getByName(id).getTarget(), false)).toList();
        return new SingleActionRequest(battle.getSide1().getActiveClientBattlePokemon().get(0), new ShowdownMoveset(inBattle));
    }

    private static class_332.Drawn tile(class_332 context, String name) {
        // Throws if no tile with that name was drawn, which fails the test.
        return context.getDrawn().stream().filter(d -> d.kind().equals("tile") && d.what().equals(name)).findFirst().orElseThrow();
    }
}
