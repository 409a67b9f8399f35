/*
 * Runs random boss spawns around players on a repeating, randomly sized schedule driven by the
 * end-of-server-tick event. Each cycle picks an interval from the configured check interval and
 * scatters up to spawnFrequency check ticks across it. It runs one more check when the counter
 * reaches the interval end, then starts a new cycle. A check rolls spawnChance per eligible
 * player, keeps registered bosses matching the player's biome, time and structures, and picks one
 * by weight. It then tries location types in priority order and spawns the boss, removing the
 * entity if the spawn event rejects it. All schedule state is static and shared.
 */
package com.dalvarex.spawn;

import com.dalvarex.api.event.PokemonBossSpawnEvent;
import com.dalvarex.data.PokemonBossDefinition;
import com.dalvarex.registry.BossConfig;
import com.dalvarex.registry.BossDefinitionRegistry;
import com.dalvarex.util.boss.BossGlowService;
import com.dalvarex.util.boss.BossLevelCalculator;
import com.dalvarex.util.boss.BossPokemonFactory;
import com.dalvarex.util.spawn.RandomTimeUtils;
import com.dalvarex.util.spawn.SpawnLocationFinder;
import com.dalvarex.util.spawn.StructureSpawnMatcher;
import com.dalvarex.util.spawn.TimeUtils;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1959;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_6880;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

public class PokemonBossSpawnSystem {

    /**
     * Ticks elapsed in the current cycle; it is incremented before any check runs, so the first
     * tick of a cycle is 1.
     */
    private static int globalTickCounter = 0;
    /**
     * Length of the current cycle in ticks; it stays 0 until the first schedule is built, which is
     * the signal initializeScheduleIfNeeded uses.
     */
    private static int currentRandomizedInterval = 0;
    private static final Set<Integer> randomSpawnTicks = new HashSet<>();
    private static boolean hasExecutedFixedSpawn = false;

    public static void register() {
        // 注册服务器tick事件
        ServerTickEvents.END_SERVER_TICK.register(PokemonBossSpawnSystem::onServerTick);
    }

    /**
     * When spawning is disabled in config, the counter is not advanced either, so the cycle pauses
     * rather than running on.
     */
    private static void onServerTick(MinecraftServer server) {
        if (!isServerReady(server) || !BossConfig.isBossSpawnEnabled()) {
            return;
        }

        // Order matters: random ticks are checked before handleIntervalEnd, which may reset the
        // counter and regenerate the tick set.
        initializeScheduleIfNeeded();
        globalTickCounter++;
        handleRandomSpawnTick(server);
        handleIntervalEnd(server);
    }

    private static boolean isServerReady(MinecraftServer server) {
        return server != null && server.method_3806();
    }

    private static void initializeScheduleIfNeeded() {
        if (currentRandomizedInterval > 0) {
            return;
        }

        resetSpawnSchedule();
    }

    private static void resetSpawnSchedule() {
        globalTickCounter = 0;
        // Both clamps keep the interval at 1 or more, so the counter always reaches it and the
        // cycle ends even with a zero or negative configured value.
        int baseInterval = Math.max(1, BossConfig.getCheckIntervalTicks());
        currentRandomizedInterval = Math.max(1, RandomTimeUtils.calculateRandomizedInterval(baseInterval));
        generateRandomSpawnTicks(currentRandomizedInterval);
        hasExecutedFixedSpawn = false;
    }

    private static void handleRandomSpawnTick(MinecraftServer server) {
        // remove returns true only the first time a tick is hit, so each scheduled tick triggers
        // at most one check per cycle.
        if (randomSpawnTicks.remove(globalTickCounter)) {
            executeGlobalSpawnCheck(server);
        }
    }

    private static void handleIntervalEnd(MinecraftServer server) {
        if (globalTickCounter < currentRandomizedInterval) {
            return;
        }

        if (!hasExecutedFixedSpawn) {
            executeGlobalSpawnCheck(server);
            hasExecutedFixedSpawn = true;
        }

        resetSpawnSchedule();
    }

    /**
     * 将间隔均分为若干段，在每段内随机选取一个生成tick
     */
    private static void generateRandomSpawnTicks(int interval) {
        // With interval 1200 and frequency 3, the step is 1200/4 = 300, giving windows 1-300,
        // 301-600 and 601-900, with the last quarter left to the interval-end check. With interval
        // 5 and frequency 10, the step clamps to 1 and only windows 1 to 4 are non-empty. This is
        // because maxTick is capped at interval - 1, so a random tick never lands on the interval
        // end.
        randomSpawnTicks.clear();

        int spawnFrequency = Math.max(0, BossConfig.getSpawnFrequency());
        // A frequency of 0 or an interval of 1 leaves no random ticks, so only the interval-end
        // check runs in that cycle.
        if (spawnFrequency <= 0 || interval <= 1) {
            return;
        }

        int intervalStep = Math.max(1, interval / (spawnFrequency + 1));
        ThreadLocalRandom random = ThreadLocalRandom.current();

        for (int i = 0; i < spawnFrequency; i++) {
            int minTick = i * intervalStep + 1;
            int maxTick = Math.min(interval - 1, (i + 1) * intervalStep);
            if (minTick <= maxTick) {
                int randomTick = random.nextInt(minTick, maxTick + 1);
                randomSpawnTicks.add(randomTick);
            }
        }
    }

