/*
 * Drives each boss listener through the events Cobblemon fires: the banned-team check before a
 * battle starts, the player level limit on experience and candies, the uncatchable boss, rewards
 * on victory, injury penalties on loss or flight, the boss music theme, and the removal of
 * leftover boss entities at server start and stop. Each test registers only the listener it checks
 * and sets that listener's config. A fresh fixture over a new temporary pack and a level 50 titan
 * boss are built before every test, so nothing carries over between tests.
 */
package com.dalvarex.server.listener;

import com.dalvarex.config.PlayerLevelLimitConfig;
import com.dalvarex.config.PokemonBossBattleCheckConfig;
import com.dalvarex.config.PokemonBossMusicConfig;
import com.dalvarex.reward.PokemonBossRewardSystem;
import com.dalvarex.testing.InGame;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleFledEvent;
import com.cobblemon.mod.common.api.events.pokeball.ThrownPokeballHitEvent;
import com.cobblemon.mod.common.api.events.pokemon.ExperienceGainedEvent;
import com.cobblemon.mod.common.api.events.pokemon.LevelUpEvent;
import com.cobblemon.mod.common.api.events.pokemon.interaction.ExperienceCandyUseEvent;
import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.moves.Moves;
import com.cobblemon.mod.common.battles.BattleCaptureAction;
import com.cobblemon.mod.common.battles.ErroredBattleStart;
import com.cobblemon.mod.common.battles.PassActionResponse;
import com.cobblemon.mod.common.battles.SuccessfulBattleStart;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.battles.actor.PokemonBattleActor;
import com.cobblemon.mod.common.entity.pokeball.EmptyPokeBallEntity;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1531;
import net.minecraft.class_1542;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2170;
import net.minecraft.class_2487;
import net.minecraft.class_2960;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

import static com.dalvarex.server.listener.BossBattleFixture.*;
import static org.junit.jupiter.api.Assertions.*;

/** The boss battle checks and outcomes, each through the events as Cobblemon fires them. */
@ExtendWith(InGame.class)
class BossBattleOutcomesTest {
    /**
     * Every chance is 1.0, so the outcomes are certain: two diamonds, one grant command run for
     * the winner, three emeralds from three rolls of a one-entry pool, and a three-level penalty.
     */
    private static final String TITAN = """
            {"unique_id": "titan", "species_id": "cobblemon:charizard",
             "reward_rule": {
               "reward_items": [{"item_id": "minecraft:diamond", "count": 2, "chance": 1.0},
                                {"command": "grant {player}", "chance": 1.0}],
               "reward_pools": [{"chance": 1.0, "rolls": 3, "entries": [{"item_id": "minecraft:emerald"}]}]},
             "punish_rule": {"punish_items": [{"level": 3, "chance": 1.0}]}}""";

    private BossBattleFixture game;
    private Pokemon boss;

    @BeforeEach
    void setUp(@TempDir Path pack) throws Exception {
        game = new BossBattleFixture(pack, TITAN);
        // The id titan matches the definition above, which is how the listeners find its reward
        // and punish rules.
        boss = boss("titan", "charizard", 50);
    }

