/*
 * Finds a water block below a water surface near centerPos, within a square whose half-width is
 * the caller's radius clamped to 4..48. findUnderwaterPosition tries 80 random columns aimed at
 * depth 4 under ideal rules, then 40 random columns at depth 2 under relaxed rules, then a ringed
 * grid that tries every depth of each column. Each stage finds the topmost water with
 * findWaterSurface, measures the contiguous water below it with calculateWaterDepth, filters
 * candidates, and keeps the highest scoreUnderwaterPosition result. The first stage to return
 * non-null wins, and null means no stage found a fit.
 */
package com.dalvarex.util.spawn.finder;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_3612;

public class UnderwaterSpawnFinder {
    private static final int MAX_RANDOM_ATTEMPTS = 80;
    private static final int MAX_SEARCH_RADIUS = 48;

    private static final int MIN_WATER_DEPTH = 2;
    private static final int PREFERRED_DEPTH = 4;

    public static class_2338 findUnderwaterPosition(class_1937 level, class_2338 centerPos, int searchRadius) {
        // A radius of 100 becomes 48, and 0 or any negative value becomes 4.
        int actualRadius = Math.max(4, Math.min(searchRadius, MAX_SEARCH_RADIUS));

        class_2338 ideal = findIdealUnderwaterPosition(level, centerPos, actualRadius);
        if (ideal != null) {
            return ideal;
        }

        class_2338 relaxed = findRelaxedUnderwaterPosition(level, centerPos, actualRadius);
        if (relaxed != null) {
            return relaxed;
        }

        return systematicUnderwaterSearch(level, centerPos, actualRadius);
    }

    private static class_2338 findIdealUnderwaterPosition(class_1937 level, class_2338 centerPos, int searchRadius) {
        class_2338 bestPos = null;
        int bestScore = Integer.MIN_VALUE;

        for (int attempt = 0; attempt < MAX_RANDOM_ATTEMPTS; attempt++) {

            // Subtracting searchRadius from a draw bounded by 2 * searchRadius + 1 centres the
            // column on centerPos.
            int x = centerPos.method_10263() + level.field_9229.method_43048(searchRadius * 2 + 1) - searchRadius;
            int z = centerPos.method_10260() + level.field_9229.method_43048(searchRadius * 2 + 1) - searchRadius;

            class_2338 surface = findWaterSurface(level, x, z);
            if (surface == null) {
                continue;
            }

            int totalDepth = calculateWaterDepth(level, surface);
            if (totalDepth < MIN_WATER_DEPTH) {
                continue;
            }

            // Depth counts the surface block as 1, so the target sits targetDepth - 1 below the
            // surface. For example, a surface at 62 with 10 water blocks gives depth 4 and y 59,
            // while 3 water blocks give depth 3 and y 60.
            int targetDepth = Math.min(PREFERRED_DEPTH, totalDepth);

            class_2338 pos = new class_2338(
                    x,
                    surface.method_10264() - (targetDepth - 1),
                    z
            );

            // Columns holding exactly 2 water blocks reach this check but always fail it, because
            // the ideal test requires a totalDepth of 3 or more.
            if (!isIdealUnderwaterPosition(level, pos, surface, totalDepth)) {
                continue;
            }

            int score = scoreUnderwaterPosition(level, pos, surface);
            if (score > bestScore) {
                bestScore = score;
                bestPos = pos;
            }
        }

        return bestPos;
    }

