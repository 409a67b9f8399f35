/*
 * Decides when a player sending out a Pokémon starts a boss team battle. This happens only when
 * the player is not already in a battle and stands inside a structure instance that was never
 * entered and has boss teams registered for its structure id. Entered state is kept in three
 * layers: the triggered-key set, the in-memory entered cache, and world-persistent
 * StructureEnteredData. A trigger writes all three, then hands a randomly chosen team to
 * PokemonBossBattleService. Each call starts at most one battle.
 */
package com.dalvarex.battle.team;

import com.dalvarex.data.PokemonBossTeamDefinition;
import com.dalvarex.registry.BossTeamDefinitionRegistry;
import com.dalvarex.util.spawn.StructureSpawnMatcher;
import com.cobblemon.mod.common.battles.BattleRegistry;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * 宝可梦 Boss 队伍对战监听器
 * <p>
 * 玩家派出生物时，若首次处于特定结构中则触发队伍对战
 * <p>
 * 核心功能：
 * 1. 检测玩家是否处于特定结构
 * 2. 检查是否为首次进入该结构
 * 3. 触发 Boss 队伍对战
 */
public class PokemonBossTeamBattleListener {

    /**
     * Created lazily by getInstance; the constructor looks up the battle service once and keeps
     * it.
     */
    private static PokemonBossTeamBattleListener INSTANCE;

    /**
     * 内存缓存：某个结构是否已被进入过（减少NBT读取）
     * Key: 结构的唯一标识
     * Value: 是否已进入过该结构
     */
    private final Map<String, Boolean> structureEnteredCache = new ConcurrentHashMap<>();

    /**
     * 进入时判定的常驻缓存（防止单次对战后立刻进行第二次判定）
     */
    private final Set<String> triggeredStructureKeys = new ConcurrentSkipListSet<>();

    private final PokemonBossBattleService pokemonBossBattleService;

    /**
     * 私有构造函数 防止实例化
     */
    private PokemonBossTeamBattleListener() {
        this.pokemonBossBattleService = PokemonBossBattleService.getInstance();
    }

    public static PokemonBossTeamBattleListener getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PokemonBossTeamBattleListener();
        }
        return INSTANCE;
    }

    /**
     * 尝试基于派出触发结构专属Boss对战
     * 只触发玩家当前所在结构的专属队伍
     *
     * @param player 触发玩家
     */
    public void tryTriggerStructureBattleOnSendOut(class_3222 player) {
        if (player == null || player.method_31481() || player.method_7325()) {
            return;
        }
        // A player already taking part in any battle never triggers a new one.
        if (BattleRegistry.getBattleByParticipatingPlayer(player) != null) {
            return;
        }
        // 检查玩家当前所在结构
        Set<class_2960> currentStructures = getPlayerCurrentStructures(player);
        if (currentStructures.isEmpty()) {
            return;
        }
        // The first structure that passes every check wins, and the return below ends the loop;
        // the order follows the set returned by the matcher.
        for (class_2960 structureId : currentStructures) {
            String structureUniqueKey = getStructureUniqueKey(player, structureId);
            // A null key means no instance key could be derived at this position, so that
            // structure is skipped.
            if (structureUniqueKey == null || triggeredStructureKeys.contains(structureUniqueKey)) {
                continue;
            }
            if (!isStructureNeverEntered(player.method_51469(), structureUniqueKey)) {
                continue;
            }
            // Checked after the never-entered test. A structure id with no registered teams is
            // never marked, so entering it stays unrecorded.
            List<PokemonBossTeamDefinition> pokemonBossTeams = BossTeamDefinitionRegistry.getBossTeamsBySpawnStructure(structureId);
            if (pokemonBossTeams.isEmpty()) {
                continue;
            }
            // Marking happens before the battle is started, so the instance counts as entered even
            // if starting the battle does nothing.
            markStructureAsEntered(player.method_51469(), structureUniqueKey);
            triggeredStructureKeys.add(structureUniqueKey);
            // A uniform pick; the list is non-empty here, so the bound passed to nextInt is at
            // least 1.
            PokemonBossTeamDefinition randomPokemonBossTeam = pokemonBossTeams.get(ThreadLocalRandom.current().nextInt(pokemonBossTeams.size()));
            triggerPokemonBossTeamBattle(player, randomPokemonBossTeam);
            return;
        }
    }

    /**
     * 触发宝可梦Boss队伍对战
     *
     * @param triggerPlayer   触发玩家
     * @param pokemonBossTeam 选中的 Boss 队伍
     */
    public void triggerPokemonBossTeamBattle(class_3222 triggerPlayer,
                                                                   PokemonBossTeamDefinition pokemonBossTeam) {
        // 将准备Boss实体和开始对战的逻辑委托给服务
        pokemonBossBattleService.triggerPokemonBossTeamBattle(triggerPlayer, pokemonBossTeam);
    }

    /**
     * 获取结构的唯一标识
     *
     * @param player      玩家
     * @param structureId 结构ID
     * @return 唯一标识，可能为null
     */
    private String getStructureUniqueKey(class_3222 player, class_2960 structureId) {
        class_3218 level = player.method_51469();
        class_2338 playerPos = player.method_24515();
        return StructureSpawnMatcher.getStructureInstanceKey(level, playerPos, structureId);
    }

    /**
     * 标记结构为已进入（写入内存缓存和持久化存储）
     *
     * @param level             世界
     * @param structureUniqueKey 结构的唯一标识
     */
    private void markStructureAsEntered(class_3218 level, String structureUniqueKey) {
        // The memory cache is updated first, so later checks answer without reading saved data.
        structureEnteredCache.put(structureUniqueKey, true);
        StructureEnteredData savedData = StructureEnteredData.get(level);
        savedData.markEntered(structureUniqueKey);
        savedData.method_80();
    }

    /**
     * 检查该结构是否从未被进入过（使用缓存优化）
     *
     * @param level             世界
     * @param structureUniqueKey 结构的唯一标识
     * @return 是否从未进入过该结构
     */
    private boolean isStructureNeverEntered(class_3218 level, String structureUniqueKey) {
        // Fast path: keys already triggered, or found entered on disk, return false without
        // touching the cache.
        if (triggeredStructureKeys.contains(structureUniqueKey)) {
            return false;
        }
        Boolean cached = structureEnteredCache.get(structureUniqueKey);
        if (cached != null) {
            return !cached;
        }
        // On a cache miss, saved data is read once and the result is cached whether true or false.
        // For example, an unseen key caches false and returns true; once marked, the cache holds
        // true.
        StructureEnteredData savedData = StructureEnteredData.get(level);
        boolean hasEntered = savedData.hasEntered(structureUniqueKey);
        structureEnteredCache.put(structureUniqueKey, hasEntered);
        if (hasEntered) {
            triggeredStructureKeys.add(structureUniqueKey);
        }
        return !hasEntered;
    }

    /**
     * 获取玩家当前所在的所有结构ID
     *
     * @param player 玩家
     * @return 结构ID集合
     */
    public Set<class_2960> getPlayerCurrentStructures(class_3222 player) {
        class_3218 level = player.method_51469();
        // With no level the result is an empty set, and tryTriggerStructureBattleOnSendOut then
        // returns early.
        if (level == null) {
            return Collections.emptySet();
        }

        class_2338 playerPos = player.method_24515();
        return StructureSpawnMatcher.getStructuresAt(level, playerPos);
    }

}