    @Test
    void aBossBattleWithABannedPokemonItemOrMoveInTheTeamIsCancelled() {
        new PokemonBossBattlePreCheckListener().register();
        PokemonBossBattleCheckConfig check = PokemonBossBattleCheckConfig.INSTANCE;
        // Pokémon and items are listed with their namespace, the move without one.
        check.enableBattleCheck = true;
        check.bannedPokemonList = List.of("cobblemon:ditto");
        check.bannedItemsList = List.of("cobblemon:master_ball");
        check.bannedMovesList = List.of("endeavor");

        Pokemon holder = pokemon("pikachu", 30);
        // The banned ball is given as a held item, so the check has to look at held items and not
        // just species.
        holder.swapHeldItem(new class_1799(item("cobblemon:master_ball")), false, false);
        Pokemon mover = pokemon("pikachu", 30);
        mover.getMoveSet().add(new Move(Moves.getByName("endeavor"), 5));

        // Each of the three teams is refused with its own reason key; the cast fails the test if
        // the battle started instead.
        assertEquals("boss.battle.banned.pokemon", key(((ErroredBattleStart) game.start(boss, pokemon("ditto", 30))).getReason()));
        assertEquals("boss.battle.banned.item", key(((ErroredBattleStart) game.start(boss, holder)).getReason()));
        assertEquals("boss.battle.banned.move", key(((ErroredBattleStart) game.start(boss, mover)).getReason()));
        assertInstanceOf(SuccessfulBattleStart.class, game.start(boss, pokemon("pikachu", 30)));
        // The same banned ditto is allowed against a non-boss Pokémon, so the ban applies only to
        // boss battles.
        assertInstanceOf(SuccessfulBattleStart.class, game.start(pokemon("pidgey", 5), pokemon("ditto", 30)), "not a boss battle");
    }

    @Test
    void experienceLevelUpsAndCandiesStopAtThePlayerLevelLimit() {
        new PlayerLevelLimitListener().register();
        PlayerLevelLimitConfig.INSTANCE.enableLevelLimit = true;
        PlayerLevelLimitConfig.INSTANCE.maxPlayerPokemonLevel = 50;
        Pokemon owned = pokemon("pikachu", 1);
        game.party(owned);
        // The test takes level n to start at n³ experience, as the level 50 assertion shows: 48³ =
        // 110,592 puts the Pokémon at level 48.
        owned.setExperienceAndUpdateLevel(48 * 48 * 48);

        // 53³ − 48³ = 38,285 would reach level 53 unchecked; the listener has to leave it at level
        // 50 with exactly 50³ = 125,000.
        gainExperience(owned, 53 * 53 * 53 - 48 * 48 * 48);
        assertEquals(50, owned.getLevel());
        assertEquals(50 * 50 * 50, owned.getExperience());
        // At the cap, both the next experience gain and a candy are cancelled at their Pre events.
        assertTrue(CobblemonEvents.EXPERIENCE_GAINED_EVENT_PRE.emit(new ExperienceGainedEvent.Pre(owned)).isCanceled());
        assertTrue(CobblemonEvents.EXPERIENCE_CANDY_USE_PRE.emit(new ExperienceCandyUseEvent.Pre(owned)).isCanceled());
        // A Pokémon in no player's party is above the limit yet not cancelled.
        assertFalse(CobblemonEvents.EXPERIENCE_GAINED_EVENT_PRE.emit(new ExperienceGainedEvent.Pre(pokemon("pikachu", 60))).isCanceled(),
                "a wild Pokémon has no limit");
    }

    /** As Cobblemon adds experience: the cancellable Pre, the new total, a level-up if the level rose, then Post. */
    private static void gainExperience(Pokemon pokemon, int experience) {
        // Pre is posted first and the rest runs as its follow-up, so a listener on Pre sees the
        // Pokémon before the new total is set.
        CobblemonEvents.EXPERIENCE_GAINED_EVENT_PRE.postThen(new ExperienceGainedEvent.Pre(pokemon), pre -> {
            int before = pokemon.getLevel();
            pokemon.setExperienceAndUpdateLevel(pokemon.getExperience() + experience);
            // A level-up event fires only when the level actually rose, which gives a listener a
            // second point to hold the level at the cap.
            if (pokemon.getLevel() > before) {
                CobblemonEvents.LEVEL_UP_EVENT.emit(new LevelUpEvent(pokemon));
            }
            CobblemonEvents.EXPERIENCE_GAINED_EVENT_POST.emit(new ExperienceGainedEvent.Post(pokemon));
        });
    }

