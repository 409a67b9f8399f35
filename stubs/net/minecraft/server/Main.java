// Stand-in for the game that loads the mod (Minecraft started by Fabric Loader): the host example, one world and one player driven from standard input.
package net.minecraft.server;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.abilities.Abilities;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.AIBattleActor;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleFaintedEvent;
import com.cobblemon.mod.common.api.events.battles.BattleFledEvent;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.cobblemon.mod.common.api.events.pokemon.PokemonSentEvent;
import com.cobblemon.mod.common.api.events.pokeball.ThrownPokeballHitEvent;
import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.moves.Moves;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.BattleCaptureAction;
import com.cobblemon.mod.common.battles.BattleFormat;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.BattleSide;
import com.cobblemon.mod.common.battles.BattleStartResult;
import com.cobblemon.mod.common.battles.ErroredBattleStart;
import com.cobblemon.mod.common.battles.InBattleMove;
import com.cobblemon.mod.common.battles.PassActionResponse;
import com.cobblemon.mod.common.battles.ShowdownActionRequest;
import com.cobblemon.mod.common.battles.ShowdownActionResponse;
import com.cobblemon.mod.common.battles.ShowdownMoveset;
import com.cobblemon.mod.common.battles.SuccessfulBattleStart;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.battles.actor.PokemonBattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.battles.runner.graal.GraalShowdownUnbundler;
import com.cobblemon.mod.common.entity.pokeball.EmptyPokeBallEntity;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.launch.GameClassLoader;
import net.fabricmc.loader.impl.launch.GameLauncher;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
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

/**
 * Started with a data-pack folder and a run folder (the game folder and working directory, holding
 * config/, showdown/ and the world's saved data), it loads the mod, unpacks Showdown, starts a
 * server with one world and joins the operator "Steve". Each line of standard
 * input is then what the player or the game does; what reaches the player, the console, the world
 * around and the inventory is printed after it, the mod's log lines as they come.
 */
public final class Main {
    /** The vanilla items the example's rewards name; the game has them all. */
    private static final List<String> ITEMS = List.of("minecraft:diamond", "minecraft:emerald");

    private final PrintStream out;
    private final MinecraftServer server;
    private final class_3218 world;
    private final class_3222 player;
    private final Map<UUID, class_1297> seen = new LinkedHashMap<>();
    private PokemonBattle shownBattle;
    private Map<class_1792, Integer> inventory = Map.of();
    private int chat;
    private int overlay;
    private int console;

