/*
 * Works out a boss level from the highest level among a player's Pokémon. The party is always
 * read, and PC boxes only when the config includes them. calculateBossLevel scales that level by a
 * configured multiplier. calculateCustomBossLevel prefers a custom mapping, falls back to the
 * scaled value, adds an optional random offset, and then clamps.
 */
package com.dalvarex.util.boss;

import com.dalvarex.registry.BossConfig;
import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.api.storage.pc.PCBox;
import com.cobblemon.mod.common.api.storage.pc.PCStore;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_3222;

/**
 * Boss等级计算工具类
 * 根据玩家最高Pokemon等级计算Boss等级
 */
public class BossLevelCalculator {

    /**
     * 获取玩家最高Pokemon等级（包含队伍，按配置包含PC）
     * @param player 玩家
     * @return 最高Pokemon等级
     */
    public static int getPlayerMaxPokemonLevel(class_3222 player) {
        // Zero means no Pokémon was found anywhere.
        int maxLevel = 0;

        // 获取玩家队伍
        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
        if (party != null) {
            // 检查队伍中的所有Pokemon
            maxLevel = Math.max(maxLevel, getPartyMaxLevel(party));
        }

        // 获取玩家PC
        if (BossConfig.includePCPokemon()) {
            // 检查PC中的所有Pokemon
            int pcMaxLevel = getPCMaxLevel(player, party);

            // 更新最高等级
            maxLevel = Math.max(maxLevel, pcMaxLevel);
        }

        // A player with no Pokémon counts as level 1, so scaling never starts from 0.
        return maxLevel == 0 ? 1 : maxLevel; // 如果没有Pokemon，默认为1级
    }

    /**
     * 获取玩家队伍中Pokemon的最高等级
     * @param party 玩家队伍
     * @return 队伍中Pokemon的最高等级
     */
    public static int getPartyMaxLevel(PlayerPartyStore party) {
        int maxLevel = 0;

        // 检查队伍中的所有Pokemon
        for (int i = 0; i < 6; i++) {
            // Only slots 0–5 are read, and empty slots are skipped.
            Pokemon pokemon = party.get(i);
            if (pokemon != null) {
                maxLevel = Math.max(maxLevel, pokemon.getLevel());
            }
        }

        return maxLevel;
    }

    /**
     * 获取玩家PC中Pokemon的最高等级
     * @param player 玩家
     * @param party 玩家队伍
     * @return PC中Pokemon的最高等级
     */
    public static int getPCMaxLevel(class_3222 player, PlayerPartyStore party) {
        int maxLevel = 0;
        // The PC is reached through the party store, so without a party there is no PC to scan.
        if (party == null) {
            return maxLevel;
        }

        PCStore pcStore = party.getOverflowPC(player.method_51469().method_30349());

        if (pcStore == null) {
            return maxLevel;
        }

        for (PCBox box : pcStore.getBoxes()) {
            // Null boxes and empty slots are skipped, so an empty PC yields 0.
            if (box == null) {
                continue;
            }

            for (Pokemon pokemon : box.getNonEmptySlots().values()) {
                if (pokemon != null) {
                    maxLevel = Math.max(maxLevel, pokemon.getLevel());
                }
            }
        }

        return maxLevel;
    }

    /**
     * 根据玩家最高等级计算Boss等级
     * @param playerMaxLevel 玩家最高Pokemon等级
     * @return 计算后的Boss等级
     */
    public static int calculateBossLevel(int playerMaxLevel) {
        // 如果禁用等级缩放，使用最小等级
        if (!BossConfig.scaleByMaxLevel()) {
            // With scaling off, every player gets the configured minimum level regardless of their
            // Pokémon.
            return BossConfig.getMinBossLevel();
        }

        // 根据倍率计算等级
        double multiplier = BossConfig.getBossLevelMultiplier();

        // 使用ceiling向上取整
        int calculatedLevel = (int) Math.ceil(playerMaxLevel * multiplier);

        // 确保等级在配置的范围内
        int minLevel = BossConfig.getMinBossLevel();
        int maxLevel = BossConfig.getMaxBossLevel();

        // Rounds up, then clamps to the configured range. For example, player level 37 × 1.2 =
        // 44.4 rounds up to 45, and with a maximum of 40 the result is 40. If min exceeds max, min
        // wins because it is applied last.
        return Math.max(minLevel, Math.min(calculatedLevel, maxLevel));
    }

    /**
     * 根据自定义等级映射规则计算Boss等级
     * @param playerMaxLevel 玩家最高Pokemon等级
     * @return 计算后的Boss等级
     */
    public static int calculateCustomBossLevel(int playerMaxLevel) {
        int baseLevel;

        // 检查是否启用自定义等级映射
        if (BossConfig.isCustomLevelMappingEnabled()) {
            // 尝试从自定义映射中获取等级
            int customLevel = BossConfig.getCustomBossLevel(playerMaxLevel);

            // 如果找到匹配的自定义规则，使用该等级作为基础等级
            if (customLevel != -1) {
                baseLevel = customLevel;
            } else {
                // 如果没有找到匹配的规则，使用默认计算方法
                baseLevel = calculateBossLevel(playerMaxLevel);
            }
        } else {
            // 如果没有启用自定义映射，使用默认计算方法
            baseLevel = calculateBossLevel(playerMaxLevel);
        }

        // 检查是否启用等级随机性
        if (BossConfig.isLevelRandomEnabled()) {
            int randomMin = BossConfig.getLevelRandomMin();
            int randomMax = BossConfig.getLevelRandomMax();
            // Reversed bounds are swapped, and both ends are inclusive. For example, min 3 and max
            // -2 give an offset from -2 to 3.
            int actualMin = Math.min(randomMin, randomMax);
            int actualMax = Math.max(randomMin, randomMax);

            int randomValue = ThreadLocalRandom.current().nextInt(actualMin, actualMax + 1);

            baseLevel += randomValue;
        }

        // 确保最终等级在配置的范围内
        int minLevel = BossConfig.getMinBossLevel();
        int maxLevel = BossConfig.getMaxBossLevel();
        // The clamp comes after the random offset, so neither the offset nor a custom mapping can
        // push the level outside the configured range.
        return Math.max(minLevel, Math.min(baseLevel, maxLevel));
    }
}
