/*
 * Reads and writes boss markers in a Pokémon's persistent data. Two string keys hold the boss
 * definition's unique id, and lookups resolve that id through BossDefinitionRegistry.
 * BossPokemonFactory calls addBossFieldWithProperties while tagging a newly built boss.
 */
package com.dalvarex.util.boss;

import com.dalvarex.data.PokemonBossDefinition;
import com.dalvarex.registry.BossDefinitionRegistry;
import com.cobblemon.mod.common.pokemon.Pokemon;

import net.minecraft.class_2487;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BossPokemonUtil {
    public static final String KEY_BOSS = "boss";
    public static final String KEY_BOSS_UNIQUE_ID = "boss_unique_id";

    private BossPokemonUtil() {}

    /**
     * True only if the boss key is present, a non-blank id can be read, and the registry has a
     * definition for that id. A tagged Pokémon whose id has no registry entry reports false.
     */
    public static boolean isBoss(@NotNull Pokemon pokemon) {
        class_2487 persistentData = pokemon.getPersistentData();
        if (!persistentData.method_10545(KEY_BOSS)) {
            return false;
        }
        String uniqueId = getBossUniqueId(pokemon);
        if (uniqueId == null) {
            return false;
        }
        return BossDefinitionRegistry.getPokemonBossByUniqueId(uniqueId) != null;
    }

    @Nullable
    public static String getBossUniqueId(@NotNull Pokemon pokemon) {
        class_2487 persistentData = pokemon.getPersistentData();
        if (persistentData.method_10545(KEY_BOSS_UNIQUE_ID)) {
            String uniqueId = persistentData.method_10558(KEY_BOSS_UNIQUE_ID);
            if (uniqueId != null && !uniqueId.isBlank()) {
                return uniqueId;
            }
        }
        if (persistentData.method_10545(KEY_BOSS)) {
            String uniqueId = persistentData.method_10558(KEY_BOSS);
            if (uniqueId != null && !uniqueId.isBlank()) {
                return uniqueId;
            }
        }
        return null;
    }

    @Nullable
    public static PokemonBossDefinition getBossDefinition(@NotNull Pokemon pokemon) {
        String uniqueId = getBossUniqueId(pokemon);
        if (uniqueId == null) {
            return null;
        }
        return BossDefinitionRegistry.getPokemonBossByUniqueId(uniqueId);
    }

    /**
     * 添加 BOSS 标记
     *
     * @param pokemon  要添加标记的宝可梦
     * @param bossId   BOSS 配置ID
     * @param level    BOSS 等级
     * @param isShiny  是否为异色
     */
    public static void addBossFieldWithProperties(@NotNull Pokemon pokemon, @NotNull String bossId, int level, boolean isShiny) {
        // Both keys receive the same id, so getBossUniqueId returns it whichever key it reads.
        class_2487 persistentData = pokemon.getPersistentData();

        // 保留原 boss 字段
        persistentData.method_10582(KEY_BOSS, bossId);
        // 新字段：精确标识 BOSS 定义
        persistentData.method_10582(KEY_BOSS_UNIQUE_ID, bossId);


        // 标记数据已更改
        pokemon.onChange(null);
    }
}