    public static void main(String[] args) throws Throwable {
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        System.setProperty("org.slf4j.simpleLogger.showThreadName", "false");
        if (!(Main.class.getClassLoader() instanceof GameClassLoader)) {
            // Started from outside: Fabric Loader starts a game, with the mixins applied, which runs this class again.
            String[] launch = new String[args.length + 1];
            launch[0] = Main.class.getName();
            System.arraycopy(args, 0, launch, 1, args.length);
            GameLauncher.main(launch);
            return;
        }
        // Takes exactly two bare paths, unlike the game's own server Main, which parses named
        // options such as --nogui and --world and reads eula.txt and server.properties before
        // starting.
        if (args.length != 2) {
            throw new IllegalArgumentException("Arguments: <data-pack folder> <run folder>");
        }
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        FabricLoader.getInstance().setGameDir(Files.createDirectories(Path.of(args[1])));
        Main host = new Main(System.out, Path.of(args[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Time passes only through tick calls made for a line, unlike the real server, whose own
        // loop runs a tick about every 50 milliseconds whatever the console receives.
        for (String line = in.readLine(); line != null && host.play(line.strip()); line = in.readLine()) {
            host.report();
        }
        host.stop();
    }

    private Main(PrintStream out, Path pack) {
        this.out = out;
        // The mod's entrypoints; creating the server then creates its command manager, which registers the commands.
        GameLauncher.initializeMod(Main.class.getClassLoader(), "main", "client");
        // Cobblemon unpacks its Showdown simulator into ./showdown of the game folder, the working directory.
        new GraalShowdownUnbundler().attemptUnbundle();
        server = new MinecraftServer();
        for (String item : ITEMS) {
            class_7923.field_41178.register(class_2960.method_60654(item), new class_1792());
        }
        world = new class_3218(class_1937.OVERWORLD, -64, 320, server.method_30611(), 1L);
        world.setPersistentStateManager(new class_26(FabricLoader.getInstance().getGameDir().resolve("world/data")));
        world.fill(new class_2338(-48, 56, -48), new class_2338(48, 63, 48), class_2246.STONE);
        world.fill(new class_2338(8, 60, 8), new class_2338(16, 63, 16), class_2246.WATER);
        // A plains village starts in the chunk Steve stands in and spreads 24 blocks around it.
        class_3195 village = world.method_30349().method_30530(class_7924.field_41246).register(class_2960.method_60654("village_plains"), new class_3195());
        world.addStructureStart(new class_3449(village, new class_1923(0, 0), new class_2338(-24, 56, -24), new class_2338(24, 80, 24)));
        server.addWorld(world);
        ResourceManagerHelper.get(class_3264.field_14190).reloadAll(new class_3300(class_3264.field_14190, List.of(pack)));
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(server);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
        // The server runs for a second (20 ticks) before anyone joins.
        tick(20);
        // The player is put straight into the world with no client connection or login, unlike the
        // real server, where a connecting client logs in before the player manager places him.
        player = server.joinPlayer("Steve", world);
        server.setPermissionLevel(player, 4);
        player.method_5814(0.5, 64, 0.5);
        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
        party.set(0, pokemon("pikachu", 30, "thunderbolt", "quickattack"));
        party.set(1, pokemon("squirtle", 30, "watergun", "bite"));
        party.set(2, pokemon("eevee", 30, "tackle", "swift"));
        report();
        out.println("Steve joined (operator) with Pikachu, Squirtle and Eevee at level 30, standing at 0.5, 64, 0.5.");
    }

    private static Pokemon pokemon(String species, int level, String... moves) {
        Pokemon pokemon = new Pokemon(PokemonSpecies.getByName(species));
        pokemon.setLevel(level);
        pokemon.setAbility(Abilities.get(pokemon.getForm().getAbilities().get(0)).create());
        for (String move : moves) {
            pokemon.getMoveSet().add(Moves.getByName(move).create());
        }
        pokemon.heal();
        return pokemon;
    }

    /** Does what the line stands for; false on quit. */
    private boolean play(String line) {
        if (line.isEmpty()) {
            return true;
        }
        out.println("> " + line);
        String[] words = line.split("\\s+");
        PokemonBattle battle = BattleRegistry.getBattleByParticipatingPlayer(player);
        String word = line.startsWith("/") ? "/" : words[0];
        if (battle == null && List.of("turn", "faint", "win", "flee").contains(word)) {
            out.println("[battle] Steve is in no battle.");
            return true;
        }
        switch (word) {
            case "/" -> server.method_3734().executeWithPrefix(player.method_5671(), line);
            case "tick" -> tick(words.length > 1 && words[1].matches("\\d{1,9}") ? Integer.parseInt(words[1]) : 1);
            case "battle" -> startBattle();
            case "send" -> sendOut();
            case "exp" -> {
                Pokemon first = Cobblemon.INSTANCE.getStorage().getParty(player).get(0);
                int experience = words.length > 1 && words[1].matches("\\d{1,9}") ? Integer.parseInt(words[1]) : 0;
                out.println("[party] " + first.getSpecies().getName() + " is given " + experience + " experience.");
                first.addExperience(experience);
            }
            case "party" -> printParty();
            case "turn" -> turn(battle);
            case "faint" -> faint(battle);
            case "win" -> win(battle);
            case "flee" -> {
                CobblemonEvents.BATTLE_FLED.emit(new BattleFledEvent(battle, (PlayerBattleActor) battle.getActor(player)));
                BattleRegistry.closeBattle(battle);
                out.println("[battle] Steve fled.");
            }
            case "throw" -> throwBall(battle);
            case "quit" -> {
                return false;
            }
            default -> out.println("Type /<command>, tick N, battle, send, exp N, party, turn, faint, win, flee, throw or quit.");
        }
        return true;
    }

    /** Server ticks: the start-of-tick event, the worlds' clocks, the end-of-tick event, then the queued tasks. */
    private void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            ServerTickEvents.START_SERVER_TICK.invoker().onStartTick(server);
            world.setTime(world.method_8510() + 1);
            world.setTimeOfDay(world.method_8532() + 1);
            ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
            server.runTasks();
        }
    }

    /** The player sends out his first Pokémon that can battle, as Cobblemon does: into the world beside him, then POKEMON_SENT_POST. */
    private void sendOut() {
        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
        for (int slot = 0; slot < PlayerPartyStore.PARTY_SIZE; slot++) {
            Pokemon pokemon = party.get(slot);
            if (pokemon != null && !pokemon.isFainted()) {
                if (pokemon.getEntity() != null) {
                    // Sent out again: the one in the world is recalled first.
                    pokemon.getEntity().method_31472();
                }
                pokemon.sendOut(world, new class_243(player.method_23317() + 1, player.method_23318(), player.method_23321()), null, null);
                CobblemonEvents.POKEMON_SENT_POST.emit(new PokemonSentEvent.Post(pokemon));
                return;
            }
        }
        out.println("[battle] Steve has no Pokémon that can battle.");
    }

    /** One line for each Pokémon of the player's party: species, level, experience, IVs and EVs. */
    private void printParty() {
        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
        for (int slot = 0; slot < PlayerPartyStore.PARTY_SIZE; slot++) {
            Pokemon pokemon = party.get(slot);
            if (pokemon != null) {
                out.println("[party] " + pokemon.getSpecies().getName() + " Lv." + pokemon.getLevel() + ", experience " + pokemon.getExperience()
                        + ", IVs " + String.join("/", Stats.PERMANENT.stream().map(stat -> "" + pokemon.getIvs().getOrDefault(stat)).toList())
                        + ", EVs " + String.join("/", Stats.PERMANENT.stream().map(stat -> "" + pokemon.getEvs().getOrDefault(stat)).toList()));
            }
        }
    }

    /** The player challenges the nearest wild Pokémon out of battle, as Cobblemon starts a wild battle. */
    private void startBattle() {
        PokemonEntity wild = nearestWild();
        if (BattleRegistry.getBattleByParticipatingPlayer(player) != null || wild == null) {
            out.println("[battle] " + (wild == null ? "No wild Pokémon around." : "Steve is already in a battle."));
            return;
        }
        BattleStartResult result = startWildBattle(player, wild.getPokemon());
        if (result instanceof SuccessfulBattleStart started) {
            wild.setBattleId(started.getBattle().getBattleId());
            out.println("[battle] Steve challenges " + wild.method_5477().getString() + ".");
        } else {
            player.method_43496(((ErroredBattleStart) result).getReason());
        }
    }

    /** The player's party against the wild Pokémon in a singles battle, started through the battle registry. */
    public static BattleStartResult startWildBattle(class_3222 player, Pokemon wild) {
        PlayerBattleActor playerActor = new PlayerBattleActor(player, Cobblemon.INSTANCE.getStorage().getParty(player).toBattleTeam(false, false, null));
        PokemonBattleActor wildActor = new PokemonBattleActor(wild.getUuid(), new BattlePokemon(wild), 0F, null);
        return BattleRegistry.startBattle(BattleFormat.Companion.getGEN_9_SINGLES(), new BattleSide(playerActor), new BattleSide(wildActor), false);
    }

    private PokemonEntity nearestWild() {
        List<PokemonEntity> wild = new ArrayList<>();
        for (class_1297 entity : world.method_27909()) {
            if (entity instanceof PokemonEntity pokemon && pokemon.method_5805() && pokemon.getPokemon().getOwnerPlayer() == null
                    && pokemon.method_5841().method_12789(PokemonEntity.getBATTLE_ID()).isEmpty()) {
                wild.add(pokemon);
            }
        }
        return wild.stream().min(Comparator.comparingDouble(pokemon -> Math.pow(pokemon.method_23317() - player.method_23317(), 2)
                + Math.pow(pokemon.method_23318() - player.method_23318(), 2) + Math.pow(pokemon.method_23321() - player.method_23321(), 2))).orElse(null);
    }

    /** Showdown asks each AI actor for its action: each active slot offers its Pokémon's moves. */
    private void turn(PokemonBattle battle) {
        for (BattleActor actor : battle.getActors()) {
            if (!(actor instanceof AIBattleActor ai) || ai.getBattleAI() == null) {
                continue;
            }
            List<ShowdownMoveset> movesets = new ArrayList<>();
            List<Boolean> forceSwitch = new ArrayList<>();
            for (ActiveBattlePokemon active : ai.getActivePokemon()) {
                List<InBattleMove> moves = new ArrayList<>();
                for (Move move : active.getBattlePokemon().getEffectedPokemon().getMoveSet()) {
                    moves.add(new InBattleMove(move.getName(), move.getCurrentPp(), move.getMaxPp(), move.getTemplate().getTarget(), false));
                }
                movesets.add(new ShowdownMoveset(moves));
                forceSwitch.add(false);
            }
            List<ShowdownActionResponse> chosen = ai.onChoiceRequested(new ShowdownActionRequest(movesets, forceSwitch, null));
            for (int i = 0; i < chosen.size(); i++) {
                ActiveBattlePokemon active = ai.getActivePokemon().get(i);
                out.println("[battle] " + active.getPNX() + " " + active.getBattlePokemon().getName().getString() + ": "
                        + chosen.get(i).toShowdownString(active, movesets.get(i)));
            }
        }
    }

    /** The player's first active Pokémon still standing faints. */
    private void faint(PokemonBattle battle) {
        for (ActiveBattlePokemon active : battle.getActor(player).getActivePokemon()) {
            BattlePokemon pokemon = active.getBattlePokemon();
            if (pokemon != null && pokemon.getHealth() > 0) {
                pokemon.getEffectedPokemon().setCurrentHealth(0);
                out.println("[battle] " + pokemon.getName().getString() + " fainted.");
                CobblemonEvents.BATTLE_FAINTED.emit(new BattleFaintedEvent(battle, pokemon));
                return;
            }
        }
    }

    /** The player's side wins: the losers' Pokémon are fainted, the battle ends and the wild ones out in the world die. */
    private void win(PokemonBattle battle) {
        BattleSide side = battle.getActor(player).getSide();
        List<BattleActor> losers = List.of(side.getOppositeSide().getActors());
        for (BattleActor loser : losers) {
            loser.getPokemonList().forEach(pokemon -> pokemon.getEffectedPokemon().setCurrentHealth(0));
        }
        CobblemonEvents.BATTLE_VICTORY.emit(new BattleVictoryEvent(battle, List.of(side.getActors()), losers));
        BattleRegistry.closeBattle(battle);
        out.println("[battle] Steve won.");
        for (BattleActor loser : losers) {
            for (BattlePokemon pokemon : loser.getPokemonList()) {
                PokemonEntity entity = pokemon.getEntity();
                if (entity != null && entity.method_5805()) {
                    entity.method_6078(new class_1282("player"));
                    entity.method_31472();
                }
            }
        }
    }

    /** A ball the player throws hits the wild Pokémon of the battle, else the nearest wild one. */
    private void throwBall(PokemonBattle battle) {
        BattlePokemon target = null;
        if (battle != null) {
            target = battle.getActor(player).getSide().getOppositeSide().getActivePokemon().get(0).getBattlePokemon();
        }
        PokemonEntity entity = target != null ? target.getEntity() : nearestWild();
        if (entity == null) {
            out.println("[world] The ball hits nothing.");
            return;
        }
        EmptyPokeBallEntity ball = new EmptyPokeBallEntity(world, player);
        if (battle != null) {
            // Thrown in battle, the ball is the player's action for the turn and a capture under way.
            battle.getCaptureActions().add(new BattleCaptureAction(battle, target, ball));
            battle.getActor(player).getResponses().add(PassActionResponse.INSTANCE);
            battle.getActor(player).setMustChoose(false);
        }
        boolean refused = CobblemonEvents.THROWN_POKEBALL_HIT.emit(new ThrownPokeballHitEvent(ball, entity)).isCanceled();
        out.println("[world] The ball hits " + entity.method_5477().getString() + (refused ? " and bounces off." : " and the capture begins."));
    }

    /**
     * Shutdown saves only the world's persistent states, unlike the real server, which also saves
     * chunks and player data and disconnects every player before SERVER_STOPPED fires.
     */
    private void stop() {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
        // The world is saved: its saved states go to world/data in the run folder.
        world.method_17983().method_125();
        server.setRunning(false);
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server);
        report();
    }

