/*
 * Static facade over the boss configuration: initialize loads ten config classes once, and each
 * getter checks that this load happened before it reads one value from the matching config
 * INSTANCE or static helper. A second step, initializeJsonConfig, needs a server and loads the
 * JSON level mapping. The level-mapping methods check that second flag too, but only when custom
 * mapping is switched on. Callers must run initialize, or initializeJsonConfig, which runs it if
 * needed, before any getter, or they get an IllegalStateException. Both flags are plain statics
 * shared by all callers and nothing here resets them.
 */
package com.dalvarex.registry;

import com.dalvarex.config.LevelMappingJsonConfig;
import com.dalvarex.config.PlayerLevelLimitConfig;
import com.dalvarex.config.PokemonBossBattleCheckConfig;
import com.dalvarex.config.PokemonBossCaptureConfig;
import com.dalvarex.config.PokemonBossImmuneConfig;
import com.dalvarex.config.PokemonBossLevelConfig;
import com.dalvarex.config.PokemonBossMusicConfig;
import com.dalvarex.config.PokemonBossPenaltyConfig;
import com.dalvarex.config.PokemonBossRewardConfig;
import com.dalvarex.config.PokemonBossShieldConfig;
import com.dalvarex.config.PokemonBossSpawnConfig;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.minecraft.server.MinecraftServer;

/**
 * 魔王配置管理
 */
public final class BossConfig {
    /**
     * Set only after all ten loads return, and every public getter is guarded by it through
     * checkInitialized.
     */
    private static boolean initialized = false;
    
    /** JSON等级映射是否已初始化 */
    private static boolean jsonLevelMappingInitialized = false;
    
    private BossConfig() {}
    
    /**
     * 初始化配置
     */
    public static void initialize() {
        // Repeat calls return at once, so a successful initialize loads each config only once.
        if (initialized) {
            return;
        }
        
        // 加载所有配置
        PokemonBossSpawnConfig.load();      // 加载生成配置
        PokemonBossCaptureConfig.load();    // 加载捕获配置
        PokemonBossRewardConfig.load();     // 加载奖励配置
        PokemonBossLevelConfig.load();      // 加载等级配置
        PokemonBossBattleCheckConfig.load(); // 加载战斗物品/精灵禁用配置
        PokemonBossImmuneConfig.load();     // 加载魔王免疫配置
        PokemonBossShieldConfig.load();     // 加载魔王护盾配置
        PlayerLevelLimitConfig.load();      // 加载玩家等级限制配置
        PokemonBossPenaltyConfig.load();    // 加载惩罚配置
        PokemonBossMusicConfig.load();      // 加载魔王战音乐配置
        
        // Set last: if any load above throws, the flag stays false and the next initialize call
        // runs all ten loads again from the start, including the ones that already succeeded.
        initialized = true;
    }
    
    /**
     * 初始化JSON配置
     * 加载等级映射配置，必要时先初始化基础配置
     * 
     * @param server Minecraft服务器实例
     */
    public static void initializeJsonConfig(MinecraftServer server) {
        // The base config must be present because the level-mapping methods read
        // enableCustomLevelMapping before they touch the JSON data.
        if (!initialized) {
            initialize();
        }
        // 初始化等级映射配置
        LevelMappingJsonConfig.init(server);
        // Unlike initialize there is no early return, so every call runs
        // LevelMappingJsonConfig.init again. The flag is set only if init returns normally.
        jsonLevelMappingInitialized = true;
    }

    /**
     * 检查是否已初始化，未初始化则抛出异常
     */
    private static void checkInitialized() {
        // Shared guard used by every public getter, so a getter fails at once instead of reading a
        // config INSTANCE before its load() has run.
        if (!initialized) {
            throw new IllegalStateException("Config not loaded yet! Call initialize() first.");
        }
    }
    
    /**
     * 检查JSON等级映射是否已初始化
     */
    private static void checkJsonLevelMappingInitialized() {
        // Reached only from the level-mapping methods after they see custom mapping enabled, so a
        // server with mapping disabled never needs initializeJsonConfig.
        if (!jsonLevelMappingInitialized) {
            throw new IllegalStateException("Level mapping JSON not loaded yet! Call initializeJsonConfig(server) first.");
        }
    }

    /**
     * 检查对战检查是否启用
     *
     * @return 是否启用了对战检查
     */
    public static boolean isBattleCheckEnabled() { 
        checkInitialized(); 
        return PokemonBossBattleCheckConfig.INSTANCE.enableBattleCheck; 
    }

