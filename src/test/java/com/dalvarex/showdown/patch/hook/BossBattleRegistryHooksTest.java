/*
 * Starts a singles battle between a player's Pikachu and a wild Mewtwo whose UUID has boss shield
 * and asymmetric data in the runtime registries, then inspects the team strings sent to Showdown.
 * The boss side's misc field gains a seventh URL-encoded JSON entry holding both records, while
 * the player's stays at six entries. Closing the battle through BattleRegistry is then expected to
 * leave both registries empty for the boss UUID.
 */
package com.dalvarex.showdown.patch.hook;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.battles.BattleFormat;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.BattleSide;
import com.cobblemon.mod.common.battles.BattleTypes;
import com.cobblemon.mod.common.battles.SuccessfulBattleStart;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.battles.actor.PokemonBattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.battles.runner.ShowdownService;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.dalvarex.showdown.patch.runtime.BossAsymmetricRuntimeRegistry;
import com.dalvarex.showdown.patch.runtime.BossShieldRuntimeRegistry;
import com.dalvarex.testing.InGame;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.loader.impl.launch.GameLauncher;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(InGame.class)
class BossBattleRegistryHooksTest {
    @Test
    void bossDataRidesInTheSeventhMiscFieldAndIsDroppedWhenTheBattleCloses() {
        // Mod initialization runs first with the test class loader, so the species lookups and the
        // battle start below happen with the mod loaded.
        GameLauncher.initializeMod(getClass().getClassLoader(), "main");
        Pokemon boss = new Pokemon(PokemonSpecies.getByName("mewtwo"));
        Pokemon mine = new Pokemon(PokemonSpecies.getByName("pikachu"));
        // The 3 here is read back below as shield.maxLayers; the other two values are not checked
        // by this test.
        BossShieldRuntimeRegistry.register(boss.getUuid(), 3, 1, 2);
        // Registered as 2 and 1, which the sent JSON renders as sideSlots [2,1].
        BossAsymmetricRuntimeRegistry.register(boss.getUuid(), 2, 1);
        PlayerBattleActor player = new PlayerBattleActor(UUID.randomUUID(), List.of(new BattlePokemon(mine)));
        PokemonBattleActor wild = new PokemonBattleActor(UUID.randomUUID(), new BattlePokemon(boss), 32F, null);

        // The cast assumes the start succeeded; any other result type fails the test with a
        // ClassCastException.
        PokemonBattle battle = ((SuccessfulBattleStart) BattleRegistry.startBattle(
                new BattleFormat("cobblemon", BattleTypes.INSTANCE.getSINGLES(), Set.of(), 9, -1),
                new BattleSide(player), new BattleSide(wild), false)).getBattle();
        // Ties the boss UUID to this battle; closing the battle later is expected to remove that
        // UUID from both registries.
        BossBattleLifecycleHooks.markTouched(battle, boss.getUuid());

        // The player side is passed first and the wild side second, which is why the player is
        // read as p1 and the boss as p2 below.
        List<String> sent = ShowdownService.INSTANCE.getSentMessages(battle.getBattleId());
        assertEquals(6, miscOfTeam(sent, "p1").length);
        // Index 6 is the seventh misc entry, present only on the boss side; it is URL-decoded
        // before being parsed as a JSON object.
        JsonObject extra = JsonParser.parseString(URLDecoder.decode(miscOfTeam(sent, "p2")[6], StandardCharsets.UTF_8)).getAsJsonObject();
        assertEquals(3, extra.getAsJsonObject("shield").get("maxLayers").getAsInt());
        assertEquals("[2,1]", extra.getAsJsonObject("asymmetric").get("sideSlots").toString());

        BattleRegistry.closeBattle(battle);
        assertNull(BossShieldRuntimeRegistry.get(boss.getUuid()));
        assertNull(BossAsymmetricRuntimeRegistry.get(boss.getUuid()));
    }

    /**
     * Takes the first ">player <id> " message, parses the JSON that starts at its first '{' and
     * reads its packed team string. Splitting on '|' with limit -1 keeps trailing empty fields, so
     * the count of 17 is exact and index 16 is the last field. That field is split on ',' the same
     * way, giving 6 entries for the player and 7 for the boss. If no such message was sent,
     * orElseThrow fails the test with NoSuchElementException.
     */
    private static String[] miscOfTeam(List<String> sent, String showdownId) {
        String player = sent.stream().filter(line -> line.startsWith(">player " + showdownId + " ")).findFirst().orElseThrow();
        String team = JsonParser.parseString(player.substring(player.indexOf('{'))).getAsJsonObject().get("team").getAsString();
        String[] fields = team.split("\\|", -1);
        assertEquals(17, fields.length);
        return fields[16].split(",", -1);
    }
}
