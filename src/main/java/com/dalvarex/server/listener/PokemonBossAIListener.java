/*
 * Turns a starting wild battle against a configured boss into a boss battle. On each
 * BATTLE_STARTED_PRE it looks for one player actor facing one wild boss actor and reads the boss's
 * selected config from its persistent data. With that config it first cancels the battle if the
 * player has too few healthy party members. If the battle format does not match the configured
 * mode, it cancels the battle and starts a rebuilt one on the server thread. Otherwise it swaps in
 * BossBattleAI by reflection and fills the runtime registries keyed by the boss UUID. The tracked
 * server instance is used for player lookups and for scheduling the rebuilt battle.
 */
package com.dalvarex.server.listener;

import com.dalvarex.battle.BossBattleModeSupport;
import com.dalvarex.battle.ai.BossBattleAI;
import com.dalvarex.data.PokemonBossDefinition;
import com.dalvarex.network.BossAsymmetricSync;
import com.dalvarex.registry.BossDefinitionRegistry;
import com.dalvarex.showdown.patch.hook.BossBattleLifecycleHooks;
import com.dalvarex.showdown.patch.runtime.BossAsymmetricRuntimeRegistry;
import com.dalvarex.showdown.patch.runtime.BossBattleStatsRuntimeRegistry;
import com.dalvarex.showdown.patch.runtime.BossMultiActionRuntimeRegistry;
import com.dalvarex.showdown.patch.runtime.BossPhaseRuntimeRegistry;
import com.dalvarex.showdown.patch.runtime.BossShieldRuntimeRegistry;
import com.dalvarex.util.boss.BossPokemonUtil;
import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.AIBattleActor;
import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleStartedEvent;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.battles.BattleFormat;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.battles.actor.PokemonBattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Unit;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5250;
import net.minecraft.server.MinecraftServer;

public class PokemonBossAIListener {

    /**
     * Resolved once when the class loads; when it is null, handleBattleStartedPre returns early,
     * so no boss handling happens at all.
     */
    private static final Field BATTLE_AI_FIELD = resolveBattleAiField();
    /**
     * Holds the keys of rebuilds in progress so the same player or boss does not get a second
     * rebuild scheduled while one is still pending.
     */
    private static final Set<UUID> REBUILD_GUARD = ConcurrentHashMap.newKeySet();
    /**
     * Set on server start and cleared only by the stop event of that same instance; every player
     * lookup and the rebuild scheduling read it, and each returns or falls back when it is null.
     */
    private static volatile MinecraftServer CURRENT_SERVER;
    private static final String MSG_TOO_POWERFUL = "message.boss.challenge_too_powerful";
    private static final String MSG_ENCOUNTER_POWERFUL = "message.boss.encounter_powerful";