    /**
     * 检测到非法队伍时是否取消对战
     *
     * @return 是否取消对战
     */
    public static boolean shouldCancelBattle() {
        checkInitialized();
        return PokemonBossBattleCheckConfig.INSTANCE.cancelBattle;
    }

    /**
     * 检查宝可梦检查是否启用
     *
     * @return 是否启用了宝可梦检查
     */
    public static boolean isPokemonCheckEnabled() {
        checkInitialized();
        return PokemonBossBattleCheckConfig.INSTANCE.enablePokemonCheck;
    }

    /**
     * 检查物品检查是否启用
     *
     * @return 是否启用了物品检查
     */
    public static boolean isItemCheckEnabled() {
        checkInitialized();
        return PokemonBossBattleCheckConfig.INSTANCE.enableItemCheck;
    }

    /**
     * 检查技能检查是否启用
     *
     * @return 是否启用了技能检查
     */
    public static boolean isMoveCheckEnabled() {
        checkInitialized();
        return PokemonBossBattleCheckConfig.INSTANCE.enableMoveCheck;
    }

    /**
     * 获取禁用宝可梦列表
     *
     * @return 禁用宝可梦ID列表
     */
    public static List<String> getBannedPokemonList() {
        checkInitialized();
        // A missing list in the config comes back as an immutable empty list, so callers can
        // iterate without a null check; otherwise the config's own list object is returned as is.
        // The item and move list getters below follow the same rule.
        return PokemonBossBattleCheckConfig.INSTANCE.bannedPokemonList == null ? Collections.emptyList() : PokemonBossBattleCheckConfig.INSTANCE.bannedPokemonList;
    }

    /**
     * 获取禁用物品列表
     *
     * @return 禁用物品ID列表
     */
    public static List<String> getBannedItemsList() {
        checkInitialized();
        return PokemonBossBattleCheckConfig.INSTANCE.bannedItemsList == null ? Collections.emptyList() : PokemonBossBattleCheckConfig.INSTANCE.bannedItemsList;
    }

    /**
     * 获取禁用技能列表
     *
     * @return 禁用技能ID列表
     */
    public static List<String> getBannedMovesList() {
        checkInitialized();
        return PokemonBossBattleCheckConfig.INSTANCE.bannedMovesList == null ? Collections.emptyList() : PokemonBossBattleCheckConfig.INSTANCE.bannedMovesList;
    }

    /**
     * 获取魔王生成是否启用
     * 
     * @return 是否启用
     */
    public static boolean isBossSpawnEnabled() { 
        checkInitialized(); 
        return PokemonBossSpawnConfig.INSTANCE.enableBossSpawn; 
    }

    /**
     * 获取检查间隔
     * 
     * @return 检查间隔(ticks)
     */
    public static int getCheckIntervalTicks() { 
        checkInitialized(); 
        // The tick interval is passed through unchanged, with no range check here, so zero or
        // negative stored values reach callers as they are.
        return PokemonBossSpawnConfig.INSTANCE.checkIntervalTicks; 
    }

    /**
     * 获取生成概率
     * 
     * @return 生成概率
     */
    public static double getSpawnChance() { 
        checkInitialized(); 
        return PokemonBossSpawnConfig.INSTANCE.spawnChance; 
    }
    
    /**
     * 获取生成时间随机开关
     * 
     * @return 是否启用生成时间随机
     */
    public static boolean isSpawnTimeRandomEnabled() {
        checkInitialized();
        return PokemonBossSpawnConfig.INSTANCE.enableSpawnTimeRandom;
    }
    
    /**
     * 获取随机数范围最小值
     * 
     * @return 随机数范围最小值
     */
    public static int getRandomValueMin() {
        checkInitialized();
        return PokemonBossSpawnConfig.INSTANCE.randomValueMin;
    }
    
    /**
     * 获取随机数范围最大值
     * 
     * @return 随机数范围最大值
     */
    public static int getRandomValueMax() {
        checkInitialized();
        return PokemonBossSpawnConfig.INSTANCE.randomValueMax;
    }
    
    /**
     * 获取生成频率
     * 
     * @return 生成频率
     */
    public static int getSpawnFrequency() { 
        checkInitialized(); 
        return PokemonBossSpawnConfig.INSTANCE.spawnFrequency; 
    }

    /**
     * 获取是否阻止捕获魔王
     * 
     * @return 是否阻止捕获魔王
     */
    public static boolean isBossCapturePrevented() { 
        checkInitialized(); 
        return PokemonBossCaptureConfig.INSTANCE.preventBossCapture; 
    }

