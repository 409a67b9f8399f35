/*
 * A stateless singleton that places a created boss Pokémon about three blocks ahead of a player.
 * Inside the sendOut callback it configures the spawned entity: its name display, its
 * invulnerability according to BossConfig, its facing, and its glow through BossGlowService.
 */
package com.dalvarex.util.boss;

import com.dalvarex.data.PokemonBossDefinition;
import com.dalvarex.registry.BossConfig;
import com.cobblemon.mod.common.pokemon.Pokemon;

import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public class PokemonBossSpawner {

    private static final PokemonBossSpawner INSTANCE = new PokemonBossSpawner();

    public static PokemonBossSpawner getInstance() {
        return INSTANCE;
    }

    private PokemonBossSpawner() {
    }
    
    /**
     * 在玩家面前3格生成Pokemon boss实体
     * 
     * @param definition Pokemon boss定义
     * @param pokemon 要生成的Pokemon对象
     * @param player 目标玩家
     */
    public void spawnBossForPlayer(PokemonBossDefinition definition, Pokemon pokemon, class_3222 player) {
        // Does nothing for a null Pokémon or player, or when the player's level is null.
        if (pokemon == null || player == null) {
            return;
        }

        class_3218 level = player.method_51469();
        if (level == null) {
            return;
        }

        // Only the x and z components of the method_5720 vector are scaled by 3. The y coordinate
        // is the player's own, so the boss appears at the player's height.
        double spawnX = player.method_23317() + player.method_5720().field_1352 * 3.0;
        double spawnY = player.method_23318();
        double spawnZ = player.method_23321() + player.method_5720().field_1350 * 3.0;
        
        // 创建生成位置
        class_243 spawnPos = new class_243(spawnX, spawnY, spawnZ);
        
        // 发送出场
        pokemon.sendOut(level, spawnPos, null, entity -> {
            // 设置自定义名称
            entity.method_5665(pokemon.getDisplayName(true));
            
            // 设置自定义名称可见（确保名称不会被隐藏）
            entity.method_5880(true);

            // 按配置设置是否无敌
            boolean isBossImmuneEnabled = BossConfig.isBossImmuneEnabled();
            // The setting is read at every spawn, so a changed config applies to the next spawned
            // boss.
            entity.method_5684(isBossImmuneEnabled);

            // Both rotations copy the player's method_36454 value, so the boss faces the same way
            // as the player.
            entity.method_36456(player.method_36454()); // 设置Y轴旋转（水平旋转）
            entity.method_5636(player.method_36454());  // 设置头部朝向

            BossGlowService.applyIfEnabled(definition, entity, pokemon, level);
            
            return null;
        });
    }
}