    @Test
    void aBallThrownAtABossIsCancelledAndThePlayerChoosesAgain() {
        new PokemonBossPokeballHitListener().register();
        PokemonBattle battle = game.battle(boss, pokemon("pikachu", 50));
        BattleActor actor = battle.getActor(game.player);
        EmptyPokeBallEntity ball = new EmptyPokeBallEntity(game.world, game.player);
        // A pending capture and a queued response are set up first, so the test can see the
        // cancelled throw clear both.
        battle.getCaptureActions().add(new BattleCaptureAction(battle, ((PokemonBattleActor) wildActor(battle)).getPokemon(), ball));
        actor.getResponses().add(PassActionResponse.INSTANCE);

        assertTrue(CobblemonEvents.THROWN_POKEBALL_HIT.emit(new ThrownPokeballHitEvent(ball, new PokemonEntity(game.world, boss))).isCanceled());
        // The actor has to choose again, with its responses and the battle's capture actions
        // emptied, which restarts the player's choice for the turn.
        assertTrue(actor.getMustChoose());
        assertTrue(actor.getResponses().isEmpty());
        assertTrue(battle.getCaptureActions().isEmpty());
        List<?> overlay = game.player.getOverlayMessages();
        // The refusal is shown as an overlay message, and only the newest one is checked.
        assertEquals("boss.pokemon.uncatchable", key(game.player.getOverlayMessages().get(overlay.size() - 1)));

        EmptyPokeBallEntity other = new EmptyPokeBallEntity(game.world, game.player);
        // A ball hitting a non-boss Pokémon is let through.
        assertFalse(CobblemonEvents.THROWN_POKEBALL_HIT.emit(new ThrownPokeballHitEvent(other,
                new PokemonEntity(game.world, pokemon("pidgey", 5)))).isCanceled());
    }

    @Test
    void defeatingABossGivesItsRewardsAndDropsWhatTheInventoryCannotHold() {
        PokemonBossRewardSystem.getInstance();
        List<String> granted = new ArrayList<>();
        // A grant command that records its name argument, so the reward's "grant {player}" command
        // can be seen to run with the player's name; returning 1 reports success.
        game.server.method_3734().method_9235().register(class_2170.method_9247("grant").requires(source -> source.method_9259(4))
                .then(class_2170.method_9244("name", StringArgumentType.word()).executes(context -> {
                    granted.add(StringArgumentType.getString(context, "name"));
                    return 1;
                })));
        class_1792 diamond = item("minecraft:diamond");
        class_1792 emerald = item("minecraft:emerald");

        playerWins(game.battle(boss, pokemon("pikachu", 50)));
        class_1661 inventory = game.player.method_31548();
        // The counts follow from TITAN: two diamonds from the item rule and three emeralds from
        // three pool rolls.
        assertEquals(2, inventory.count(diamond));
        assertEquals(3, inventory.count(emerald));
        assertEquals(List.of("Ash"), granted);

        // Every main inventory slot is filled with a full stack of dirt, so none of the rewards
        // fits.
        for (int slot = 0; slot < class_1661.MAIN_SIZE; slot++) {
            inventory.setStack(slot, new class_1799(item("minecraft:dirt"), 64));
        }
        playerWins(game.battle(boss, pokemon("pikachu", 50)));
        // The rewards from the second win land in the world as dropped items in the same amounts,
        // and the player is told the inventory was full.
        assertEquals(2, dropped(diamond));
        assertEquals(3, dropped(emerald));
        assertEquals("boss.rewards.inventory_full", game.lastChatKey());
    }

    private int dropped(class_1792 item) {
        int count = 0;
        // Sums the stack sizes of every entity in the world holding a stack of the given item, so
        // several drops add up.
        for (class_1297 entity : game.world.method_27909()) {
            if (entity instanceof class_1542 itemEntity && itemEntity.getStack().method_7909() == item) {
                count += itemEntity.getStack().getCount();
            }
        }
        return count;
    }