    /**
     * 获取是否显示捕获提示消息
     * 
     * @return 是否显示捕获提示
     */
    public static boolean showCaptureMessage() { 
        checkInitialized(); 
        return PokemonBossCaptureConfig.INSTANCE.showCaptureMessage; 
    }

    /**
     * 获取最小掉落率
     * 
     * @return 最小掉落率
     */
    public static double getMinDropRate() { 
        checkInitialized(); 
        return PokemonBossRewardConfig.INSTANCE.minDropRate; 
    }

    /**
     * 获取最大掉落率
     * 
     * @return 最大掉落率
     */
    public static double getMaxDropRate() { 
        checkInitialized(); 
        return PokemonBossRewardConfig.INSTANCE.maxDropRate; 
    }

    /**
     * 获取等级缩放
     * 
     * @return 等级缩放
     */
    public static int getLevelScale() { 
        checkInitialized();
        return PokemonBossRewardConfig.INSTANCE.levelScale; 
    }

    /**
     * 获取魔王等级倍率
     * 
     * @return 魔王等级倍率
     */
    public static double getBossLevelMultiplier() { 
        checkInitialized(); 
        return PokemonBossLevelConfig.INSTANCE.bossLevelMultiplier; 
    }

    /**
     * 获取最小魔王等级
     * 
     * @return 最小魔王等级
     */
    public static int getMinBossLevel() { 
        checkInitialized(); 
        return PokemonBossLevelConfig.INSTANCE.minBossLevel; 
    }

    /**
     * 获取最大魔王等级
     * 
     * @return 最大魔王等级
     */
    public static int getMaxBossLevel() { 
        checkInitialized(); 
        return PokemonBossLevelConfig.INSTANCE.maxBossLevel; 
    }

    /**
     * 获取是否包含PC宝可梦
     * 
     * @return 是否包含PC宝可梦
     */
    public static boolean includePCPokemon() { 
        checkInitialized(); 
        return PokemonBossLevelConfig.INSTANCE.includePCPokemon; 
    }

    /**
     * 获取是否按最高等级缩放
     * 
     * @return 是否按最高等级缩放
     */
    public static boolean scaleByMaxLevel() { 
        checkInitialized(); 
        return PokemonBossLevelConfig.INSTANCE.scaleByMaxLevel; 
    }

    /**
     * 获取是否启用自定义等级映射
     * 
     * @return 是否启用
     */
    public static boolean isCustomLevelMappingEnabled() { 
        checkInitialized(); 
        return PokemonBossLevelConfig.INSTANCE.enableCustomLevelMapping; 
    }

    /**
     * 获取自定义等级映射
     * 从JSON配置文件中读取
     * 
     * @return 等级映射Map (玩家等级 -> 魔王等级)
     */
    public static Map<Integer, Integer> getCustomLevelMapping() { 
        checkInitialized();
        // Because this check comes before the JSON flag check, a disabled mapping returns an
        // immutable empty map even when initializeJsonConfig was never called.
        if (!isCustomLevelMappingEnabled()) {
            return Collections.emptyMap();
        }
        
        // Reached only when mapping is enabled, and throws IllegalStateException if
        // initializeJsonConfig has not run yet.
        checkJsonLevelMappingInitialized();
        // 使用LevelMappingJsonConfig获取JSON配置中的等级映射
        return LevelMappingJsonConfig.getLevelMapping();
    }

    /**
     * 获取自定义魔王等级
     * 根据玩家等级获取对应的魔王等级
     * 
     * @param playerLevel 玩家等级
     * @return 自定义魔王等级(未启用自定义映射时返回-1)
     */
    public static int getCustomBossLevel(int playerLevel) { 
        checkInitialized();
        if (!isCustomLevelMappingEnabled()) {
            // -1 is the value for a disabled mapping. For example, with mapping off,
            // getCustomBossLevel(50) returns -1 and never reaches the JSON check or
            // LevelMappingJsonConfig.
            return -1;
        }
        
        checkJsonLevelMappingInitialized();
        // 使用LevelMappingJsonConfig获取对应等级的魔王等级
        return LevelMappingJsonConfig.getBossLevel(playerLevel);
    }
    
    /**
     * 重新加载自定义等级映射配置
     */
    public static void reloadLevelMapping() {
        checkInitialized();
        // A reload request with mapping disabled is ignored without error. Like the getters, it
        // needs initializeJsonConfig only when mapping is on.
        if (!isCustomLevelMappingEnabled()) {
            return;
        }
        
        checkJsonLevelMappingInitialized();
        // 重新加载等级映射配置
        LevelMappingJsonConfig.reloadLevelMapping();
    }

