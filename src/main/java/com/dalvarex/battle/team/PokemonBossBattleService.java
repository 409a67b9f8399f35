/*
 * Spawns boss Pokémon around a player and starts a Cobblemon battle against them. It either runs a
 * 2v2 multi battle with one nearby companion or a singles/doubles battle for the trigger player
 * alone. Both paths compute a boss level from the highest player Pokémon level, spawn entities
 * through BossPokemonFactory, register their runtime data with PokemonBossRuntimeDataService, and
 * start the battle through BattleRegistry. On success the entities stay busy-locked, carry the
 * battle id, are cached in the cleanup listener, and get an end handler that clears runtime data.
 * Every failure after spawning routes the spawned entities through one helper that clears runtime
 * data and entities together.
 */
package com.dalvarex.battle.team;

import com.dalvarex.battle.actor.WildTeamBattleActor;
import com.dalvarex.battle.ai.TeamBossBattleAI;
import com.dalvarex.data.PokemonBossDefinition;
import com.dalvarex.data.PokemonBossTeamDefinition;
import com.dalvarex.registry.BossConfig;
import com.dalvarex.registry.BossDefinitionRegistry;
import com.dalvarex.util.boss.BossGlowService;
import com.dalvarex.util.boss.BossLevelCalculator;
import com.dalvarex.util.boss.BossPokemonFactory;
import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.battles.BattleFormat;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.BattleSide;
import com.cobblemon.mod.common.battles.BattleStartResult;
import com.cobblemon.mod.common.battles.ErroredBattleStart;
import com.cobblemon.mod.common.battles.SuccessfulBattleStart;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * BOSS 队伍战斗服务类
 * <p>
 * 负责单人 BOSS 战斗以及 2v2 多人 BOSS 战斗的完整流程
 * <p>
 * 核心功能：
 * 1. 单人 BOSS 战斗 - 根据 BOSS 数量使用单打或双打格式
 * 2. 标准多人 2v2 BOSS 战斗 - 玩家 2 人 vs BOSS 2 只 Pokémon
 * 3. 等级动态计算 - 根据玩家最高等级计算 BOSS 等级
 * 4. 战斗安全清理 - 启动失败时清理实体，战斗结束时清理运行时数据
 *
 */
public class PokemonBossBattleService {

    /**
     * Created on first getInstance call; the private constructor means all callers share this
     * service and the two singletons it holds.
     */
    private static PokemonBossBattleService INSTANCE;

    private static final BattleFormat SINGLE_BATTLE_FORMAT = BattleFormat.Companion.getGEN_9_SINGLES();
    private static final BattleFormat DOUBLE_BATTLE_FORMAT = BattleFormat.Companion.getGEN_9_DOUBLES();
    private static final BattleFormat MULTI_BATTLE_FORMAT = BattleFormat.Companion.getGEN_9_MULTI();
    // 单人触发战斗：BOSS复用结构点配置，最多触发2只。
    private static final int MAX_POKEMON_BOSS_TEAM_SIZE = 2;
    /**
     * Used both as the minimum number of configured ids needed for multi mode and as the number of
     * bosses spawned for it; start2v2MultiPokemonBossBattle then requires exactly this many
     * entities.
     */
    private static final int POKEMON_BOSS_TEAM_SIZE_FOR_MULTI = 2;
    /**
     * Half the edge of the teammate search box: the box spans position minus 15 to plus 15 on each
     * axis, so it is a 30-block cube rather than a sphere.
     */
    private static final double PLAYER_SEARCH_RADIUS = 15.0;
    /**
     * Cap on the scanned player list, trigger player included; scanNearbyValidPlayers stops adding
     * once the list reaches it.
     */
    private static final int MAX_PLAYER_TEAM_SIZE = 2;
    /**
     * Minimum healthy Pokémon a companion needs before multi mode is chosen.
     */
    private static final int PLAYER_POKEMON_COUNT = 1;
    private final PokemonBossTeamBattleCleanupListener cleanupListener;
    private final PokemonBossRuntimeDataService pokemonBossRuntimeDataService;

