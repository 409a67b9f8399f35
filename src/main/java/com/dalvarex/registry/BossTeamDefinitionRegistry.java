/*
 * Keeps boss team definitions keyed by resource id and answers queries over them: direct lookup by
 * id or id string, and full scans by spawn structure, reward item, config id and id path. Loading
 * works like the boss registry: method_18788 clears the map and refills it from
 * BossTeamDefinitionLoader. Each static query reaches the data through getAllBossTeamDefinitions
 * or getBossTeamDefinition, which call ensureLoaded first to load lazily from the manager given to
 * setResourceManager.
 */
package com.dalvarex.registry;

import com.dalvarex.data.PokemonBossTeamDefinition;
import com.dalvarex.registry.loader.BossTeamDefinitionLoader;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.resource.IdentifiableResourceReloadListener;
import net.minecraft.class_2960;
import net.minecraft.class_3300;
import net.minecraft.class_3695;
import net.minecraft.class_4080;

import org.jetbrains.annotations.NotNull;

/**
 * 魔王队伍配置注册中心
 */
public class BossTeamDefinitionRegistry
        extends class_4080<Void>
        implements IdentifiableResourceReloadListener {

    private static final BossTeamDefinitionRegistry INSTANCE = new BossTeamDefinitionRegistry();

    private final Map<class_2960, PokemonBossTeamDefinition> bossTeamDefinitions = new HashMap<>();

    /**
     * Once true, ensureLoaded never loads again; later refreshes come only from another call to
     * method_18788.
     */
    private boolean isLoaded = false;
    
    private class_3300 lastResourceManager = null;

    public static BossTeamDefinitionRegistry getInstance() {
        return INSTANCE;
    }

    @Override
    public class_2960 getFabricId() {
        return class_2960.method_60655("dalvarex", "pokemon_boss_team_manager");
    }

    /**
     * 确保Boss队伍数据已加载
     */
    public void ensureLoaded() {
        if (!isLoaded && lastResourceManager != null) {
            this.method_18788(null, lastResourceManager, null);
        }
    }
    
    /**
     * 设置资源管理器
     *
     * @param resourceManager 资源管理器
     */
    public void setResourceManager(class_3300 resourceManager) {
        this.lastResourceManager = resourceManager;
    }

    /**
     * 获取所有魔王队伍定义
     *
     * @return 魔王队伍定义集合
     */
    public static Collection<PokemonBossTeamDefinition> getAllBossTeamDefinitions() {
        getInstance().ensureLoaded();
        return getInstance().bossTeamDefinitions.values();
    }

    /**
     * 根据生成结构获取适用的魔王队伍
     *
     * @param structureId 结构ID
     * @return 魔王队伍定义列表
     */
    public static List<PokemonBossTeamDefinition> getBossTeamsBySpawnStructure(class_2960 structureId) {
        // A null structure id yields an immutable empty list without triggering ensureLoaded.
        // Otherwise every team is scanned, and the result is an unmodifiable list in map iteration
        // order.
        if (structureId == null) {
            return Collections.emptyList();
        }

        return getAllBossTeamDefinitions().stream()
                .filter(team -> team.canSpawnInStructure(structureId))
                .toList();
    }

    /**
     * 根据队伍ID获取魔王队伍定义
     *
     * @param teamId 队伍ID
     * @return 魔王队伍定义
     */
    public static PokemonBossTeamDefinition getBossTeamDefinition(class_2960 teamId) {
        getInstance().ensureLoaded();
        return getInstance().bossTeamDefinitions.get(teamId);
    }
    
    /**
     * 根据字符串队伍ID获取魔王队伍定义
     *
     * @param teamId 队伍ID字符串
     * @return 魔王队伍定义
     */
    public static PokemonBossTeamDefinition getBossTeamDefinition(String teamId) {
        // Null or empty strings return null before any conversion, so method_60654 is never called
        // with them.
        if (teamId == null || teamId.isEmpty()) {
            return null;
        }
        // Delegates to the id lookup, so the converted id is matched against the map keys, not
        // against each definition's teamId().
        return getBossTeamDefinition(class_2960.method_60654(teamId));
    }

    /**
     * 根据物品ID获取提供该物品的魔王队伍
     *
     * @param itemId 物品ID
     * @return 魔王队伍定义列表
     */
    public static List<PokemonBossTeamDefinition> getBossTeamsByRewardItem(class_2960 itemId) {
        if (itemId == null) {
            return Collections.emptyList();
        }

        // Keeps only teams whose reward count for the item is above zero, so a count of 0 or less
        // leaves the team out.
        return getAllBossTeamDefinitions().stream()
                .filter(team -> team.getRewardCountForItem(itemId) > 0)
                .toList();
    }

    @Override
    @NotNull
    protected Void method_18789(
            @NotNull class_3300 resourceManager,
            @NotNull class_3695 profiler) {
        // 准备阶段无需处理
        return null;
    }

    @Override
    protected void method_18788(
            @NotNull Void prepared,
            @NotNull class_3300 resourceManager,
            @NotNull class_3695 profiler) {

        // 清空旧数据
        bossTeamDefinitions.clear();

        // 使用BossTeamDefinitionLoader加载
        bossTeamDefinitions.putAll(BossTeamDefinitionLoader.loadBossTeamDefinitions(resourceManager));

        // 标记为已加载
        isLoaded = true;
        lastResourceManager = resourceManager;
    }

    /**
     * 手动重新加载配置
     *
     * @param resourceManager 资源管理器
     */
    public void onResourceManagerReload(class_3300 resourceManager) {
        // Runs the full load right away with a null prepared value and profiler; method_18788 uses
        // neither.
        this.method_18788(null, resourceManager, null);
    }

    /**
     * 根据配置中的队伍ID获取魔王队伍
     *
     * @param teamIdStr 队伍ID字符串
     * @return 匹配的魔王队伍定义，找不到时返回null
     */
    public static PokemonBossTeamDefinition getBossTeamDefinitionByConfigId(String teamIdStr) {
        // Same null and empty handling as getBossTeamDefinition(String). The scan below compares
        // each definition's teamId() rather than the map key, and returns the first match in map
        // iteration order.
        if (teamIdStr == null || teamIdStr.isEmpty()) {
            return null;
        }

        // 解析为完整ID
        class_2960 configTeamId = class_2960.method_60654(teamIdStr);

        // 查找ID完全匹配的队伍
        return getAllBossTeamDefinitions().stream()
                .filter(def -> def.teamId().equals(configTeamId))
                .findFirst()
                .orElse(null);
    }

    /**
     * 获取所有队伍的ID Path部分
     * 
     * @return 队伍ID Path列表
     */
    public static Collection<String> getAllBossTeamIdsPathOnly() {
        // Gives one entry per definition with no de-duplication, so teams whose getTeamIdPath
        // values coincide each appear.
        return getAllBossTeamDefinitions().stream()
                .map(PokemonBossTeamDefinition::getTeamIdPath)
                .collect(Collectors.toList());
    }
}