    private static class_2338 findRelaxedUnderwaterPosition(class_1937 level, class_2338 centerPos, int searchRadius) {
        class_2338 bestPos = null;
        int bestScore = Integer.MIN_VALUE;

        // Half of the 80 attempts, so 40 columns.
        for (int attempt = 0; attempt < MAX_RANDOM_ATTEMPTS / 2; attempt++) {

            int x = centerPos.method_10263() + level.field_9229.method_43048(searchRadius * 2 + 1) - searchRadius;
            int z = centerPos.method_10260() + level.field_9229.method_43048(searchRadius * 2 + 1) - searchRadius;

            class_2338 surface = findWaterSurface(level, x, z);
            if (surface == null) {
                continue;
            }

            int totalDepth = calculateWaterDepth(level, surface);
            if (totalDepth < MIN_WATER_DEPTH) {
                continue;
            }

            // totalDepth is already at least 2, so this always yields depth 2, which is the block
            // directly under the surface.
            int targetDepth = Math.min(MIN_WATER_DEPTH, totalDepth);

            class_2338 pos = new class_2338(
                    x,
                    surface.method_10264() - (targetDepth - 1),
                    z
            );

            if (!isRelaxedUnderwaterPosition(level, pos, surface, totalDepth)) {
                continue;
            }

            int score = scoreUnderwaterPosition(level, pos, surface);
            if (score > bestScore) {
                bestScore = score;
                bestPos = pos;
            }
        }

        return bestPos;
    }

    private static class_2338 systematicUnderwaterSearch(class_1937 level, class_2338 centerPos, int searchRadius) {
        class_2338 bestIdeal = null;
        class_2338 bestRelaxed = null;

        int bestIdealScore = Integer.MIN_VALUE;
        int bestRelaxedScore = Integer.MIN_VALUE;

        // Radii 0, 3, 6, ... in steps of 3, so the steps of 3 from -radius land on +radius too and
        // both edges of each ring are visited.
        for (int radius = 0; radius <= searchRadius; radius += 3) {
            for (int dx = -radius; dx <= radius; dx += 3) {
                for (int dz = -radius; dz <= radius; dz += 3) {

                    // Only visit the outer ring of each square radius
                    if (Math.abs(dx) != radius && Math.abs(dz) != radius) {
                        continue;
                    }

                    int x = centerPos.method_10263() + dx;
                    int z = centerPos.method_10260() + dz;

                    class_2338 surface = findWaterSurface(level, x, z);
                    if (surface == null) {
                        continue;
                    }

                    int totalDepth = calculateWaterDepth(level, surface);
                    if (totalDepth < MIN_WATER_DEPTH) {
                        continue;
                    }

                    // Tries every depth from 2 down to the column's bottom water block. An ideal
                    // hit skips the relaxed test, and at return any ideal result beats every
                    // relaxed one.
                    for (int depth = Math.min(MIN_WATER_DEPTH, totalDepth); depth <= totalDepth; depth++) {
                        class_2338 pos = new class_2338(
                                x,
                                surface.method_10264() - (depth - 1),
                                z
                        );

                        if (isIdealUnderwaterPosition(level, pos, surface, totalDepth)) {
                            int score = scoreUnderwaterPosition(level, pos, surface);
                            if (score > bestIdealScore) {
                                bestIdealScore = score;
                                bestIdeal = pos;
                            }
                            continue;
                        }

                        if (isRelaxedUnderwaterPosition(level, pos, surface, totalDepth)) {
                            int score = scoreUnderwaterPosition(level, pos, surface);
                            if (score > bestRelaxedScore) {
                                bestRelaxedScore = score;
                                bestRelaxed = pos;
                            }
                        }
                    }
                }
            }
        }

        // Null when no ring column held a qualifying depth.
        return bestIdeal != null ? bestIdeal : bestRelaxed;
    }

    private static class_2338 findWaterSurface(class_1937 level, int x, int z) {
        // Scans down from two below method_31600() to just above method_31607() + 1. It returns
        // the first water block with non-water directly above, which is the topmost surface in the
        // column; a column with no such block gives null.
        for (int y = level.method_31600() - 2; y > level.method_31607() + 1; y--) {
            class_2338 pos = new class_2338(x, y, z);

            if (isWater(level, pos) && !isWater(level, pos.method_10084())) {
                return pos;
            }
        }
        return null;
    }