    private PokemonBossBattleService() {
        this.cleanupListener = PokemonBossTeamBattleCleanupListener.getInstance();
        this.pokemonBossRuntimeDataService = PokemonBossRuntimeDataService.getInstance();
    }

    /**
     * 获取单例实例
     *
     * @return PokemonBossBattleService 实例
     */
    public static PokemonBossBattleService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PokemonBossBattleService();
        }
        return INSTANCE;
    }

    /**
     * 触发 BOSS 队伍战斗
     * <p>
     * 完整流程：
     * 1. 扫描玩家可参战Pokémon数量
     * 2. 决定是单人 BOSS 战斗还是标准多人战斗
     * 3. 根据队伍规模动态计算BOSS数量和等级
     * 4. 创建 BOSS Pokémon 实例
     * 5. 注入 BOSS 战斗专用 AI
     * 6. 使用 Cobblemon BattleRegistry API 开始战斗
     *
     * @param triggerPlayer   触发战斗的玩家
     * @param pokemonBossTeam BOSS 队伍定义
     */
    public void triggerPokemonBossTeamBattle(class_3222 triggerPlayer, PokemonBossTeamDefinition pokemonBossTeam) {
        // A null team or a team with no ids returns before anything is spawned, so there is
        // nothing to clean up.
        if (pokemonBossTeam == null) {
            return;
        }

        List<String> configuredBossIds = pokemonBossTeam.getPokemonUniqueIds();
        if (configuredBossIds == null || configuredBossIds.isEmpty()) {
            return;
        }
        int configuredBossCount = configuredBossIds.size();

        // 步骤 1: 获取触发玩家可参战的 Pokémon 数量
        int triggerPlayerHealthyCount = getPlayerAvailablePokemonCount(triggerPlayer);
        // A trigger player with no Pokémon above zero health ends the attempt before any scan or
        // spawn.
        if (triggerPlayerHealthyCount <= 0) {
            return;
        }

        // 步骤 2: 扫描附近的有效玩家
        List<class_3222> playerTeam = scanNearbyValidPlayers(triggerPlayer);

        // 步骤 3: 决定单人或标准双人多人模式
        boolean isMultiBattle = false;
        // Multi mode needs at least two configured ids and a second scanned player; the scan list
        // always starts with the trigger player, so size above one means a companion was found.
        if (configuredBossCount >= POKEMON_BOSS_TEAM_SIZE_FOR_MULTI && playerTeam.size() > 1) {
            // 检查其他玩家是否有可参战的 Pokémon
            List<class_3222> otherPlayers = playerTeam.stream()
                    .filter(p -> !p.method_5667().equals(triggerPlayer.method_5667()))
                    .toList();
            // Only companions are checked because the trigger player already passed the health
            // check; since the scan returns at most two players, this tests the single companion.
            isMultiBattle = otherPlayers.stream().anyMatch(p -> getPlayerAvailablePokemonCount(p) >= PLAYER_POKEMON_COUNT);
        }

        if (isMultiBattle) {
            // The boss level follows the higher of both players' best Pokémon, clamped to at least
            // 1.
            int teamMaxLevel = getTeamMaxPokemonLevel(playerTeam);
            int pokemonBossLevel = Math.max(BossLevelCalculator.calculateCustomBossLevel(teamMaxLevel), 1);
            
            // If fewer than two bosses spawn (unknown id, failed creation, null send-out),
            // start2v2MultiPokemonBossBattle sees the size mismatch and cleans up the ones that
            // did spawn.
            List<PokemonEntity> pokemonBossEntities = createPokemonBossTeamEntities(
                    triggerPlayer, pokemonBossTeam, pokemonBossLevel, POKEMON_BOSS_TEAM_SIZE_FOR_MULTI);

            // 最多取两名玩家参战
            int safePlayerCount = Math.min(playerTeam.size(), 2);

            // The trigger player is index 0 of the scan list, so it becomes the first actor on the
            // player side.
            start2v2MultiPokemonBossBattle(playerTeam.subList(0, safePlayerCount), pokemonBossEntities, pokemonBossTeam);
            return;
        }

        // 步骤 4: 动态单人 BOSS 数量 = min(触发玩家Pokémon数量, 结构配置数量, 上限)
        int dynamicPokemonBossSize = Math.min(Math.min(triggerPlayerHealthyCount, MAX_POKEMON_BOSS_TEAM_SIZE), configuredBossCount);

        // In single mode the level depends only on the trigger player's party.
        int playerMaxLevel = BossLevelCalculator.getPlayerMaxPokemonLevel(triggerPlayer);
        int pokemonBossLevel = Math.max(BossLevelCalculator.calculateCustomBossLevel(playerMaxLevel), 1);
        
        List<PokemonEntity> pokemonBossEntities = createPokemonBossTeamEntities(
                triggerPlayer, pokemonBossTeam, pokemonBossLevel, dynamicPokemonBossSize);

        // Worked example: 3 healthy Pokémon and 4 configured ids give min(min(3, 2), 4) = 2, a
        // doubles battle; 1 healthy gives 1, singles. If any boss failed to spawn the partial set
        // is cleaned up instead of fought.
        if (pokemonBossEntities.size() == dynamicPokemonBossSize && dynamicPokemonBossSize > 0) {
            startSinglePokemonBossBattle(triggerPlayer, pokemonBossEntities, dynamicPokemonBossSize, pokemonBossTeam);
        } else {
            cleanupPokemonBossEntitiesAndRuntimeData(pokemonBossEntities);
        }
    }

    /**
     * 获取队伍中最高的 Pokémon 等级
     *
     * @param playerTeam 玩家队伍
     * @return 最高等级
     */
    private int getTeamMaxPokemonLevel(List<class_3222> playerTeam) {
        // Starting at 0 means an empty list or all-empty parties yield 0, which the caller lifts
        // to 1 after the level calculation.
        int teamMaxLevel = 0;
        for (class_3222 player : playerTeam) {
            int playerMax = BossLevelCalculator.getPlayerMaxPokemonLevel(player);
            if (playerMax > teamMaxLevel) {
                teamMaxLevel = playerMax;
            }
        }
        return teamMaxLevel;
    }

    private List<PokemonEntity> createPokemonBossTeamEntities(class_3222 player, PokemonBossTeamDefinition pokemonBossTeam,
            int level, int teamSize) {
        List<PokemonEntity> pokemonBossEntities = new ArrayList<>();
        class_3218 levelWorld = player.method_51469();
        Random random = ThreadLocalRandom.current();
        class_2338 playerPos = player.method_24515();

        // The ids are copied before shuffling so the team definition's own list keeps its order;
        // taking the first min(teamSize, size) entries picks a random subset.
        List<String> shuffledUniqueIds = new ArrayList<>(pokemonBossTeam.getPokemonUniqueIds());
        Collections.shuffle(shuffledUniqueIds);
        List<String> selectedUniqueIds = shuffledUniqueIds.subList(0,
                Math.min(teamSize, shuffledUniqueIds.size()));

        // The index doubles as the slot on the circle, so a skipped id leaves an empty slot rather
        // than shifting later bosses.
        for (int i = 0; i < selectedUniqueIds.size(); i++) {
            String uniqueId = selectedUniqueIds.get(i);
            PokemonBossDefinition pokemonBossDefinition = BossDefinitionRegistry.getPokemonBossByUniqueId(uniqueId);
            if (pokemonBossDefinition == null) {
                continue;
            }

            // 将 BOSS 均匀分布在玩家周围半径 5 格的圆上
            double angle = (2 * Math.PI * i) / teamSize;
            // Casts truncate toward zero. With teamSize 2, i = 0 gives angle 0 and offset (5, 0);
            // i = 1 gives angle π, cos·5 = −5 and sin·5 a tiny value truncated to 0, so (−5, 0).
            // With teamSize 1 the only offset is (5, 0).
            int offsetX = (int) (Math.cos(angle) * 5);
            int offsetZ = (int) (Math.sin(angle) * 5);
            class_2338 spawnPos = playerPos.method_10069(offsetX, 0, offsetZ);
            // The offset keeps the player's block Y; findSafeSpawnPosition then searches upward
            // from there.
            class_2338 safeSpawnPos = findSafeSpawnPosition(levelWorld, spawnPos);
            if (safeSpawnPos == null) {
                continue;
            }

            // A failed creation skips this id before any runtime data is registered for it.
            BossPokemonFactory.CreateResult createResult = BossPokemonFactory.createBossPokemon(
                    pokemonBossDefinition, level, random, player);
            if (!createResult.isSuccess()) {
                continue;
            }

            Pokemon pokemonBossPokemon = createResult.pokemon();
            PokemonBossDefinition.RandomBossConfig randomConfig = createResult.randomConfig();
            // Runtime registries are only filled when the factory returns a random config; other
            // bosses spawn with no registry entries.
            if (randomConfig != null) {
                pokemonBossRuntimeDataService.registerPokemonBossRuntimeData(pokemonBossPokemon, randomConfig);
            }

            // Adding 0.5 to X and Z centres the entity in its block; Y stays at the block's base.
            class_243 spawnVec = new class_243(
                    safeSpawnPos.method_10263() + 0.5,
                    safeSpawnPos.method_10264(),
                    safeSpawnPos.method_10260() + 0.5
            );

            // The callback runs on the entity before sendOut returns: it applies the immunity
            // setting from BossConfig, sets the Pokémon's display name, applies glow per the
            // definition, and passes a random angle in [0, 360) to method_36456, then copies
            // method_36454 into method_5636.
            PokemonEntity pokemonBossEntity = pokemonBossPokemon.sendOut(
                    levelWorld,
                    spawnVec,
                    null,
                    entity -> {
                        entity.method_5684(BossConfig.isBossImmuneEnabled());
                        entity.method_5665(pokemonBossPokemon.getDisplayName(true));
                        entity.method_5880(true);
                        BossGlowService.applyIfEnabled(pokemonBossDefinition, entity, pokemonBossPokemon, levelWorld);
                        entity.method_5977(false);
                        entity.method_36456(random.nextFloat() * 360f);
                        entity.method_5636(entity.method_36454());
                        return null;
                    }
            );

            // With no entity, the runtime data registered above would be keyed to a Pokémon that
            // never joins a battle, so it is removed here.
            if (pokemonBossEntity != null) {
                pokemonBossEntities.add(pokemonBossEntity);
            } else {
                pokemonBossRuntimeDataService.clearPokemonBossRuntimeData(pokemonBossPokemon);
            }
        }

        return pokemonBossEntities;
    }

    /**
     * 启动单人 BOSS 战斗
     * <p>
     * 战斗类型：根据 BOSS 数量使用 SINGLES 或 DOUBLES
     * - Side 1: 触发玩家的可参战 Pokémon
     * - Side 2: BOSS 的 Pokémon
     *
     * @param player          触发战斗的玩家
     * @param pokemonBossEntities BOSS Pokémon 实体列表（1 或 2 只）
     * @param teamSize       队伍大小（1 或 2）
     * @param pokemonBossTeam BOSS 队伍定义
     */
    private void startSinglePokemonBossBattle(class_3222 player, List<PokemonEntity> pokemonBossEntities, int teamSize,
            PokemonBossTeamDefinition pokemonBossTeam) {
        if (player == null || pokemonBossEntities == null || pokemonBossEntities.isEmpty()) {
            return;
        }

        // The bosses are already in the world, so every abort from here on must clean them up.
        PlayerPartyStore playerParty = Cobblemon.INSTANCE.getStorage().getParty(player);
        if (playerParty == null) {
            cleanupPokemonBossEntitiesAndRuntimeData(pokemonBossEntities);
            return;
        }

        List<BattlePokemon> playerBattleTeam = new ArrayList<>();
        // Only Pokémon with health above zero join, the same filter getPlayerAvailablePokemonCount
        // uses for its count.
        for (BattlePokemon bp : playerParty.toBattleTeam(false, false, null)) {
            if (bp.getHealth() > 0) {
                playerBattleTeam.add(bp);
            }
        }
        if (playerBattleTeam.isEmpty()) {
            cleanupPokemonBossEntitiesAndRuntimeData(pokemonBossEntities);
            return;
        }

        // Two bosses get doubles; one, or any unexpected size, falls back to singles.
        BattleFormat battleFormat = switch (teamSize) {
            case 1 -> SINGLE_BATTLE_FORMAT;
            case 2 -> DOUBLE_BATTLE_FORMAT;
            default -> SINGLE_BATTLE_FORMAT;
        };

        PlayerBattleActor playerActor = new PlayerBattleActor(player.method_5667(), playerBattleTeam);

        // All bosses share one actor with one AI instance, so they act as one opponent on the
        // second side.
        WildTeamBattleActor pokemonBossTeamActor = WildTeamBattleActor.fromPokemonEntities(
                pokemonBossEntities,
                new TeamBossBattleAI(),
                Cobblemon.config.getDefaultFleeDistance(),
                pokemonBossTeam.teamId()
        );

        // 为 BOSS 实体加占用锁
        String battleLockKey = "pokemon_boss_team_battle:" + pokemonBossTeam.teamId();
        // The lock key is built from the team id and added before the battle starts; it is removed
        // only on an errored start, and after a successful start it stays on the entities.
        for (PokemonEntity entity : pokemonBossEntities) {
            entity.getBusyLocks().add(battleLockKey);
        }

        BattleStartResult result = BattleRegistry.startBattle(
                battleFormat,
                new BattleSide(playerActor),
                new BattleSide(pokemonBossTeamActor),
                false
        );

        // The cache gets its own copy of the list, and each entity's PokemonEntity.getBATTLE_ID()
        // tracked value is set to the new battle's id.
        if (result instanceof SuccessfulBattleStart start) {
            PokemonBattle battle = start.getBattle();
            UUID battleId = battle.getBattleId();
            cleanupListener.cacheBattleBossEntities(battleId, new ArrayList<>(pokemonBossEntities));
            pokemonBossEntities.forEach(entity -> {
                entity.method_5841().method_12778(PokemonEntity.getBATTLE_ID(), Optional.of(battleId));
            });
            // The end handler clears only the runtime registries; it does not touch the entities.
            attachPokemonBossRuntimeCleanupOnBattleEnd(battle, pokemonBossEntities);
        } else if (result instanceof ErroredBattleStart) {
            // Locks are released before cleanup so the entities are not left marked busy.
            for (PokemonEntity entity : pokemonBossEntities) {
                entity.getBusyLocks().remove(battleLockKey);
            }
            cleanupPokemonBossEntitiesAndRuntimeData(pokemonBossEntities);
        }
    }

    /**
     * 启动标准多人 2v2 BOSS 战斗
     * <p>
     * 战斗类型：2v2 (MULTI format)
     * - Side 1A: 玩家 A1 的可参战 Pokémon
     * - Side 1B: 玩家 A2 的可参战 Pokémon
     * - Side 2A: BOSS 的 1 只 Pokémon
     * - Side 2B: BOSS 的 1 只 Pokémon（同等级）
     *
     * @param playerTeam      玩家队伍（必须是 2 人）
     * @param pokemonBossEntities BOSS Pokémon 实体列表（必须是 2 只）
     * @param pokemonBossTeam BOSS 队伍定义
     */
    private void start2v2MultiPokemonBossBattle(List<class_3222> playerTeam, List<PokemonEntity> pokemonBossEntities,
            PokemonBossTeamDefinition pokemonBossTeam) {
        // Both sizes must be exactly two; this also catches a spawn shortfall from
        // createPokemonBossTeamEntities.
        if (playerTeam.size() != 2 || pokemonBossEntities.size() != 2) {
            cleanupPokemonBossEntitiesAndRuntimeData(pokemonBossEntities);
            return;
        }

        // Each player is validated in turn, and the first failure aborts the whole battle and
        // cleans up the bosses before any lock is added.
        List<PlayerBattleActor> playerActors = new ArrayList<>();
        for (class_3222 player : playerTeam) {
            PlayerPartyStore playerParty = Cobblemon.INSTANCE.getStorage().getParty(player);
            if (playerParty == null) {
                cleanupPokemonBossEntitiesAndRuntimeData(pokemonBossEntities);
                return;
            }

            List<BattlePokemon> playerBattleTeam = new ArrayList<>();
            for (BattlePokemon bp : playerParty.toBattleTeam(false, false, null)) {
                if (bp.getHealth() > 0) {
                    playerBattleTeam.add(bp);
                }
            }
            if (playerBattleTeam.isEmpty()) {
                cleanupPokemonBossEntitiesAndRuntimeData(pokemonBossEntities);
                return;
            }

            playerActors.add(new PlayerBattleActor(player.method_5667(), playerBattleTeam));
        }

        List<WildTeamBattleActor> pokemonBossActors = new ArrayList<>();
        // The "2v2:" segment keeps this key distinct from the single-battle key for the same team
        // id.
        String battleLockKey = "pokemon_boss_team_battle:2v2:" + pokemonBossTeam.teamId();
        for (PokemonEntity pokemonBossEntity : pokemonBossEntities) {
            // Each boss gets its own actor and its own AI, so the boss side has two actors to
            // match the two player actors required by the multi format.
            WildTeamBattleActor pokemonBossActor = WildTeamBattleActor.fromPokemonEntities(
                    Collections.singletonList(pokemonBossEntity),
                    new TeamBossBattleAI(),
                    Cobblemon.config.getDefaultFleeDistance(),
                    pokemonBossTeam.teamId()
            );
            pokemonBossActors.add(pokemonBossActor);
            pokemonBossEntity.getBusyLocks().add(battleLockKey);
        }

        // Actor order follows playerTeam, so the trigger player is the first player actor.
        BattleSide playerSide = new BattleSide(playerActors.toArray(new PlayerBattleActor[0]));
        BattleSide pokemonBossSide = new BattleSide(pokemonBossActors.toArray(new WildTeamBattleActor[0]));

        BattleStartResult result = BattleRegistry.startBattle(
                MULTI_BATTLE_FORMAT,
                playerSide,
                pokemonBossSide,
                false
        );

        if (result instanceof SuccessfulBattleStart start) {
            PokemonBattle battle = start.getBattle();
            UUID battleId = battle.getBattleId();
            cleanupListener.cacheBattleBossEntities(battleId, new ArrayList<>(pokemonBossEntities));
            pokemonBossEntities.forEach(entity -> {
                entity.method_5841().method_12778(PokemonEntity.getBATTLE_ID(), Optional.of(battleId));
            });
            attachPokemonBossRuntimeCleanupOnBattleEnd(battle, pokemonBossEntities);
        } else if (result instanceof ErroredBattleStart) {
            for (PokemonEntity entity : pokemonBossEntities) {
                entity.getBusyLocks().remove(battleLockKey);
            }
            cleanupPokemonBossEntitiesAndRuntimeData(pokemonBossEntities);
        }
    }

    /**
     * Empty or null input adds no handler.
     */
    private void attachPokemonBossRuntimeCleanupOnBattleEnd(PokemonBattle battle, List<PokemonEntity> pokemonBossEntities) {
        if (battle == null || pokemonBossEntities == null || pokemonBossEntities.isEmpty()) {
            return;
        }
        // The handler ignores its argument and clears the registries for every entity in the
        // captured list; it returns null to satisfy the function type.
        battle.getOnEndHandlers().add(handlerArg -> {
            pokemonBossRuntimeDataService.clearPokemonBossRuntimeData(pokemonBossEntities);
            return null;
        });
    }

    /**
     * Runtime data is cleared first, then the cleanup listener is handed the same list of
     * entities.
     */
    private void cleanupPokemonBossEntitiesAndRuntimeData(List<PokemonEntity> pokemonBossEntities) {
        pokemonBossRuntimeDataService.clearPokemonBossRuntimeData(pokemonBossEntities);
        cleanupListener.cleanupBossEntities(pokemonBossEntities);
    }

    /**
     * 扫描附近有效玩家（用于 2v2 多人战斗）
     * <p>
     * 筛选条件：
     * 1. 在触发玩家周围 15 格范围内
     * 2. 未被移除、非旁观者且未处于战斗中
     * 3. 总人数（含触发玩家）最多 2 人
     * <p>
     *
     * @param initiatingPlayer 触发玩家
     * @return 有效玩家列表（包含触发玩家自己）
     */
    private List<class_3222> scanNearbyValidPlayers(class_3222 initiatingPlayer) {
        List<class_3222> validPlayers = new ArrayList<>();
        // The trigger player is added first without any checks, which is why callers can rely on
        // index 0 being the trigger player.
        validPlayers.add(initiatingPlayer);

        class_3218 level = initiatingPlayer.method_51469();
        class_238 searchArea = new class_238(
                initiatingPlayer.method_23317() - PLAYER_SEARCH_RADIUS, initiatingPlayer.method_23318() - PLAYER_SEARCH_RADIUS, initiatingPlayer.method_23321() - PLAYER_SEARCH_RADIUS,
                initiatingPlayer.method_23317() + PLAYER_SEARCH_RADIUS, initiatingPlayer.method_23318() + PLAYER_SEARCH_RADIUS, initiatingPlayer.method_23321() + PLAYER_SEARCH_RADIUS
        );

        // The query result includes the trigger player, which the UUID comparison below skips.
        List<class_3222> nearbyPlayers = level.method_18467(class_3222.class, searchArea);
        for (class_3222 player : nearbyPlayers) {
            if (player.method_5667().equals(initiatingPlayer.method_5667())) {
                continue;
            }

            // This check comes after the self-skip, so the list is capped at two: the trigger
            // player plus the first eligible companion.
            if (validPlayers.size() >= MAX_PLAYER_TEAM_SIZE) {
                break;
            }

            // Removed players, players for which method_7325 is true, and players already in a
            // battle are never added.
            if (player.method_31481() || player.method_7325()) {
                continue;
            }

            if (BattleRegistry.getBattleByParticipatingPlayer(player) != null) {
                continue;
            }

            validPlayers.add(player);
        }

        return validPlayers;
    }

    /**
     * 获取玩家可参战 Pokémon 数量
     *
     * @param player 要计算的玩家
     * @return 可参战 Pokémon 数量
     */
    private int getPlayerAvailablePokemonCount(class_3222 player) {
        // A null party counts as zero, which makes the trigger method return early.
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

    /**
     * 寻找安全的生成位置
     * <p>
     * 查找可以安全生成 Pokémon 的方块位置
     *
     * @param level        世界
     * @param centerPos    中心位置
     * @return 安全的生成位置（如果找不到则返回中心位置）
     */
    private class_2338 findSafeSpawnPosition(class_3218 level, class_2338 centerPos) {
        // 从中心位置向上搜索最多 10 格
        for (int y = centerPos.method_10264(); y < centerPos.method_10264() + 10; y++) {
            // Scans Y from the centre up to centre + 9 and returns the block above the first
            // position that passes both block-state checks; for example, with a centre at Y 64 and
            // a match at Y 66 it returns Y 67. If no Y matches, the centre is returned unchanged.
            class_2338 checkPos = new class_2338(centerPos.method_10263(), y, centerPos.method_10260());
            class_2338 abovePos = checkPos.method_10084();

            // 检查当前位置是否是实心方块，且上方是空气
            if (level.method_8320(checkPos).method_51367() &&
                level.method_8320(abovePos).method_26215()) {
                return abovePos; // 返回上方的安全位置
            }
        }

        // 如果找不到安全位置，返回中心位置
        return centerPos;
    }
}
