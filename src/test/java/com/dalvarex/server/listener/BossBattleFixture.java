/*
 * Builds a one-world, one-player server for boss battle tests and the Pokémon, items, parties and
 * battles those tests need. The constructor writes the boss definitions into a data pack, has the
 * registry read it, then adds the world and joins the player, so the instance helpers that use the
 * player work only after construction. Battles start through Main.startWildBattle with the player
 * on side 1 and the wild Pokémon on side 2. The faint and victory helpers emit Cobblemon's events
 * directly with those actors, standing in for the simulator's outcome.
 */
package com.dalvarex.server.listener;

import com.dalvarex.registry.BossConfig;
import com.dalvarex.registry.BossDefinitionRegistry;
import com.dalvarex.util.boss.BossPokemonUtil;
import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleFaintedEvent;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.battles.BattleStartResult;
import com.cobblemon.mod.common.battles.SuccessfulBattleStart;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3264;
import net.minecraft.class_3300;
import net.minecraft.class_5250;
import net.minecraft.class_7923;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;

/** A server with one world and one player, boss definitions from a data pack, and battles as Cobblemon runs them. */
final class BossBattleFixture {
    /**
     * The server and world exist as soon as the fixture is built, but the world joins the server
     * only in the constructor.
     */
    final MinecraftServer server = new MinecraftServer();
    final class_3218 world = new class_3218();
    final class_3222 player;

    /** Writes each definition (JSON) to data/test/bosses/ of a pack in the folder and loads the pack. */
    BossBattleFixture(Path pack, String... definitions) throws IOException {
        BossConfig.initialize();
        Path bosses = Files.createDirectories(pack.resolve("data/test/bosses"));
        // Each definition gets its own numbered file, so two definitions never overwrite each
        // other: three strings become boss0.json, boss1.json and boss2.json.
        for (int i = 0; i < definitions.length; i++) {
            Files.writeString(bosses.resolve("boss" + i + ".json"), definitions[i]);
        }
        // The registry is reloaded from a resource manager over the single pack folder, so it
        // reads the definitions written above.
        BossDefinitionRegistry.getInstance().onResourceManagerReload(new class_3300(class_3264.field_14190, List.of(pack)));
        server.addWorld(world);
        // This name is what the tests expect a reward command's {player} placeholder to become.
        player = server.joinPlayer("Ash", world);
    }

    static Pokemon pokemon(String species, int level) {
        Pokemon pokemon = new Pokemon(PokemonSpecies.getByName(species));
        pokemon.setLevel(level);
        return pokemon;
    }

    static Pokemon boss(String uniqueId, String species, int level) {
        Pokemon boss = pokemon(species, level);
        // The unique id must match a definition's unique_id for the boss listeners to find that
        // definition's rules.
        BossPokemonUtil.addBossFieldWithProperties(boss, uniqueId, level, false);
        return boss;
    }

    /** The item with that id, registered on first use. */
    static class_1792 item(String id) {
        class_1792 item = class_7923.field_41178.method_10223(class_2960.method_60654(id));
        // A lookup of an unknown id returns the registry's default item rather than null, so this
        // comparison is what detects a missing item; a new plain item is then registered under the
        // id, and later calls find that one.
        return item != class_1802.field_8162 ? item : class_7923.field_41178.register(class_2960.method_60654(id), new class_1792());
    }

    PlayerPartyStore party(Pokemon... team) {
        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
        // Every slot is written, so members from an earlier call do not linger: a team of two
        // fills slots 0 and 1 and clears the rest to null.
        for (int i = 0; i < PlayerPartyStore.PARTY_SIZE; i++) {
            party.set(i, i < team.length ? team[i] : null);
        }
        return party;
    }

    /** The player with this team against the wild Pokémon, started as the host starts a wild battle. */
    BattleStartResult start(Pokemon wild, Pokemon... team) {
        party(team);
        return Main.startWildBattle(player, wild);
    }

    PokemonBattle battle(Pokemon wild, Pokemon... team) {
        // The cast throws if the start was refused, so use this only where the battle is expected
        // to begin.
        return ((SuccessfulBattleStart) start(wild, team)).getBattle();
    }

    static PlayerBattleActor playerActor(PokemonBattle battle) {
        // Only the first actor of each side is read, as a wild battle has one per side.
        return (PlayerBattleActor) battle.getSide1().getActors()[0];
    }

    static BattleActor wildActor(PokemonBattle battle) {
        return battle.getSide2().getActors()[0];
    }

    static void faint(PokemonBattle battle, Pokemon pokemon) {
        // Matching is by identity with the original Pokémon object, so the argument must be the
        // same instance placed in the team; otherwise orElseThrow fails the test.
        BattlePokemon fainted = playerActor(battle).getPokemonList().stream()
                .filter(p -> p.getOriginalPokemon() == pokemon).findFirst().orElseThrow();
        CobblemonEvents.BATTLE_FAINTED.emit(new BattleFaintedEvent(battle, fainted));
    }

    static void playerWins(PokemonBattle battle) {
        // The winners list comes first and the losers second, so swapping the actors is all that
        // separates this from bossWins.
        CobblemonEvents.BATTLE_VICTORY.emit(new BattleVictoryEvent(battle, List.of(playerActor(battle)), List.of(wildActor(battle))));
    }

    static void bossWins(PokemonBattle battle) {
        CobblemonEvents.BATTLE_VICTORY.emit(new BattleVictoryEvent(battle, List.of(wildActor(battle)), List.of(playerActor(battle))));
    }

    static String key(class_2561 text) {
        // Tests compare messages by this key rather than by rendered text; the cast assumes a
        // mutable text.
        return ((class_5250) text).getKey();
    }

    String lastChatKey() {
        List<class_2561> messages = player.getReceivedMessages();
        // Null means the player has received no message at all; otherwise only the newest message
        // is looked at.
        return messages.isEmpty() ? null : key(messages.get(messages.size() - 1));
    }
}