    @Test
    void aPokemonThatFaintedAgainstABossIsInjuredWhenTheBattleIsLostOrFled() {
        PokemonBossBattleFaintedListener.getInstance();
        Pokemon pikachu = pokemon("pikachu", 30);

        PokemonBattle lost = game.battle(boss, pikachu);
        // The Pokémon must faint in the battle before it ends; the loss then takes the titan's
        // three levels, 30 to 27.
        faint(lost, pikachu);
        bossWins(lost);
        assertEquals(27, pikachu.getLevel());
        assertEquals("boss.penalty.injured", game.lastChatKey());
        // The injured Pokémon is reported as changed in its party, so the new level is stored with
        // the party.
        assertTrue(game.party(pikachu).getChangedPokemon().contains(pikachu));
        assertTrue(pikachu.getPersistentData().method_33133(), "the Pokémon is not saved into its own data");

        PokemonBattle fled = game.battle(boss, pikachu);
        faint(fled, pikachu);
        // Fleeing counts like a loss: a second faint and flight takes three more levels, 27 to 24.
        CobblemonEvents.BATTLE_FLED.emit(new BattleFledEvent(fled, playerActor(fled)));
        assertEquals(24, pikachu.getLevel());
    }

    @Test
    void aBossBattlePlaysTheBossThemeFromSoundsJsonUntilItEnds() {
        new PokemonBossBattleMusicListener().register();
        PokemonBossMusicConfig.INSTANCE.enableBossBattleMusic = true;
        PokemonBossMusicConfig.INSTANCE.stopOnBattleEnd = true;

        PokemonBattle won = game.battle(boss, pokemon("pikachu", 50));
        PlayerBattleActor actor = playerActor(won);
        // While the boss battle runs, the player's actor carries the theme
        // dalvarex:music.boss_battle.
        assertEquals(class_2960.method_60655("dalvarex", "music.boss_battle"), actor.getBattleTheme());
        playerWins(won);
        // With stopOnBattleEnd on, the theme is cleared when the player wins, and below also when
        // the player flees.
        assertNull(actor.getBattleTheme());

        PokemonBattle fled = game.battle(boss, pokemon("pikachu", 50));
        CobblemonEvents.BATTLE_FLED.emit(new BattleFledEvent(fled, playerActor(fled)));
        assertNull(playerActor(fled).getBattleTheme());
        // A non-boss battle never gets the theme.
        assertNull(playerActor(game.battle(pokemon("pidgey", 5), pokemon("pikachu", 50))).getBattleTheme());
    }

    @Test
    void bossesAndControllerStandsLeftInTheWorldAreRemovedWhenTheServerStartsAndStops() {
        PokemonBossCleanupListener.register();
        PokemonEntity bossEntity = new PokemonEntity(game.world, boss);
        PokemonEntity wildEntity = new PokemonEntity(game.world, pokemon("pidgey", 5));
        // Two armor stands side by side: only the one whose saved data carries the controller flag
        // is meant to be removed.
        class_1531 controller = controllerStand();
        class_1531 stand = new class_1531(game.world, 0, 64, 0);
        for (class_1297 entity : List.of(bossEntity, wildEntity, controller, stand)) {
            game.world.method_8649(entity);
        }

        // Starting the server removes the boss and the flagged stand but leaves the wild Pokémon
        // and the plain stand.
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(game.server);
        assertTrue(bossEntity.method_31481());
        assertTrue(controller.method_31481());
        assertFalse(wildEntity.method_31481());
        assertFalse(stand.method_31481());

        // A boss added after startup is removed again when the server stops.
        PokemonEntity later = new PokemonEntity(game.world, boss("titan", "charizard", 50));
        game.world.method_8649(later);
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(game.server);
        assertTrue(later.method_31481());
    }

    /** An armor stand that saves the battle controller flag, as the boss team battle's controller does. */
    private class_1531 controllerStand() {
        return new class_1531(game.world, 0, 64, 0) {
            @Override
            public void method_5652(class_2487 nbt) {
                super.method_5652(nbt);
                // The flag is written on top of the normal save data, so cleanup can only find it
                // by reading what the entity saves.
                nbt.method_10556("BossBattleVirtualController", true);
            }
        };
    }
}
