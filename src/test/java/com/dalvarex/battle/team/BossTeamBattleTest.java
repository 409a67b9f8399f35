/*
 * Drives boss team battles end to end. A temporary data pack of boss and team JSON is reloaded, a
 * server is started with a player holding a two-Pokémon party, and battles begin through the
 * spawnpokemonbossteam command or by sending out a Pokémon inside a structure. Tests emit
 * Cobblemon's victory, flee and faint events by hand, then check loading counts, command replies,
 * rewards, level, EV and IV penalties, and that the bosses and the team's controller entity are
 * gone. The helpers at the bottom treat battle side 1 as the player and side 2 as the team.
 */
package com.dalvarex.battle.team;

import com.dalvarex.battle.actor.WildTeamBattleActor;
import com.dalvarex.battle.ai.TeamBossBattleAI;
import com.dalvarex.data.PokemonBossTeamDefinition;
import com.dalvarex.registry.BossTeamDefinitionRegistry;
import com.dalvarex.testing.InGame;
import com.dalvarex.util.boss.BossPokemonUtil;
import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleFaintedEvent;
import com.cobblemon.mod.common.api.events.battles.BattleFledEvent;
import com.cobblemon.mod.common.api.events.battles.BattleStartedEvent;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.cobblemon.mod.common.api.events.pokemon.PokemonSentEvent;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.BattleTypes;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.Suggestion;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.loader.impl.launch.GameLauncher;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1531;
import net.minecraft.class_1792;
import net.minecraft.class_1923;
import net.minecraft.class_2170;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_26;
import net.minecraft.class_2960;
import net.minecraft.class_3195;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3264;
import net.minecraft.class_3300;
import net.minecraft.class_3449;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/** Boss team battles with the mod started as the game starts it and its data pack loaded. */
@ExtendWith(InGame.class)
class BossTeamBattleTest {
    /**
     * Two bosses and a spawn structure; winners get 2 diamonds and a grant command with {player}
     * filled in, and each fainted loser drops 3 levels, as 30 → 27 → 24 across the two losses
     * below.
     */
    private static final String RUINS_TEAM = """
            {"team_id": "ruins_team", "pokemon_unique_ids": ["ember", "leaf"], "spawn_structures": ["minecraft:ruins"],
             "defeat_rewards": {"reward_items": [{"item_id": "minecraft:diamond", "count": 2, "chance": 1.0},
                                                 {"command": "grant {player}", "chance": 1.0}]},
             "punish_rule": {"punish_items": [{"level": 3, "chance": 1.0}]}}""";
    /**
     * Three rolls of a one-entry pool give 3 emeralds, and the penalty of 50 levels, 30 Attack EVs
     * and 40 Speed IVs is large enough to reach the floors.
     */
    private static final String HARSH_TEAM = """
            {"team_id": "harsh_team", "pokemon_unique_ids": ["ember"],
             "defeat_rewards": {"reward_pools": [{"chance": 1.0, "rolls": 3, "entries": [{"item_id": "minecraft:emerald"}]}]},
             "punish_rule": {"punish_items": [{"level": 50, "evs": {"attack": 30}, "ivs": {"speed": 40}, "chance": 1.0}]}}""";

    private MinecraftServer server;
    /**
     * Created with the test instance; JUnit makes a new instance per test, so no test sees
     * another's world.
     */
    private final class_3218 world = new class_3218();
    private class_3222 player;
    private Pokemon pikachu;
    /**
     * Console output captured during the pack reload, read by the loading test.
     */
    private String reloadLog;

