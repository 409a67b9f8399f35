/*
 * Picks a spawn position for a boss by dispatching on its SpawnLocation type to one of the terrain
 * finders. Each try method calls its finder up to four times and stops at the first non-null
 * result. Retries search from centers shifted at random in x and z, by up to 4, 8 and 12 blocks or
 * 5, 9 and 14 blocks. The water surface, underwater and lava paths also vary a search radius
 * derived from the clamped searchRadius. If every attempt fails, the result is null, so callers
 * must handle that. The caller's Random drives every center offset.
 */
package com.dalvarex.util.spawn;

import com.dalvarex.data.PokemonBossDefinition;
import com.dalvarex.util.spawn.finder.CaveSpawnFinder;
import com.dalvarex.util.spawn.finder.LandSpawnFinder;
import com.dalvarex.util.spawn.finder.SkySpawnFinder;

import java.util.Random;

import net.minecraft.class_2338;
import net.minecraft.class_3218;

/**
 * 刷新位置查找器
 * 根据BOSS定义中的spawnLocation属性选择合适的查找策略
 * 为每种地形类型提供独立的查找逻辑及回退方案
 */
public class SpawnLocationFinder {
    
    /**
     * 根据BOSS定义的刷新地形类型查找合适的刷新位置
     */
    public static class_2338 findSpawnPosition(class_3218 level, class_2338 centerPos, 
                                           PokemonBossDefinition.SpawnLocation locationType, 
                                           int searchRadius, Random random) {
        // The land, sky and cave finders take no radius, so baseRadius only affects the water
        // surface, underwater and lava branches.
        int baseRadius = clampRadius(searchRadius);

        return switch (locationType) {
            case land -> tryLand(level, centerPos, random);

            case water_surface -> tryWaterSurface(level, centerPos, baseRadius, random);

            case underwater -> tryUnderwater(level, centerPos, baseRadius, random);

            case sky -> trySky(level, centerPos, random);

            case cave -> tryCave(level, centerPos, random);
            
            case lava -> tryLava(level, centerPos, baseRadius, random);

            // Any other enum constant falls back to the land search.
            default -> tryLand(level, centerPos, random);
        };
    }

    /**
     * 陆地刷新位置查找 - 地面检测 + 渐进兜底
     */
    private static class_2338 tryLand(class_3218 level, class_2338 centerPos, Random random) {
        class_2338 landPos = LandSpawnFinder.findLandSpawnPosition(level, centerPos);
        if (landPos != null) return landPos;
        // Each fallback searches from a fresh random center rather than the original one, so a
        // retry can reach columns the previous call did not cover.
        landPos = LandSpawnFinder.findLandSpawnPosition(level, offsetCenter(centerPos, 4, random));
        if (landPos != null) return landPos;
        landPos = LandSpawnFinder.findLandSpawnPosition(level, offsetCenter(centerPos, 8, random));
        if (landPos != null) return landPos;
        // The last attempt's result is returned as is, and it may be null.
        return LandSpawnFinder.findLandSpawnPosition(level, offsetCenter(centerPos, 12, random));
    }

    /**
     * 水面刷新位置查找 - 严格检测 + 扩大半径与偏移兜底
     */
    private static class_2338 tryWaterSurface(class_3218 level, class_2338 centerPos, int baseRadius, Random random) {
        // These are the radii for the four attempts. With baseRadius 20 they are 20, 28, 10 and
        // 34; with the minimum 6 they are 6, 14, 6 and 20.
        int r1 = Math.max(6, baseRadius);
        int r2 = Math.max(8, baseRadius + 8);
        int r3 = Math.max(6, baseRadius / 2);
        int r4 = Math.max(10, baseRadius + 14);

        class_2338 pos = com.dalvarex.util.spawn.finder.ImprovedWaterSpawnFinder.findWaterSurfacePosition(level, centerPos, r1);
        if (pos != null) return pos;
        pos = com.dalvarex.util.spawn.finder.ImprovedWaterSpawnFinder.findWaterSurfacePosition(level, offsetCenter(centerPos, 5, random), r2);
        if (pos != null) return pos;
        pos = com.dalvarex.util.spawn.finder.ImprovedWaterSpawnFinder.findWaterSurfacePosition(level, offsetCenter(centerPos, 9, random), r3);
        if (pos != null) return pos;
        return com.dalvarex.util.spawn.finder.ImprovedWaterSpawnFinder.findWaterSurfacePosition(level, offsetCenter(centerPos, 14, random), r4);
    }