    /**
     * 获取等级随机值开关
     * 
     * @return 是否启用等级随机
     */
    public static boolean isLevelRandomEnabled() {
        checkInitialized();
        return PokemonBossLevelConfig.INSTANCE.enableLevelRandom;
    }

    /**
     * 获取等级随机最小值
     * 
     * @return 等级随机最小值
     */
    public static int getLevelRandomMin() {
        checkInitialized();
        // Unlike most getters, this calls a static method on PokemonBossLevelConfig instead of
        // reading an INSTANCE field, and returns whatever that method gives.
        return PokemonBossLevelConfig.getRandomMin();
    }

    /**
     * 获取等级随机最大值
     * 
     * @return 等级随机最大值
     */
    public static int getLevelRandomMax() {
        checkInitialized();
        return PokemonBossLevelConfig.getRandomMax();
    }
    
    /**
     * 获取魔王免疫开关
     * 
     * @return 是否启用魔王免疫
     */
    public static boolean isBossImmuneEnabled() {
        checkInitialized();
        return PokemonBossImmuneConfig.INSTANCE.enableBossImmune;
    }

    /**
     * 获取魔王护盾系统开关
     *
     * @return 是否启用魔王护盾系统
     */
    public static boolean isBossShieldConfigEnabled() {
        checkInitialized();
        return PokemonBossShieldConfig.INSTANCE.enableBossShield;
    }

    /**
     * 获取招式命中弱点时消耗的护盾层数
     *
     * @return 每次命中的护盾层数(不小于0)
     */
    public static int getShieldSuperEffectiveLayers() {
        checkInitialized();
        // Negative configured values are clamped, so callers never get a negative layer count: a
        // stored -2 becomes 0, while 3 stays 3.
        return Math.max(0, PokemonBossShieldConfig.INSTANCE.superEffectiveLayers);
    }

    /**
     * 获取招式护盾层数覆盖表
     *
     * @return 招式名称到护盾层数的映射
     */
    public static Map<String, Integer> getShieldMoveLayerOverrides() {
        checkInitialized();
        // The per-move overrides come from PokemonBossShieldConfig's own static accessor; this
        // method only adds the initialization check.
        return PokemonBossShieldConfig.getMoveLayerOverrides();
    }
    
    /**
     * 获取玩家等级限制开关
     * 
     * @return 是否启用玩家等级限制
     */
    public static boolean isPlayerLevelLimitEnabled() {
        checkInitialized();
        return PlayerLevelLimitConfig.INSTANCE.enableLevelLimit;
    }
    
    /**
     * 获取玩家宝可梦最大等级
     * 
     * @return 玩家宝可梦最大等级
     */
    public static int getMaxPlayerPokemonLevel() {
        checkInitialized();
        return PlayerLevelLimitConfig.INSTANCE.maxPlayerPokemonLevel;
    }
    
    /**
     * 获取惩罚系统开关
     *
     * @return 是否启用惩罚系统
     */
    public static boolean isPenaltyEnabled() {
        checkInitialized();
        // Penalty settings are read through getter methods on the INSTANCE, not through public
        // fields as the spawn, reward and battle-check getters do.
        return PokemonBossPenaltyConfig.INSTANCE.isEnablePenalty();
    }

    /**
     * 获取最小惩罚概率
     *
     * @return 最小惩罚概率
     */
    public static double getMinPenaltyChance() {
        checkInitialized();
        return PokemonBossPenaltyConfig.INSTANCE.getMinPenaltyChance();
    }

    /**
     * 获取最大惩罚概率
     *
     * @return 最大惩罚概率
     */
    public static double getMaxPenaltyChance() {
        checkInitialized();
        return PokemonBossPenaltyConfig.INSTANCE.getMaxPenaltyChance();
    }

    /**
     * 获取惩罚等级缩放
     *
     * @return 惩罚等级缩放
     */
    public static int getPenaltyLevelScale() {
        checkInitialized();
        return PokemonBossPenaltyConfig.INSTANCE.getPenaltyLevelScale();
    }

    /**
     * 获取魔王战音乐开关
     *
     * @return 是否启用魔王战音乐
     */
    public static boolean isBossBattleMusicEnabled() {
        checkInitialized();
        return PokemonBossMusicConfig.INSTANCE.enableBossBattleMusic;
    }

    /**
     * 获取魔王战结束时是否停止音乐
     *
     * @return 是否停止背景音乐
     */
    public static boolean shouldStopBossBattleMusicOnEnd() {
        checkInitialized();
        // Both music values come straight from PokemonBossMusicConfig with no clamping or default
        // applied.
        return PokemonBossMusicConfig.INSTANCE.stopOnBattleEnd;
    }
}