    @BeforeEach
    void startTheModAndLoadThePack(@TempDir Path pack) throws Exception {
        // Files go under data/test/, yet the teams are later found under the dalvarex namespace.
        write(pack, "test/bosses/ember.json", "{\"unique_id\": \"ember\", \"species_id\": \"cobblemon:charmander\"}");
        write(pack, "test/bosses/leaf.json", "{\"unique_id\": \"leaf\", \"species_id\": \"cobblemon:bulbasaur\"}");
        write(pack, "test/boss_teams/caves/ruins.json", RUINS_TEAM);
        write(pack, "test/boss_teams/harsh.json", HARSH_TEAM);
        // A team without rewards, a cut-off JSON file and a non-JSON file complete the pack
        // alongside the two valid teams.
        write(pack, "test/boss_teams/no_rewards.json", "{\"team_id\": \"poor\", \"pokemon_unique_ids\": [\"ember\"]}");
        write(pack, "test/boss_teams/broken.json", "{\"team_id\": ");
        write(pack, "test/boss_teams/notes.txt", "not a team");
        GameLauncher.initializeMod(getClass().getClassLoader(), "main");
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Standard output is redirected only for the reload, and the finally block restores it
        // even if the reload throws.
        System.setOut(new PrintStream(log, true));
        try {
            ResourceManagerHelper.get(class_3264.field_14190).reloadAll(new class_3300(class_3264.field_14190, List.of(pack)));
        } finally {
            System.setOut(out);
        }
        reloadLog = log.toString();
        server = new MinecraftServer();
        server.addWorld(world);
        // Both server lifecycle events are fired by hand, starting before started.
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(server);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
        player = server.joinPlayer("Ash", world);
        // Level 4 lets the player run the command; the command test shows level 3 hides it.
        server.setPermissionLevel(player, 4);
        // The player starts at 0, 64, 0, outside the test structure's box.
        player.method_5814(0, 64, 0);
        pikachu = pokemon("pikachu", 30);
        // Two healthy party members give the team battle two slots, making it a doubles battle.
        Cobblemon.INSTANCE.getStorage().getParty(player).set(0, pikachu);
        Cobblemon.INSTANCE.getStorage().getParty(player).set(1, pokemon("eevee", 30));
    }

    @Test
    void bossTeamsLoadFromDataPacksAndRejectedFilesAreCounted() {
        // Only the two teams with rewards are loaded, and ruins_team sits in the caves subfolder,
        // so subfolders are read.
        assertTrue(reloadLog.contains("Loaded 2 BossTeam definitions successfully, 2 failed."), reloadLog);
        assertEquals(List.of("harsh_team", "ruins_team"), BossTeamDefinitionRegistry.getAllBossTeamIdsPathOnly().stream().sorted().toList());
        // The team is found through its spawn structure and comes back under the dalvarex
        // namespace.
        assertEquals(List.of(class_2960.method_60655("dalvarex", "ruins_team")), BossTeamDefinitionRegistry
                .getBossTeamsBySpawnStructure(class_2960.method_60654("ruins")).stream().map(PokemonBossTeamDefinition::teamId).toList());
    }

