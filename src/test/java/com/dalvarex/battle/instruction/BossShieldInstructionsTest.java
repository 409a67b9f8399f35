/*
 * Feeds the Showdown interpreter the mod's boss-shield protocol lines for a registered boss. It
 * then checks the shield registry's current layer count after each batch and the chat lines sent
 * to the player in the battle. The mod is started and a player joins a server so the messages have
 * somewhere to go.
 */
package com.dalvarex.battle.instruction;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.battles.BattleFormat;
import com.cobblemon.mod.common.battles.BattleSide;
import com.cobblemon.mod.common.battles.BattleTypes;
import com.cobblemon.mod.common.battles.ShowdownInterpreter;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.battles.actor.PokemonBattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.dalvarex.showdown.patch.runtime.BossShieldRuntimeRegistry;
import com.dalvarex.testing.InGame;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.loader.impl.launch.GameLauncher;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(InGame.class)
class BossShieldInstructionsTest {
    @Test
    void shieldLinesFollowTheLayerCountAndTellThePlayers() {
        GameLauncher.initializeMod(getClass().getClassLoader(), "main");
        class_3222 player = new MinecraftServer().joinPlayer("Ash", new class_3218());
        Pokemon boss = new Pokemon(PokemonSpecies.getByName("mewtwo"));
        // The registry is keyed by the boss's UUID, the same identifier the shield lines below
        // carry.
        BossShieldRuntimeRegistry.register(boss.getUuid(), 3, 1, 2);
        PokemonBattle battle = new PokemonBattle(new BattleFormat("cobblemon", BattleTypes.INSTANCE.getSINGLES(), Set.of(), 9, -1),
                new BattleSide(new PlayerBattleActor(player, List.of(new BattlePokemon(new Pokemon(PokemonSpecies.getByName("pikachu")))))),
                new BattleSide(new PokemonBattleActor(UUID.randomUUID(), new BattlePokemon(boss), 32F, null)));
        // The boss is on side 2 in the first slot, so its lines name it p2a followed by its UUID.
        String who = "p2a: " + boss.getUuid();

        // Several protocol lines go in one message, separated by newlines; after them the registry
        // holds 1 layer, the count the last line reports.
        ShowdownInterpreter.interpretMessage(battle, "|move|p1a: x|Thunderbolt|" + who + "\n|-bossshieldimmune|" + who + "|2\n|-bossshieldhalve|" + who + "|1");
        assertEquals(1, BossShieldRuntimeRegistry.getCurrentLayers(boss.getUuid()));
        // After the break and weaken lines the registry reads 0.
        ShowdownInterpreter.interpretMessage(battle, "|-bossshieldbreak|" + who + "\n|-bossshieldweaken|" + who + "|2");
        assertEquals(0, BossShieldRuntimeRegistry.getCurrentLayers(boss.getUuid()));
        // The recover line lifts the count back to 1, matching the 1/3 in its message.
        ShowdownInterpreter.interpretMessage(battle, "|-bossshieldrecover|" + who + "|1|1|3");
        assertEquals(1, BossShieldRuntimeRegistry.getCurrentLayers(boss.getUuid()));

        // The list is compared whole and in order, so the move line adds no chat line here and
        // each shield line adds exactly one.
        assertEquals(List.of(
                "Mewtwo's shield blocked the move! Shield layers left: 2.",
                "Mewtwo's shield took the super-effective hit and halved the damage! Shield layers left: 1.",
                "Mewtwo's shield shattered!",
                "Mewtwo is weakened without its shield for 2 turn(s).",
                "Mewtwo's shield recovered 1 layer(s): 1/3."), player.getReceivedMessages().stream().map(class_2561::getString).toList());
    }
}
