/*
 * Maps the world's day time to one of seven SpawnTime periods and asks a boss's spawn rule whether
 * it may spawn in that period. getCurrentSpawnTime takes the time modulo 24000 and picks a bucket
 * by fixed tick boundaries. isBossAvailableAtCurrentTime passes that bucket to
 * boss.spawnRule().canSpawnAtTime.
 */
package com.dalvarex.util.spawn;

import com.dalvarex.data.PokemonBossDefinition;

import net.minecraft.class_3218;

/**
 * 简化的时间工具类
 * 使用枚举值进行时间刷新条件判断
 */
public class TimeUtils {
    
    /**
     * 根据Minecraft世界时间确定当前时间段
     * 
     * @param level Minecraft世界对象
     * @return 当前时间段枚举值
     */
    public static PokemonBossDefinition.SpawnTime getCurrentSpawnTime(class_3218 level) {
        // Minecraft游戏内时间：0-23999 ticks
        // 0 = 6:00 AM (日出)
        // 6000 = 12:00 PM (正午)
        // 12000 = 6:00 PM (日落)
        // 18000 = 12:00 AM (午夜)
        long dayTime = level.method_8532() % 24000;
        
        // 根据游戏时间确定时间段枚举值
        // 0-3000: 凌晨 (6:00-9:00)
        // 3000-6000: 上午 (9:00-12:00)
        // 6000-12000: 中午 (12:00-18:00)
        // 12000-15000: 下午 (18:00-21:00)
        // 15000-18000: 黄昏 (21:00-0:00)
        // 18000-21000: 夜晚 (0:00-3:00)
        // 21000-24000: 深夜 (3:00-6:00)
        
        if (dayTime >= 0 && dayTime < 3000) {
            // The dayTime >= 0 checks matter only if method_8532 can be negative. Java's % keeps
            // the sign of the dividend, so a negative remainder fails every range and falls
            // through to midnight.
            return PokemonBossDefinition.SpawnTime.early_morning;
        } else if (dayTime >= 3000 && dayTime < 6000) {
            return PokemonBossDefinition.SpawnTime.morning;
        } else if (dayTime >= 6000 && dayTime < 12000) {
            // This bucket spans 6000 ticks, twice as long as the others; for example, 9000 maps to
            // noon.
            return PokemonBossDefinition.SpawnTime.noon;
        } else if (dayTime >= 12000 && dayTime < 15000) {
            return PokemonBossDefinition.SpawnTime.afternoon;
        } else if (dayTime >= 15000 && dayTime < 18000) {
            return PokemonBossDefinition.SpawnTime.dusk;
        } else if (dayTime >= 18000 && dayTime < 21000) {
            return PokemonBossDefinition.SpawnTime.night;
        } else {
            // Covers 21000 to 23999, for example 22500, as well as any negative remainder.
            return PokemonBossDefinition.SpawnTime.midnight;
        }
    }

    
    /**
     * 检查BOSS是否在当前时间允许刷新
     * 
     * @param boss BOSS定义
     * @param level Minecraft世界对象
     * @return true如果BOSS在当前时间允许刷新
     */
    public static boolean isBossAvailableAtCurrentTime(PokemonBossDefinition boss, class_3218 level) {
        if (boss == null || level == null) {
            // A null boss or level is treated as not available instead of throwing.
            return false;
        }
        
        // 获取当前时间段
        PokemonBossDefinition.SpawnTime currentTime = getCurrentSpawnTime(level);
        
        // 使用SpawnRule的方法检查时间条件
        return boss.spawnRule().canSpawnAtTime(currentTime);
    }
}