    /** Prints what the player was sent, the console's output, his new battle's theme, the entities that came or went, and the inventory's change. */
    private void report() {
        List<class_2561> messages = player.getReceivedMessages();
        for (; chat < messages.size(); chat++) {
            out.println("[chat] " + messages.get(chat).getString());
        }
        List<class_2561> overlays = player.getOverlayMessages();
        for (; overlay < overlays.size(); overlay++) {
            out.println("[action bar] " + overlays.get(overlay).getString());
        }
        for (; console < server.getConsoleOutput().size(); console++) {
            out.println("[console] " + server.getConsoleOutput().get(console).getString());
        }
        // Cobblemon sends the player's battle theme to his client when his battle starts.
        PokemonBattle battle = BattleRegistry.getBattleByParticipatingPlayer(player);
        if (battle != null && battle != shownBattle && battle.getActor(player) instanceof PlayerBattleActor actor && actor.getBattleTheme() != null) {
            out.println("[battle] Battle theme: " + actor.getBattleTheme());
        }
        shownBattle = battle;
        Map<UUID, class_1297> now = new LinkedHashMap<>();
        for (class_1297 entity : world.method_27909()) {
            if (entity.method_5805()) {
                now.put(entity.method_5667(), entity);
            }
        }
        seen.forEach((uuid, entity) -> {
            if (!now.containsKey(uuid)) {
                out.println("[world] - " + name(entity));
            }
        });
        now.forEach((uuid, entity) -> {
            if (!seen.containsKey(uuid)) {
                out.printf(Locale.ROOT, "[world] + %s at %.1f, %.1f, %.1f%n", name(entity), entity.method_23317(), entity.method_23318(), entity.method_23321());
            }
        });
        seen.clear();
        seen.putAll(now);
        Map<class_1792, Integer> counts = new LinkedHashMap<>();
        class_1661 slots = player.method_31548();
        for (int slot = 0; slot < class_1661.MAIN_SIZE; slot++) {
            class_1799 stack = slots.getStack(slot);
            if (!stack.method_7960()) {
                counts.merge(stack.method_7909(), stack.getCount(), Integer::sum);
            }
        }
        Map<class_1792, Integer> change = new LinkedHashMap<>(counts);
        inventory.forEach((item, count) -> change.merge(item, -count, Integer::sum));
        change.forEach((item, count) -> {
            if (count != 0) {
                out.printf(Locale.ROOT, "[inventory] %+d %s%n", count, class_7923.field_41178.method_10221(item));
            }
        });
        inventory = counts;
    }

    private static String name(class_1297 entity) {
        String name = entity.method_5477().getString();
        return entity instanceof PokemonEntity pokemon ? name + " (" + pokemon.getPokemon() + ")" : name;
    }
}