    private static void executeGlobalSpawnCheck(MinecraftServer server) {
        if (server.method_3760() == null) {
            return;
        }

        double spawnChance = BossConfig.getSpawnChance();

        // 检查每个玩家
        for (class_3222 player : server.method_3760().method_14571()) {
            if (shouldSkipPlayer(player)) {
                continue;
            }

            // Each player gets an independent roll; for example, with spawnChance 0.25 and four
            // eligible players, one attempt happens per check on average.
            if (ThreadLocalRandom.current().nextDouble() < spawnChance) {
                attemptSpawnBossForPlayer(player);
            }
        }
    }

    private static boolean shouldSkipPlayer(class_3222 player) {
        // Players whose runtime class name contains "FakePlayer" are excluded by that substring
        // alone.
        return player == null ||
                player.getClass().getName().contains("FakePlayer") || // 跳过虚拟玩家
                !player.method_5805() ||
                player.method_37908().method_8608() ||
                player.method_7325(); // 跳过旁观者
    }

    private static void attemptSpawnBossForPlayer(class_3222 player) {
        // 获取玩家当前生物群系ID
        class_2960 biomeId = getPlayerBiomeId(player);
        if (biomeId == null) {
            return;
        }

        // 获取当前时间段并查找符合条件的首领
        PokemonBossDefinition.SpawnTime currentSpawnTime = TimeUtils.getCurrentSpawnTime(player.method_51469());
        // Eligibility is evaluated at the player's own block position, so the pool reflects where
        // the player stands, not where the boss will appear.
        List<PokemonBossDefinition> availableBosses =
                getAvailableBossesForBiomeAndTime(biomeId, currentSpawnTime, player);
        if (availableBosses.isEmpty()) {
            return;
        }

        // 根据权重选择首领
        PokemonBossDefinition selectedBoss = selectBossByWeight(availableBosses);
        if (selectedBoss == null) {
            return;
        }

        // 寻找合适的生成位置并直接生成首领
        class_2338 spawnPos = findSpawnPosition(player, selectedBoss);
        // With no position found, this player gets no boss on this check; there is no retry until
        // the next scheduled check.
        if (spawnPos != null) {
            spawnBossImmediately(player, selectedBoss, spawnPos);
        }
    }

    private static void spawnBossImmediately(class_3222 player, PokemonBossDefinition boss, class_2338 spawnPos) {
        // 计算玩家等级以确定首领等级
        int playerMaxLevel = BossLevelCalculator.getPlayerMaxPokemonLevel(player);
        int bossLevel = BossLevelCalculator.calculateCustomBossLevel(playerMaxLevel);

        // 使用统一工厂创建首领宝可梦
        Random random = ThreadLocalRandom.current();
        BossPokemonFactory.CreateResult result =
                BossPokemonFactory.createBossPokemon(boss, bossLevel, random, player);
        if (!result.isSuccess()) {
            return;
        }
        Pokemon bossPokemon = result.pokemon();

        // 生成实体到世界里
        class_3218 level = player.method_51469();
        // X and Z are offset by 0.5 to centre the entity on the block; Y stays at the block's
        // base.
        class_243 spawnVec = new class_243(spawnPos.method_10263() + 0.5, spawnPos.method_10264(),
                spawnPos.method_10260() + 0.5);
        PokemonEntity bossEntity = bossPokemon.sendOut(level, spawnVec, null, entity -> {
            // 使用统一的显示名称生成方法
            entity.method_5665(bossPokemon.getDisplayName(true));
            entity.method_5880(true);
            entity.method_5684(BossConfig.isBossImmuneEnabled());
            Random rand = ThreadLocalRandom.current();
            entity.method_36456(rand.nextFloat() * 360.0F);
            entity.method_5636(entity.method_36454());
            // 按配置应用发光效果
            BossGlowService.applyIfEnabled(boss, entity, bossPokemon, level);
            return null;
        });

        // 触发Boss生成事件
        if (bossEntity != null) {
            // Listeners receive the already-spawned entity; if the invoker returns false the
            // entity is removed, so cancellation undoes the spawn rather than preventing it.
            PokemonBossSpawnEvent spawnEvent = new PokemonBossSpawnEvent(player, boss, spawnPos, bossEntity);
            boolean allowSpawn = PokemonBossSpawnEvent.EVENT.invoker().onBossSpawn(spawnEvent);

            if (!allowSpawn) {
                // 如果被取消，移除已生成的实体
                bossEntity.method_31472();
            }
        }
    }

    private static class_2960 getPlayerBiomeId(class_3222 player) {
        class_3218 level = player.method_51469();
        class_2338 pos = player.method_24515();

        class_6880<class_1959> biomeHolder = level.method_23753(pos);

        // 获取生物群系ID
        return level.method_30349().method_30530(class_7924.field_41236)
                    .method_10221(biomeHolder.comp_349());
    }

