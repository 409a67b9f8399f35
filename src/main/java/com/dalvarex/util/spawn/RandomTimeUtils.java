/*
 * Turns a base respawn interval in ticks into a randomized one. When BossConfig enables
 * randomization, a random offset from the configured range is added or subtracted, and the result
 * is clamped to 100 to 72000 ticks. generateRandomAdjustValue uses the same draw-and-sign step on
 * bounds the caller passes, without clamping.
 */
package com.dalvarex.util.spawn;

import com.dalvarex.registry.BossConfig;

import java.util.concurrent.ThreadLocalRandom;

/**
 * 随机时间工具类
 * 处理BOSS刷新时间的随机浮动功能
 */
public class RandomTimeUtils {
    
    /**
     * 计算随机化后的刷新间隔
     * 根据配置文件中的参数，在原始刷新间隔上添加随机浮动
     * 
     * @param baseInterval 原始刷新间隔（ticks）
     * @return 随机化后的刷新间隔（ticks）
     */
    public static int calculateRandomizedInterval(int baseInterval) {
        // 1. 获取随机化开关状态
        if (!BossConfig.isSpawnTimeRandomEnabled()) {
            // With randomization off, the base value is returned without clamping, so an
            // out-of-range base passes through unchanged.
            return baseInterval;
        }
        
        // 2. 获取随机范围参数
        int randomMin = BossConfig.getRandomValueMin();
        int randomMax = BossConfig.getRandomValueMax();
        
        // 3. 确保范围合法
        if (randomMin > randomMax) {
            // An inverted range collapses to the single value randomMax instead of being swapped;
            // for example, min 50 and max 20 always yield 20. Without this step, nextInt would
            // throw because its origin would exceed its bound.
            randomMin = randomMax;
        }
        
        // 4. 生成随机偏移量
        int randomValue = ThreadLocalRandom.current().nextInt(randomMin, randomMax + 1);
        
        // 5. 随机选择是增加还是减少时间
        boolean isAdd = ThreadLocalRandom.current().nextBoolean();
        
        // 6. 计算最终间隔
        int finalInterval;
        if (isAdd) {
            finalInterval = baseInterval + randomValue;
        } else {
            // Example: base 6000 with offset 200 gives 5800 here or 6200 in the other branch. A
            // negative configured minimum can make the sign choice reverse the direction.
            finalInterval = baseInterval - randomValue;
        }
        
        // 7. 确保最终间隔在合法范围内
        finalInterval = ensureIntervalInLegalRange(finalInterval);
        
        return finalInterval;
    }
    
    /**
     * 确保刷新间隔在合法范围内
     * 最小值：100ticks（5秒）
     * 最大值：72000ticks（1小时）
     */
    private static int ensureIntervalInLegalRange(int interval) {
        // 最小刷新间隔：100ticks（5秒）
        int minLegalInterval = 100;
        
        // 最大刷新间隔：72000ticks（1小时）
        int maxLegalInterval = 72000;
        
        // 确保在合法范围内
        interval = Math.max(interval, minLegalInterval);
        // Example: 50 becomes 100, and 80000 becomes 72000.
        interval = Math.min(interval, maxLegalInterval);
        
        return interval;
    }
    
    /**
     * 生成随机调整值
     * 
     * @param min 最小值
     * @param max 最大值
     * @return 随机调整值（可正可负）
     */
    public static int generateRandomAdjustValue(int min, int max) {
        // 确保范围合法
        if (min > max) {
            min = max;
        }
        
        // 生成随机偏移量
        int randomValue = ThreadLocalRandom.current().nextInt(min, max + 1);
        
        // 随机选择正负
        boolean isPositive = ThreadLocalRandom.current().nextBoolean();
        
        // No clamping is applied here, and an offset of 0 returns 0 on either sign.
        return isPositive ? randomValue : -randomValue;
    }
}
