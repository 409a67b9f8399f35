/*
 * Picks a spawn position in open air 12 to 36 above centerPos.method_10264(), never below 72 and
 * never within 4 of level.method_31600(), at most 18 away on each horizontal axis.
 * findSkySpawnPosition first samples 40 random points. Only if none qualifies does it fall back to
 * a fixed grid in systematicSkySearch. Both passes test each point as ideal first, then relaxed,
 * and rank candidates with scoreSkyPosition. Any ideal point wins over every relaxed one, and null
 * means the height band was empty or nothing qualified.
 */
package com.dalvarex.util.spawn.finder;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_5819;

public class SkySpawnFinder {
    private static final int MAX_RANDOM_ATTEMPTS = 40;
    private static final int SEARCH_RADIUS = 18;
    private static final int MIN_HEIGHT_ABOVE_PLAYER = 12;
    private static final int MAX_HEIGHT_ABOVE_PLAYER = 36;
    private static final int MIN_SKY_Y = 72;

    /**
     * For example, centerPos.method_10264() of 64 gives minY = max(76, 72) = 76 and maxY =
     * min(100, level.method_31600() - 4).
     */
    public static class_2338 findSkySpawnPosition(class_1937 level, class_2338 centerPos) {
        int minY = Math.max(centerPos.method_10264() + MIN_HEIGHT_ABOVE_PLAYER, MIN_SKY_Y);
        int maxY = Math.min(centerPos.method_10264() + MAX_HEIGHT_ABOVE_PLAYER, level.method_31600() - 4);

        // A centre too near the top leaves the band empty and returns null before sampling; this
        // also keeps the bound maxY - minY + 1 at 1 or more.
        if (minY > maxY) {
            return null;
        }

        class_5819 random = level.field_9229;

        class_2338 bestIdeal = null;
        class_2338 bestRelaxed = null;

        int bestIdealScore = Integer.MIN_VALUE;
        int bestRelaxedScore = Integer.MIN_VALUE;

        for (int attempt = 0; attempt < MAX_RANDOM_ATTEMPTS; attempt++) {
            // Subtracting SEARCH_RADIUS from a draw bounded by 2 * 18 + 1 = 37 centres the offset
            // on centerPos.
            int x = centerPos.method_10263() + random.method_43048((SEARCH_RADIUS * 2) + 1) - SEARCH_RADIUS;
            int z = centerPos.method_10260() + random.method_43048((SEARCH_RADIUS * 2) + 1) - SEARCH_RADIUS;
            int y = minY + random.method_43048(maxY - minY + 1);

            class_2338 pos = new class_2338(x, y, z);

            // An ideal point always passes the relaxed test too, since its box and air column
            // contain the relaxed ones, so continue keeps it out of the relaxed tally.
            if (isIdealSkyPosition(level, pos)) {
                int score = scoreSkyPosition(level, pos);
                if (score > bestIdealScore) {
                    bestIdealScore = score;
                    bestIdeal = pos;
                }
                continue;
            }

            if (isRelaxedSkyPosition(level, pos)) {
                int score = scoreSkyPosition(level, pos);
                if (score > bestRelaxedScore) {
                    bestRelaxedScore = score;
                    bestRelaxed = pos;
                }
            }
        }

        if (bestIdeal != null) {
            return bestIdeal;
        }

        if (bestRelaxed != null) {
            return bestRelaxed;
        }

        return systematicSkySearch(level, centerPos, minY, maxY);
    }

    private static class_2338 systematicSkySearch(class_1937 level, class_2338 centerPos, int minY, int maxY) {
        class_2338 bestIdeal = null;
        class_2338 bestRelaxed = null;

        int bestIdealScore = Integer.MIN_VALUE;
        int bestRelaxedScore = Integer.MIN_VALUE;

        // Layers step down by 4 from maxY, so the lowest one visited may sit up to 3 above minY;
        // for example, maxY 100 and minY 77 visit 100 down to 80. The even step puts dx and dz
        // exactly on ±radius. Strict > keeps the first of tied scores.
        for (int y = maxY; y >= minY; y -= 4) {
            for (int radius = 0; radius <= SEARCH_RADIUS; radius += 2) {
                for (int dx = -radius; dx <= radius; dx += 2) {
                    for (int dz = -radius; dz <= radius; dz += 2) {
                        // Only visit the outer ring of each square radius
                        if (radius == 0 || Math.abs(dx) == radius || Math.abs(dz) == radius) {
                            class_2338 pos = new class_2338(
                                    centerPos.method_10263() + dx,
                                    y,
                                    centerPos.method_10260() + dz
                            );

                            if (isIdealSkyPosition(level, pos)) {
                                int score = scoreSkyPosition(level, pos);
                                if (score > bestIdealScore) {
                                    bestIdealScore = score;
                                    bestIdeal = pos;
                                }
                                continue;
                            }

                            if (isRelaxedSkyPosition(level, pos)) {
                                int score = scoreSkyPosition(level, pos);
                                if (score > bestRelaxedScore) {
                                    bestRelaxedScore = score;
                                    bestRelaxed = pos;
                                }
                            }
                        }
                    }
                }
            }
        }

        return bestIdeal != null ? bestIdeal : bestRelaxed;
    }

    /**
     * Ideal demands a 5 by 3 by 5 box of 75 blocks passing method_22347 plus 6 blocks below,
     * against 27 blocks and 3 below for the relaxed test.
     */
    private static boolean isIdealSkyPosition(class_1937 level, class_2338 pos) {
        return level.method_8311(pos)
                && hasRequiredClearSpace(level, pos, 2, 1, 2)
                && hasVerticalAirBelow(level, pos, 6);
    }

    private static boolean isRelaxedSkyPosition(class_1937 level, class_2338 pos) {
        return level.method_8311(pos)
                && hasRequiredClearSpace(level, pos, 1, 1, 1)
                && hasVerticalAirBelow(level, pos, 3);
    }

    private static boolean hasRequiredClearSpace(class_1937 level, class_2338 pos, int radiusX, int radiusY, int radiusZ) {
        for (int x = -radiusX; x <= radiusX; x++) {
            // y always starts at -1, whatever radiusY is, so the box includes the block under pos;
            // the first failing block ends the check.
            for (int y = -1; y <= radiusY; y++) {
                for (int z = -radiusZ; z <= radiusZ; z++) {
                    if (!level.method_22347(pos.method_10069(x, y, z))) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private static boolean hasVerticalAirBelow(class_1937 level, class_2338 pos, int depth) {
        for (int i = 1; i <= depth; i++) {
            if (!level.method_22347(pos.method_10087(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * The score starts from the position's method_10264 value and adds 20 each for eight blocks
     * below passing method_22347 and for a clear 5 by 4 by 5 box. For example, 90 with both
     * bonuses scores 130.
     */
    private static int scoreSkyPosition(class_1937 level, class_2338 pos) {
        int score = pos.method_10264();

        if (hasVerticalAirBelow(level, pos, 8)) {
            score += 20;
        }

        if (hasRequiredClearSpace(level, pos, 2, 2, 2)) {
            score += 20;
        }

        return score;
    }
}
