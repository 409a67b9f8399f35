/*
 * Holds the loaded boss definitions in memory, keyed both by resource id and by uniqueId. Both
 * maps are refreshed whenever method_18788 runs, either from the resource reload system or through
 * onResourceManagerReload. The static lookups go through the single INSTANCE and call ensureLoaded
 * first. That loads lazily from the last manager passed to setResourceManager if no load has
 * happened yet.
 */
package com.dalvarex.registry;

import com.dalvarex.data.PokemonBossDefinition;
import com.dalvarex.registry.loader.BossDefinitionLoader;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.resource.IdentifiableResourceReloadListener;
import net.minecraft.class_2960;
import net.minecraft.class_3300;
import net.minecraft.class_3695;
import net.minecraft.class_4080;

import org.jetbrains.annotations.NotNull;

/**
 * 魔王配置注册中心
 */
public class BossDefinitionRegistry
        extends class_4080<Void>
        implements IdentifiableResourceReloadListener {

    private static final BossDefinitionRegistry INSTANCE = new BossDefinitionRegistry();
    /**
     * Primary store. bossByUniqueId is rebuilt from its values on every load, so after a load
     * finishes both maps hold the same definitions.
     */
    private final Map<class_2960, PokemonBossDefinition> bossDefinitions = new HashMap<>();
    private final Map<String, PokemonBossDefinition> bossByUniqueId = new HashMap<>();

    private boolean isLoaded = false;
    private class_3300 lastResourceManager = null;

    public static BossDefinitionRegistry getInstance() {
        return INSTANCE;
    }

    @Override
    public class_2960 getFabricId() {
        return class_2960.method_60655("dalvarex", "pokemon_boss_manager");
    }

    /**
     * 确保Boss数据已加载
     */
    public void ensureLoaded() {
        // Loads only once: after isLoaded is set this does nothing, and with no manager recorded
        // the lookups below just see empty maps.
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
     * 获取所有魔王定义
     *
     * @return 魔王定义集合
     */
    public static Collection<PokemonBossDefinition> getAllPokemonBosses() {
        getInstance().ensureLoaded();
        // Returns the map's live values view, so a later reload's clear and putAll show through to
        // a caller still holding it.
        return getInstance().bossDefinitions.values();
    }

    /**
     * 根据ID获取魔王定义
     *
     * @param bossId 魔王ID
     * @return 魔王定义
     */
    public static PokemonBossDefinition getPokemonBossDefinition(class_2960 bossId) {
        getInstance().ensureLoaded();
        return getInstance().bossDefinitions.get(bossId);
    }

    /**
     * 根据唯一标识符获取魔王配置
     *
     * @param uniqueId 唯一标识符
     * @return 魔王配置
     */
    public static PokemonBossDefinition getPokemonBossByUniqueId(String uniqueId) {
        getInstance().ensureLoaded();
        return getInstance().bossByUniqueId.get(uniqueId);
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
        bossDefinitions.clear();
        bossByUniqueId.clear();

        // 使用BossDefinitionLoader加载
        Map<class_2960, PokemonBossDefinition> loadedBosses =
                BossDefinitionLoader.loadPokemonBossDefinitions(resourceManager);

        // 将加载结果添加到注册表
        bossDefinitions.putAll(loadedBosses);

        // 构建唯一ID索引
        for (PokemonBossDefinition boss : bossDefinitions.values()) {
            // If two definitions share a uniqueId, the one iterated last in this HashMap wins, and
            // the other cannot be found by uniqueId.
            bossByUniqueId.put(boss.uniqueId(), boss);
        }

        // 标记为已加载
        isLoaded = true;
        // Remembered for ensureLoaded; it replaces any manager given earlier to
        // setResourceManager.
        lastResourceManager = resourceManager;
    }

    /**
     * 手动重新加载配置
     *
     * @param resourceManager 资源管理器
     */
    public void onResourceManagerReload(class_3300 resourceManager) {
        this.method_18788(null, resourceManager, null);
    }
}