    @Test
    void spawnPokemonBossTeamCommand() {
        class_2170 commands = server.method_3734();
        // Suggestions for the team argument are ids without namespace, sorted so loading order
        // does not matter.
        List<String> suggested = commands.method_9235().getCompletionSuggestions("spawnpokemonbossteam Ash ", player.method_5671())
                .join().getList().stream().map(Suggestion::getText).sorted().toList();
        assertEquals(List.of("harsh_team", "ruins_team"), suggested);

        // A namespace other than dalvarex is rejected.
        assertEquals(0, run("/spawnpokemonbossteam Ash \"other:ruins_team\""));
        assertEquals("No boss team with that id.", lastMessage());
        assertEquals(0, run("/spawnpokemonbossteam Misty ruins_team"));
        assertEquals("No player was found", lastMessage());
        boolean[] simulatorDown = {true};
        // A highest-priority listener makes the first battle start throw, then turns itself off
        // through the one-element array, which the lambda can change though the local is
        // effectively final.
        CobblemonEvents.BATTLE_STARTED_PRE.subscribe(Priority.HIGHEST, (Consumer<BattleStartedEvent.Pre>) event -> {
            if (simulatorDown[0]) {
                simulatorDown[0] = false;
                throw new IllegalStateException("the simulator is not running");
            }
        });
        assertEquals(0, run("/spawnpokemonbossteam Ash ruins_team"));
        // A failed start returns 0 with its own message, and the next attempt goes through.
        assertEquals("Could not start the boss team battle.", lastMessage());

        // The full id with the dalvarex namespace also works, quoted because an unquoted string
        // argument does not accept a colon.
        assertEquals(1, run("/spawnpokemonbossteam Ash \"dalvarex:ruins_team\""));
        assertEquals("Boss team battle started.", lastMessage());
        PokemonBattle battle = BattleRegistry.getBattleByParticipatingPlayer(player);
        assertSame(BattleTypes.INSTANCE.getDOUBLES(), battle.getFormat().getBattleType(), "one boss per healthy party member");
        WildTeamBattleActor team = (WildTeamBattleActor) battle.getSide2().getActors()[0];
        assertEquals(class_2960.method_60655("dalvarex", "ruins_team"), team.getBossTeamId());
        assertInstanceOf(TeamBossBattleAI.class, team.getBattleAI());
        // The species come from the ember and leaf boss files, sorted so the team's order is not
        // tested.
        assertEquals(List.of("bulbasaur", "charmander"), team.getTeamPokemons().stream()
                .map(p -> p.getOriginalPokemon().getSpecies().showdownId()).sorted().toList());
        for (BattlePokemon boss : team.getTeamPokemons()) {
            assertTrue(BossPokemonUtil.isBoss(boss.getOriginalPokemon()));
            assertSame(world, boss.getEntity().method_37908());
            // Each boss entity's data, read with the BATTLE_ID key, holds this battle's id.
            assertEquals(Optional.of(battle.getBattleId()), boss.getEntity().method_5841().method_12789(PokemonEntity.getBATTLE_ID()));
        }

        // Once the player is killed with a generic damage source, the command refuses them as a
        // target.
        player.method_6078(new class_1282("generic"));
        assertEquals(0, run("/spawnpokemonbossteam Ash ruins_team"));
        assertEquals("Target player not found.", lastMessage());
        // At permission level 3 the command is not known at all.
        server.setPermissionLevel(player, 3);
        assertEquals(0, run("/spawnpokemonbossteam Ash ruins_team"));
        assertTrue(lastMessage().startsWith("Unknown command"), lastMessage());
    }

    @Test
    void sendingOutAPokemonInAStructureWithBossTeamsStartsABattleOnlyTheFirstTime() {
        // A structure named ruins is registered, and a start at 2, 2 with corners 32, 0, 32 and
        // 60, 100, 60 is added for it.
        class_3195 ruins = world.method_30349().method_30530(class_7924.field_41246).register(class_2960.method_60654("ruins"), new class_3195());
        world.addStructureStart(new class_3449(ruins, new class_1923(2, 2), new class_2338(32, 0, 32), new class_2338(60, 100, 60)));
        // At 0, 64, 0 the player is outside that box.
        sendOut();
        assertNull(BattleRegistry.getBattleByParticipatingPlayer(player), "outside the structure");

        // 40, 64, 40 lies inside the box.
        player.method_5814(40, 64, 40);
        sendOut();
        PokemonBattle battle = BattleRegistry.getBattleByParticipatingPlayer(player);
        assertEquals(class_2960.method_60655("dalvarex", "ruins_team"), teamOf(battle).getBossTeamId());
        // Closing the battle must take the team's controller entity with it.
        BattleRegistry.closeBattle(battle);
        assertEquals(0, count(class_1531.class), "the team's controller leaves with the battle's end");
        // The same structure does not start a second battle for this player.
        sendOut();
        assertNull(BattleRegistry.getBattleByParticipatingPlayer(player), "the structure was entered before");

        // The saved state is written out and read by a fresh world, so the entered record survives
        // a reload; its key joins the world id, the structure id and the coordinates 2, 2.
        world.method_17983().method_125();
        class_3218 reloaded = new class_3218();
        reloaded.setPersistentStateManager(new class_26(world.method_17983().savedFiles()));
        assertTrue(StructureEnteredData.get(reloaded).hasEntered("minecraft:overworld:minecraft:ruins:2:2"));
    }