    private static List<PokemonBossDefinition> getAvailableBossesForBiomeAndTime(class_2960 biomeId,
                                                                                 PokemonBossDefinition.SpawnTime currentTime,
                                                                                 class_3222 player) {
        // Null inputs yield an empty list rather than null, so callers can test isEmpty directly.
        if (biomeId == null || currentTime == null || player == null) {
            return Collections.emptyList();
        }

        List<PokemonBossDefinition> availableBosses = new ArrayList<>();
        String biomeString = biomeId.toString();

        // 获取生物群系Holder
        class_3218 level = player.method_51469();
        class_2338 playerPos = player.method_24515();
        class_6880<class_1959> biomeHolder = level.method_23753(playerPos);

        // 获取玩家当前位置的结构信息
        Set<class_2960> structureIds = StructureSpawnMatcher.getStructuresAt(level, playerPos);

        // 遍历所有首领，查找符合条件的首领
        for (PokemonBossDefinition boss : BossDefinitionRegistry.getAllPokemonBosses()) {
            // Bosses without a spawn rule never take part in these random spawns, whatever their
            // biome.
            if (!canParticipateInAutoSpawn(boss)) {
                continue;
            }

            // 检查生成条件
            if (!boss.canSpawn(biomeString, biomeHolder, structureIds, currentTime)) {
                continue;
            }

            availableBosses.add(boss);
        }

        return availableBosses;
    }

    private static boolean canParticipateInAutoSpawn(PokemonBossDefinition boss) {
        return boss != null && boss.hasSpawnRule() && boss.spawnRule() != null;
    }

    /**
     * 根据权重选择首领
     */
    private static PokemonBossDefinition selectBossByWeight(List<PokemonBossDefinition> availableBosses) {
        if (availableBosses == null || availableBosses.isEmpty()) {
            return null;
        }

        // Re-filtering guarantees every remaining boss has a non-null spawn rule before
        // spawnWeight is read below.
        List<PokemonBossDefinition> validBosses = availableBosses.stream()
                .filter(Objects::nonNull)
                .filter(PokemonBossSpawnSystem::canParticipateInAutoSpawn)
                .toList();
        if (validBosses.isEmpty()) {
            return null;
        }

        // 计算总权重
        int totalWeight = validBosses.stream()
                .mapToInt(boss -> Math.max(0, boss.spawnRule().spawnWeight()))
                .sum();
        if (totalWeight <= 0) {
            return validBosses.get(ThreadLocalRandom.current().nextInt(validBosses.size()));
        }

        // 生成 0 到 totalWeight-1 的随机数
        int randomWeight = ThreadLocalRandom.current().nextInt(totalWeight);
        int currentWeight = 0;

        // 根据权重选择首领
        for (PokemonBossDefinition boss : validBosses) {
            currentWeight += Math.max(0, boss.spawnRule().spawnWeight());
            if (randomWeight < currentWeight) {
                return boss;
            }
        }

        // Fallback only: with a positive total the running sum reaches totalWeight, so the loop
        // returns before this point.
        return validBosses.get(0);
    }

    private static class_2338 findSpawnPosition(class_3222 player, PokemonBossDefinition boss) {
        if (player == null || !canParticipateInAutoSpawn(boss)) {
            return null;
        }

        List<PokemonBossDefinition.SpawnLocation> allowedTypes = boss.spawnRule().getPrioritizedLocations();
        if (allowedTypes == null || allowedTypes.isEmpty()) {
            return null;
        }

        class_3218 level = player.method_51469();
        class_2338 playerPos = player.method_24515();
        Random random = ThreadLocalRandom.current();

        // 按优先级尝试不同的生成类型
        for (PokemonBossDefinition.SpawnLocation locationType : allowedTypes) {
            // The first location type, in the rule's priority order, for which SpawnLocationFinder
            // returns a position wins; later types are tried only when earlier ones find nothing.
            class_2338 spawnPos = SpawnLocationFinder.findSpawnPosition(
                    level, playerPos, locationType, 32, random);
            if (spawnPos != null) {
                return spawnPos;
            }
        }

        return null;
    }

    /**
     * Applies the same biome, time, structure and spawn-rule filtering as the scheduled checks,
     * without the chance roll or weighted pick.
     */
    public static List<PokemonBossDefinition> getAvailableBossesForPlayer(class_3222 player) {
        class_2960 biomeId = getPlayerBiomeId(player);
        if (biomeId == null) {
            return Collections.emptyList();
        }

        PokemonBossDefinition.SpawnTime currentTime = TimeUtils.getCurrentSpawnTime(player.method_51469());
        return getAvailableBossesForBiomeAndTime(biomeId, currentTime, player);
    }

    /**
     * Both values are read from the shared schedule; the counter restarts at 0 at the start of
     * each cycle.
     */
    public static int getGlobalTickCounter() {
        return globalTickCounter;
    }

    public static int getCurrentRandomizedInterval() {
        return currentRandomizedInterval;
    }
}