    public void register() {
        ServerLifecycleEvents.SERVER_STARTED.register(server -> CURRENT_SERVER = server);
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            if (CURRENT_SERVER == server) {
                CURRENT_SERVER = null;
            }
        });
        CobblemonEvents.BATTLE_STARTED_PRE.subscribe(Priority.HIGH, event -> {
            handleBattleStartedPre(event);
            return Unit.INSTANCE;
        });
    }

    private void handleBattleStartedPre(BattleStartedEvent.Pre event) {
        PokemonBattle battle = event.getBattle();
        if (battle == null || BATTLE_AI_FIELD == null) {
            return;
        }

        BossBattleContext context = resolveBossContext(battle);
        if (context == null || context.selectedConfig() == null) {
            return;
        }

        // This check uses the requested mode's player slots and runs before any rebuild, so a
        // player who cannot fill the mode is refused instead of being sent into a rebuilt battle.
        if (cancelIfPlayerPokemonNotEnough(event, context)) {
            return;
        }

        PokemonBossDefinition.BattleMode requestedMode = context.selectedConfig().battleMode();
        if (!BossBattleModeSupport.matches(battle, requestedMode)) {
            // A false result means no rebuild was scheduled, for example because a rebuild for the
            // same key is already running, so the current battle keeps its format and still gets
            // the boss AI.
            boolean rebuilding = rebuildBattleIfNeeded(event, context);
            if (rebuilding) {
                return;
            }
        }

        applyBossAiAndRuntimeData(battle, context);
    }

    private void applyBossAiAndRuntimeData(PokemonBattle battle, BossBattleContext context) {
        try {
            // Replaces the battleAI field declared on AIBattleActor on the boss actor, so the boss
            // picks moves through BossBattleAI with the chosen config.
            BATTLE_AI_FIELD.set(context.bossActor(), new BossBattleAI(context.bossBattlePokemon(), context.selectedConfig()));
            registerRuntimeData(battle, context.bossPokemon(), context.selectedConfig(), context.bossOnSide1());
            // The end handler passes the finished battle to onCloseBattle, which pairs with the
            // markTouched call in registerRuntimeData.
            battle.getOnEndHandlers().add(endedBattle -> {
                BossBattleLifecycleHooks.onCloseBattle(endedBattle);
                return null;
            });
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private boolean cancelIfPlayerPokemonNotEnough(BattleStartedEvent.Pre event, BossBattleContext context) {
        if (context == null || context.selectedConfig() == null) {
            return false;
        }

        PokemonBossDefinition.BattleMode requestedMode = context.selectedConfig().battleMode();
        // A null mode needs one Pokémon, and the max with 1 stops a slot count of 0 or less from
        // letting a player with no healthy Pokémon through. Example: playerSlots 2 with one
        // healthy party member gives 1 < 2, so the battle is cancelled with requiredCount 2 in the
        // message.
        int requiredCount = requestedMode == null ? 1 : Math.max(1, requestedMode.playerSlots());
        int availableCount = getAvailablePokemonCount(context.playerUuid());
        if (availableCount >= requiredCount) {
            return false;
        }

        class_5250 message = class_2561.method_43469(MSG_TOO_POWERFUL, new Object[]{requiredCount});

        try {
            event.setReason(message);
            event.cancel();
            return true;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return false;
        }
    }

    private boolean rebuildBattleIfNeeded(BattleStartedEvent.Pre event, BossBattleContext context) {
        // Falls back to the boss UUID when the player actor gave no UUID.
        UUID guardKey = context.playerUuid() != null ? context.playerUuid() : context.bossPokemon().getUuid();
        // add returns false when the key is already present, which means a rebuild for it is under
        // way.
        if (!REBUILD_GUARD.add(guardKey)) {
            return false;
        }

        BattleFormat rebuiltFormat = BossBattleModeSupport.buildFormat(context.battle(), context.selectedConfig().battleMode());
        if (rebuiltFormat == null) {
            // Each early exit after the guard was taken removes the key again, or later battles
            // for this player could never be rebuilt.
            REBUILD_GUARD.remove(guardKey);
            return false;
        }

        if (!cancelPreBattleForRebuild(event)) {
            REBUILD_GUARD.remove(guardKey);
            return false;
        }

        MinecraftServer server = getCurrentServer();
        if (server == null) {
            REBUILD_GUARD.remove(guardKey);
            return false;
        }

        PokemonBattle originalBattle = context.battle();
        // The new battle is started later on the server thread with the original sides; while
        // startBattle runs the key stays in the guard, so a pre-start event for the rebuilt battle
        // raised during that call applies the boss AI instead of rebuilding again. The finally
        // block frees the key even if the start throws.
        server.execute(() -> {
            try {
                BattleRegistry.startBattle(rebuiltFormat, originalBattle.getSide1(), originalBattle.getSide2(), true);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            } finally {
                REBUILD_GUARD.remove(guardKey);
            }
        });
        return true;
    }

    private boolean cancelPreBattleForRebuild(BattleStartedEvent.Pre event) {
        try {
            event.setReason(class_2561.method_43471(MSG_ENCOUNTER_POWERFUL));
            event.cancel();
            return true;
        } catch (Throwable throwable) {
            return false;
        }
    }

    private void registerRuntimeData(PokemonBattle battle,
                                     Pokemon pokemon,
                                     PokemonBossDefinition.RandomBossConfig selectedConfig,
                                     boolean bossOnSide1) {
        // Clearing first matters because several registrations below are conditional: without it,
        // a boss that had phase skills or shields in an earlier battle would keep those entries
        // when the new config has none.
        clearRuntimeData(pokemon);
        if (pokemon == null || selectedConfig == null) {
            return;
        }

        // The moves are copied into a new list before being handed to the phase registry; a null
        // move list becomes an empty one.
        List<String> baseMoves = selectedConfig.moves() != null ? new ArrayList<>(selectedConfig.moves()) : Collections.emptyList();
        if (selectedConfig.phaseSkills() != null && !selectedConfig.phaseSkills().isEmpty()) {
            BossPhaseRuntimeRegistry.register(pokemon.getUuid(), baseMoves, selectedConfig.phaseSkills());
        }
        if (selectedConfig.customBattleStats() != null) {
            BossBattleStatsRuntimeRegistry.register(pokemon.getUuid(), selectedConfig.customBattleStats());
        }
        // The slots are worked out for the side the boss actually stands on, and are also sent to
        // every player found in the battle.
        List<Integer> sideSlots = BossBattleModeSupport.resolveSideSlots(selectedConfig.battleMode(), bossOnSide1);
        if (sideSlots != null && !sideSlots.isEmpty()) {
            BossAsymmetricRuntimeRegistry.register(pokemon.getUuid(), sideSlots);
            BossAsymmetricSync.sendToPlayers(collectBattlePlayers(battle), pokemon.getUuid(), sideSlots);
        }
        // Registered for every boss, unlike the phase, stats, slot and shield entries, which
        // depend on the config.
        BossMultiActionRuntimeRegistry.register(pokemon.getUuid(), selectedConfig.actionsPerTurn());
        if (selectedConfig.shieldLayers() > 0) {
            BossShieldRuntimeRegistry.register(
                    pokemon.getUuid(),
                    selectedConfig.shieldLayers(),
                    selectedConfig.shieldRecoverPerTurn(),
                    selectedConfig.shieldWeakenTurns()
            );
        }
        BossBattleLifecycleHooks.markTouched(battle, pokemon.getUuid());
    }

    private List<class_3222> collectBattlePlayers(PokemonBattle battle) {
        if (battle == null) {
            return Collections.emptyList();
        }
        MinecraftServer server = getCurrentServer();
        if (server == null) {
            return Collections.emptyList();
        }
        // A LinkedHashSet drops a player seen through more than one actor while keeping the order
        // of side 1 before side 2.
        Set<class_3222> result = new LinkedHashSet<>();
        addPlayersFromActors(server, result, battle.getSide1() != null ? battle.getSide1().getActors() : null);
        addPlayersFromActors(server, result, battle.getSide2() != null ? battle.getSide2().getActors() : null);
        return List.copyOf(result);
    }

    private void addPlayersFromActors(MinecraftServer server, Set<class_3222> result, BattleActor[] actors) {
        if (server == null || result == null || actors == null) {
            return;
        }
        for (BattleActor actor : actors) {
            if (!(actor instanceof PlayerBattleActor playerActor)) {
                continue;
            }
            Iterable<UUID> uuids = playerActor.getPlayerUUIDs();
            if (uuids == null) {
                continue;
            }
            for (UUID uuid : uuids) {
                if (uuid == null) {
                    continue;
                }
                // Players that this lookup returns null for are skipped rather than failing the
                // whole collection.
                class_3222 player = server.method_3760().method_14602(uuid);
                if (player != null) {
                    result.add(player);
                }
            }
        }
    }

    /**
     * Removes the data registered for the boss pokemon from every runtime registry.
     */
    private void clearRuntimeData(Pokemon pokemon) {
        if (pokemon == null) {
            return;
        }

        BossPhaseRuntimeRegistry.remove(pokemon.getUuid());
        BossBattleStatsRuntimeRegistry.remove(pokemon.getUuid());
        BossAsymmetricRuntimeRegistry.remove(pokemon.getUuid());
        BossMultiActionRuntimeRegistry.remove(pokemon.getUuid());
        BossShieldRuntimeRegistry.remove(pokemon.getUuid());
    }

    private BossBattleContext resolveBossContext(PokemonBattle battle) {
        if (battle == null || battle.getSide1() == null || battle.getSide2() == null) {
            return null;
        }

        BattleActor[] side1Actors = battle.getSide1().getActors();
        BattleActor[] side2Actors = battle.getSide2().getActors();
        if (side1Actors == null || side2Actors == null) {
            return null;
        }
        // Only battles with exactly one actor per side are considered, so multi-actor battles are
        // never treated as boss battles.
        if (side1Actors.length != 1 || side2Actors.length != 1) {
            return null;
        }

        // The player is tried on side 1 first; the swapped order is the fallback and marks the
        // boss as being on side 1.
        BossBattleContext leftPlayerVsRightBoss = buildContext(battle, side1Actors[0], side2Actors[0], false);
        if (leftPlayerVsRightBoss != null) {
            return leftPlayerVsRightBoss;
        }

        return buildContext(battle, side2Actors[0], side1Actors[0], true);
    }

    private BossBattleContext buildContext(PokemonBattle battle,
                                           BattleActor playerSideActor,
                                           BattleActor bossSideActor,
                                           boolean bossOnSide1) {
        if (!(playerSideActor instanceof PlayerBattleActor playerActor)) {
            return null;
        }
        if (!(bossSideActor instanceof PokemonBattleActor bossActor)) {
            return null;
        }
        // The actor types are checked as well as the classes: the player must be of type PLAYER
        // and the boss of type WILD.
        if (playerActor.getType() != ActorType.PLAYER || bossActor.getType() != ActorType.WILD) {
            return null;
        }

        BattlePokemon bossBattlePokemon = bossActor.getPokemon();
        if (bossBattlePokemon == null || bossBattlePokemon.getEffectedPokemon() == null) {
            return null;
        }

        Pokemon bossPokemon = bossBattlePokemon.getEffectedPokemon();
        if (!BossPokemonUtil.isBoss(bossPokemon)) {
            return null;
        }

        PokemonBossDefinition.RandomBossConfig selectedConfig = resolveSelectedConfig(bossPokemon);
        if (selectedConfig == null) {
            return null;
        }

        // Only the first player UUID is kept and it may be null, in which case
        // getAvailablePokemonCount returns 0 and the battle is cancelled as lacking Pokémon.
        UUID playerUuid = firstUuid(playerActor.getPlayerUUIDs());
        return new BossBattleContext(battle, playerUuid, bossActor, bossBattlePokemon, bossPokemon, selectedConfig, bossOnSide1);
    }

    private static Field resolveBattleAiField() {
        try {
            Field field = AIBattleActor.class.getDeclaredField("battleAI");
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            // The missing field is reported and null is returned instead of failing class loading.
            e.printStackTrace();
            return null;
        }
    }

    private UUID firstUuid(Iterable<UUID> uuids) {
        if (uuids == null) {
            return null;
        }
        Iterator<UUID> iterator = uuids.iterator();
        return iterator.hasNext() ? iterator.next() : null;
    }

    /**
     * Each return of 0 for a missing UUID, server, player or party is below the minimum
     * requirement of 1, so the start is refused. The count covers members of the built battle team
     * whose health is above 0.
     */
    private int getAvailablePokemonCount(UUID playerUuid) {
        if (playerUuid == null) {
            return 0;
        }
        MinecraftServer server = getCurrentServer();
        if (server == null) {
            return 0;
        }
        class_3222 player = server.method_3760().method_14602(playerUuid);
        if (player == null) {
            return 0;
        }

        PlayerPartyStore playerParty = Cobblemon.INSTANCE.getStorage().getParty(player);
        if (playerParty == null) {
            return 0;
        }

        int count = 0;
        for (BattlePokemon bp : playerParty.toBattleTeam(false, false, null)) {
            if (bp.getHealth() > 0) {
                count++;
            }
        }
        return count;
    }

    private PokemonBossDefinition.RandomBossConfig resolveSelectedConfig(Pokemon pokemon) {
        if (pokemon == null) {
            return null;
        }

        // Both boss_unique_id and boss_config_index must pass the method_10545 check before either
        // is read.
        if (!pokemon.getPersistentData().method_10545("boss_unique_id") || !pokemon.getPersistentData().method_10545("boss_config_index")) {
            return null;
        }

        String uniqueId = pokemon.getPersistentData().method_10558("boss_unique_id");
        int configIndex = pokemon.getPersistentData().method_10550("boss_config_index");
        PokemonBossDefinition bossDefinition = BossDefinitionRegistry.getPokemonBossByUniqueId(uniqueId);
        if (bossDefinition == null || bossDefinition.randomConfigs() == null) {
            return null;
        }
        // The stored index must fall inside the definition's config list: with three configs,
        // index 3 or -1 gives null, and buildContext then treats the Pokémon as no boss battle.
        if (configIndex < 0 || configIndex >= bossDefinition.randomConfigs().size()) {
            return null;
        }

        return bossDefinition.randomConfigs().get(configIndex);
    }

    private MinecraftServer getCurrentServer() {
        return CURRENT_SERVER;
    }

    /**
     * Everything a single pre-start handling needs, built once by buildContext; bossOnSide1
     * records which side the boss was found on, for slot resolution.
     */
    private record BossBattleContext(PokemonBattle battle,
                                     UUID playerUuid,
                                     PokemonBattleActor bossActor,
                                     BattlePokemon bossBattlePokemon,
                                     Pokemon bossPokemon,
                                     PokemonBossDefinition.RandomBossConfig selectedConfig,
                                     boolean bossOnSide1) {
    }

}