    /**
     * 水中刷新位置查找 - 严格检测 + 扩大半径与偏移兜底
     */
    private static class_2338 tryUnderwater(class_3218 level, class_2338 centerPos, int baseRadius, Random random) {
        // Uses the same formulas as the water surface radii but with higher floors; baseRadius 6
        // gives 6, 14, 8 and 20.
        int r1 = Math.max(6, baseRadius);
        int r2 = Math.max(10, baseRadius + 8);
        int r3 = Math.max(8, baseRadius / 2);
        int r4 = Math.max(12, baseRadius + 14);

        class_2338 pos = com.dalvarex.util.spawn.finder.UnderwaterSpawnFinder.findUnderwaterPosition(level, centerPos, r1);
        if (pos != null) return pos;
        pos = com.dalvarex.util.spawn.finder.UnderwaterSpawnFinder.findUnderwaterPosition(level, offsetCenter(centerPos, 5, random), r2);
        if (pos != null) return pos;
        pos = com.dalvarex.util.spawn.finder.UnderwaterSpawnFinder.findUnderwaterPosition(level, offsetCenter(centerPos, 9, random), r3);
        if (pos != null) return pos;
        return com.dalvarex.util.spawn.finder.UnderwaterSpawnFinder.findUnderwaterPosition(level, offsetCenter(centerPos, 14, random), r4);
    }

    /**
     * 天空刷新位置查找 - 天空检测 + 渐进偏移兜底
     */
    private static class_2338 trySky(class_3218 level, class_2338 centerPos, Random random) {
        class_2338 pos = SkySpawnFinder.findSkySpawnPosition(level, centerPos);
        if (pos != null) return pos;
        pos = SkySpawnFinder.findSkySpawnPosition(level, offsetCenter(centerPos, 4, random));
        if (pos != null) return pos;
        pos = SkySpawnFinder.findSkySpawnPosition(level, offsetCenter(centerPos, 8, random));
        if (pos != null) return pos;
        return SkySpawnFinder.findSkySpawnPosition(level, offsetCenter(centerPos, 12, random));
    }

    /**
     * 洞穴刷新位置查找 - 洞穴检测 + 渐进偏移兜底
     */
    private static class_2338 tryCave(class_3218 level, class_2338 centerPos, Random random) {
        // CaveSpawnFinder samples its own fixed 28-block area around whatever center it receives,
        // so these offsets only shift that area.
        class_2338 pos = CaveSpawnFinder.findCaveSpawnPosition(level, centerPos);
        if (pos != null) return pos;
        pos = CaveSpawnFinder.findCaveSpawnPosition(level, offsetCenter(centerPos, 5, random));
        if (pos != null) return pos;
        pos = CaveSpawnFinder.findCaveSpawnPosition(level, offsetCenter(centerPos, 9, random));
        if (pos != null) return pos;
        return CaveSpawnFinder.findCaveSpawnPosition(level, offsetCenter(centerPos, 14, random));
    }

    /**
     * 熔岩表面刷新位置查找 - 熔岩表面检测 + 扩大半径与偏移兜底
     */
    private static class_2338 tryLava(class_3218 level, class_2338 centerPos, int baseRadius, Random random) {
        // Uses the same radius formulas as tryWaterSurface.
        int r1 = Math.max(6, baseRadius);
        int r2 = Math.max(8, baseRadius + 8);
        int r3 = Math.max(6, baseRadius / 2);
        int r4 = Math.max(10, baseRadius + 14);

        class_2338 pos = com.dalvarex.util.spawn.finder.LavaSurfaceSpawnFinder.findLavaSurfacePosition(level, centerPos, r1);
        if (pos != null) return pos;
        pos = com.dalvarex.util.spawn.finder.LavaSurfaceSpawnFinder.findLavaSurfacePosition(level, offsetCenter(centerPos, 5, random), r2);
        if (pos != null) return pos;
        pos = com.dalvarex.util.spawn.finder.LavaSurfaceSpawnFinder.findLavaSurfacePosition(level, offsetCenter(centerPos, 9, random), r3);
        if (pos != null) return pos;
        return com.dalvarex.util.spawn.finder.LavaSurfaceSpawnFinder.findLavaSurfacePosition(level, offsetCenter(centerPos, 14, random), r4);
    }

    /**
     * 在中心点基础上进行随机偏移以跳出连续失败区域
     */
    private static class_2338 offsetCenter(class_2338 centerPos, int maxOffset, Random random) {
        if (maxOffset <= 0) return centerPos;
        // nextInt(2 * maxOffset + 1) - maxOffset gives a uniform offset from -maxOffset to
        // maxOffset; for 4 that is -4 to 4. The y value is left unchanged, so each finder still
        // starts from the original height.
        int dx = random.nextInt(maxOffset * 2 + 1) - maxOffset;
        int dz = random.nextInt(maxOffset * 2 + 1) - maxOffset;
        return centerPos.method_10069(dx, 0, dz);
    }

    /**
     * 规范化搜索半径
     */
    private static int clampRadius(int radius) {
        // Keeps the radius between 6 and 64: 3 becomes 6, and 100 becomes 64.
        if (radius < 6) return 6;
        return Math.min(radius, 64);
    }
}