    @Test
    void aTeamBattleRewardsItsWinnersInjuresFaintedLosersAndClearsTheBosses() {
        List<String> granted = new ArrayList<>();
        // A grant command registered here records each name it receives, so the team's reward
        // command can be checked.
        server.method_3734().method_9235().register(class_2170.method_9247("grant")
                .then(class_2170.method_9244("name", StringArgumentType.word()).executes(context -> {
                    granted.add(StringArgumentType.getString(context, "name"));
                    return 1;
                })));
        // The diamond item is registered so the reward's item id resolves.
        class_1792 diamond = class_7923.field_41178.register(class_2960.method_60654("diamond"), new class_1792());

        PokemonBattle won = startTeamBattle();
        CobblemonEvents.BATTLE_VICTORY.emit(new BattleVictoryEvent(won, List.of(playerOf(won)), List.of(teamOf(won))));
        // 2 diamonds and one grant call with {player} replaced by Ash.
        assertEquals(2, player.method_31548().count(diamond));
        assertEquals(List.of("Ash"), granted);
        BattleRegistry.closeBattle(won);

        PokemonBattle lost = startTeamBattle();
        // The boss entities are gathered before the result, because afterwards they are expected
        // to be removed.
        List<PokemonEntity> bosses = bossEntities(lost);
        // Only Pikachu faints, so only it is penalised: 30 - 3 = 27.
        faint(lost, pikachu);
        CobblemonEvents.BATTLE_VICTORY.emit(new BattleVictoryEvent(lost, List.of(teamOf(lost)), List.of(playerOf(lost))));
        assertEquals(27, pikachu.getLevel());
        assertEquals("Your Pokémon were injured by the boss!", lastMessage());
        // The Pokémon's persistent data stays empty after the penalty.
        assertTrue(pikachu.getPersistentData().method_33133(), "the Pokémon is not saved into its own data");
        // Every boss entity is removed and holds no busy lock.
        assertTrue(bosses.stream().allMatch(class_1297::method_31481));
        assertTrue(bosses.stream().allMatch(boss -> boss.getBusyLocks().isEmpty()), "the team battle's lock is released");
        assertEquals(0, count(class_1531.class));
        BattleRegistry.closeBattle(lost);

        PokemonBattle fled = startTeamBattle();
        bosses = bossEntities(fled);
        faint(fled, pikachu);
        // Fleeing also penalises the fainted Pikachu, 27 - 3 = 24, and clears the bosses the same
        // way.
        CobblemonEvents.BATTLE_FLED.emit(new BattleFledEvent(fled, playerOf(fled)));
        assertEquals(24, pikachu.getLevel());
        assertTrue(bosses.stream().allMatch(class_1297::method_31481));
        assertEquals(0, count(class_1531.class));
        // No reward is given for a flee, so the count stays at the 2 from the win.
        assertEquals(2, player.method_31548().count(diamond), "only a victory over the team is rewarded");
    }