    private static int calculateWaterDepth(class_1937 level, class_2338 surface) {
        int depth = 0;
        class_2338.class_2339 pos = surface.method_25503();

        // Counts contiguous water from the surface downward, surface block included, moving pos by
        // (0, -1, 0) each pass. It stops at the first non-water block or at method_31607().
        while (pos.method_10264() > level.method_31607() && isWater(level, pos)) {
            depth++;
            pos.method_10100(0, -1, 0);
        }

        return depth;
    }

    /**
     * Ideal also needs water above pos, and at most 25% of the 27 surrounding blocks can be
     * non-water. That allows 6 blocked blocks, since 7/27 is about 0.26.
     */
    private static boolean isIdealUnderwaterPosition(class_1937 level, class_2338 pos, class_2338 surface, int totalDepth) {
        if (!isWater(level, pos) || !isWater(level, pos.method_10084())) {
            return false;
        }

        int depthFromSurface = surface.method_10264() - pos.method_10264() + 1;
        if (depthFromSurface < MIN_WATER_DEPTH) {
            return false;
        }

        if (totalDepth < 3) {
            return false;
        }

        return hasEnoughWaterSpace(level, pos, 1, 0.25f);
    }

    /**
     * Relaxed drops the water-above check and allows up to 55% non-water. That is 14 of 27 blocks,
     * since 15/27 is about 0.56.
     */
    private static boolean isRelaxedUnderwaterPosition(class_1937 level, class_2338 pos, class_2338 surface, int totalDepth) {
        if (!isWater(level, pos)) {
            return false;
        }

        int depthFromSurface = surface.method_10264() - pos.method_10264() + 1;
        if (depthFromSurface < MIN_WATER_DEPTH) {
            return false;
        }

        if (totalDepth < MIN_WATER_DEPTH) {
            return false;
        }

        return hasEnoughWaterSpace(level, pos, 1, 0.55f);
    }

    /**
     * Checks a (2 * radius + 1) by 3 by (2 * radius + 1) box around pos, always one block above
     * and below it. Callers pass radius 1, so total is 27.
     */
    private static boolean hasEnoughWaterSpace(class_1937 level, class_2338 pos, int radius, float maxBlockedRatio) {
        int total = 0;
        int blocked = 0;

        for (int x = -radius; x <= radius; x++) {
            for (int y = -1; y <= 1; y++) {
                for (int z = -radius; z <= radius; z++) {
                    total++;

                    class_2338 offset = pos.method_10069(x, y, z);

                    if (!isWater(level, offset)) {
                        blocked++;
                    }
                }
            }
        }

        float ratio = (float) blocked / (float) total;
        return ratio <= maxBlockedRatio;
    }

    /**
     * The score peaks at 40 for depth 4 and loses 6 per block away from it, then adds 2 per water
     * block in the 27-block cube. For example, depth 4 in open water scores 40 + 54 = 94, depth 2
     * with 20 water blocks scores 28 + 40 = 68, and depth 12 starts at -8.
     */
    private static int scoreUnderwaterPosition(class_1937 level, class_2338 pos, class_2338 surface) {
        int depthFromSurface = surface.method_10264() - pos.method_10264() + 1;
        int score = 0;

        score += 40 - Math.abs(depthFromSurface - PREFERRED_DEPTH) * 6;

        int waterCount = 0;
        for (int x = -1; x <= 1; x++) {
            for (int y = -1; y <= 1; y++) {
                for (int z = -1; z <= 1; z++) {
                    if (isWater(level, pos.method_10069(x, y, z))) {
                        waterCount++;
                    }
                }
            }
        }

        score += waterCount * 2;

        return score;
    }

    /**
     * Every surface, depth, space and score check uses this one test, so they all agree on what
     * counts as water.
     */
    private static boolean isWater(class_1937 level, class_2338 pos) {
        return level.method_8316(pos).method_15772().method_15780(class_3612.field_15910);
    }
}