    @Test
    void teamPenaltiesFloorAtZeroHitFaintedPokemonOncePerBattleAndRewardPoolsRollTheirEntries() {
        // Pikachu starts at level 30 with 100 Attack EVs and 20 Speed IVs.
        pikachu.getEvs().set(Stats.ATTACK, 100);
        pikachu.setIV(Stats.SPEED, 20);
        Pokemon eevee = Cobblemon.INSTANCE.getStorage().getParty(player).get(1);
        PokemonBattle lost = startTeamBattle("harsh_team");
        faint(lost, pikachu);
        CobblemonEvents.BATTLE_VICTORY.emit(new BattleVictoryEvent(lost, List.of(teamOf(lost)), List.of(playerOf(lost))));
        // Victory and flee are both emitted for one battle, yet the penalty lands once: 100 - 30 =
        // 70 Attack EVs, where twice would give 40.
        CobblemonEvents.BATTLE_FLED.emit(new BattleFledEvent(lost, playerOf(lost)));
        // 30 - 50 stops at level 1, and 20 - 40 Speed IVs stops at 0.
        assertEquals(1, pikachu.getLevel());
        assertEquals(70, pikachu.getEvs().getOrDefault(Stats.ATTACK));
        assertEquals(0, pikachu.getIvs().getOrDefault(Stats.SPEED));
        // Eevee never fainted, so it keeps level 30.
        assertEquals(30, eevee.getLevel(), "it did not faint");
        BattleRegistry.closeBattle(lost);

        class_1792 emerald = class_7923.field_41178.register(class_2960.method_60654("emerald"), new class_1792());
        PokemonBattle won = startTeamBattle("harsh_team");
        CobblemonEvents.BATTLE_VICTORY.emit(new BattleVictoryEvent(won, List.of(playerOf(won)), List.of(teamOf(won))));
        // Three rolls of the single emerald entry give 3 emeralds.
        assertEquals(3, player.method_31548().count(emerald));
    }

    private PokemonBattle startTeamBattle() {
        return startTeamBattle("ruins_team");
    }

    private PokemonBattle startTeamBattle(String team) {
        // The command must report success, and the battle is then found through the player.
        assertEquals(1, run("/spawnpokemonbossteam Ash " + team));
        return BattleRegistry.getBattleByParticipatingPlayer(player);
    }

    private static WildTeamBattleActor teamOf(PokemonBattle battle) {
        // The team is the first actor on side 2.
        return (WildTeamBattleActor) battle.getSide2().getActors()[0];
    }

    private static PlayerBattleActor playerOf(PokemonBattle battle) {
        return (PlayerBattleActor) battle.getSide1().getActors()[0];
    }

    private static List<PokemonEntity> bossEntities(PokemonBattle battle) {
        return teamOf(battle).getTeamPokemons().stream().map(BattlePokemon::getEntity).toList();
    }

    private static void faint(PokemonBattle battle, Pokemon pokemon) {
        BattleActor actor = playerOf(battle);
        // Matched by identity, so the party's own Pokémon object is found; throws if it is not in
        // this battle.
        BattlePokemon fainted = actor.getPokemonList().stream().filter(p -> p.getOriginalPokemon() == pokemon).findFirst().orElseThrow();
        CobblemonEvents.BATTLE_FAINTED.emit(new BattleFaintedEvent(battle, fainted));
    }

    /**
     * Emits the post-send event as if the player had sent out Pikachu.
     */
    private void sendOut() {
        CobblemonEvents.POKEMON_SENT_POST.emit(new PokemonSentEvent.Post(pikachu));
    }

    private int run(String command) {
        // Returns the command's result: 0 on the failures above, 1 on a started battle.
        return server.method_3734().executeWithPrefix(player.method_5671(), command);
    }

    private String lastMessage() {
        List<class_2561> messages = player.getReceivedMessages();
        // Throws on an empty message list, so call it only after a message was sent.
        return messages.get(messages.size() - 1).getString();
    }

    /**
     * Counts the test world's entities of the given class.
     */
    private int count(Class<? extends class_1297> type) {
        int n = 0;
        for (class_1297 entity : world.method_27909()) {
            n += type.isInstance(entity) ? 1 : 0;
        }
        return n;
    }

    private static Pokemon pokemon(String species, int level) {
        Pokemon pokemon = new Pokemon(PokemonSpecies.getByName(species));
        pokemon.setLevel(level);
        return pokemon;
    }

    private static void write(Path pack, String path, String text) throws Exception {
        // Paths are resolved under data/, as a data pack lays them out.
        Path file = pack.resolve("data").resolve(path);
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }
}
