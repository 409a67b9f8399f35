/*
 * Picks a position two blocks below the highest lava surface in a column near centerPos, using
 * random sampling, then ideal and relaxed tiers, then a depth and neighbour score. The caller's
 * radius is clamped to 4 through 24. When sampling finds no candidate, a sparse ring search over
 * odd radii and odd offsets runs with the same grading. A null result means neither phase found a
 * qualifying column, and no state is kept between calls.
 */
package com.dalvarex.util.spawn.finder;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_3612;

/**
 * Utility class for finding suitable spawn positions on lava surfaces.
 */
public class LavaSurfaceSpawnFinder {
    /**
     * Each attempt may scan a whole column top to bottom, so this bounds the cost of the random
     * phase.
     */
    private static final int MAX_SEARCH_ATTEMPTS = 56;
    private static final int SPAWN_DEPTH_BELOW_SURFACE = 2;
    /**
     * Upper limit for the caller's radius: a request of 100 still searches only 24 blocks out.
     */
    private static final int SEARCH_RADIUS = 24;

    public static class_2338 findLavaSurfacePosition(class_1937 world, class_2338 centerPos, int searchRadius) {
        // Clamps to 4..24: 2 becomes 4, 10 stays 10, 50 becomes 24.
        int actualRadius = Math.max(4, Math.min(searchRadius, SEARCH_RADIUS));

        class_2338 bestCandidate = null;
        class_2338 acceptableCandidate = null;
        int bestScore = Integer.MIN_VALUE;
        int acceptableScore = Integer.MIN_VALUE;

        for (int i = 0; i < MAX_SEARCH_ATTEMPTS; i++) {
            // The bound is 2r+1 and the result is shifted by -r, centring the offset on centerPos;
            // for r = 24 the bound is 49.
            int x = centerPos.method_10263() + world.field_9229.method_43048(actualRadius * 2 + 1) - actualRadius;
            int z = centerPos.method_10260() + world.field_9229.method_43048(actualRadius * 2 + 1) - actualRadius;

            class_2338 surfacePos = findLavaSurfaceAtXZ(world, x, z);
            if (surfacePos == null) {
                continue;
            }

            class_2338 spawnPos = getSpawnPosBelowSurface(world, surfacePos);
            if (spawnPos == null) {
                continue;
            }

            // Scores compete only within their own tier, so any ideal candidate is returned ahead
            // of a higher-scoring relaxed one.
            if (isIdealLavaSurfacePosition(world, surfacePos, spawnPos)) {
                int score = scoreLavaSurfacePosition(world, surfacePos, spawnPos);
                if (score > bestScore) {
                    bestScore = score;
                    bestCandidate = spawnPos;
                }
            } else if (isRelaxedLavaSurfacePosition(world, surfacePos, spawnPos)) {
                int score = scoreLavaSurfacePosition(world, surfacePos, spawnPos);
                if (score > acceptableScore) {
                    acceptableScore = score;
                    acceptableCandidate = spawnPos;
                }
            }
        }

        if (bestCandidate != null) {
            return bestCandidate;
        }

        if (acceptableCandidate != null) {
            return acceptableCandidate;
        }

        return systematicLavaSurfaceSearch(world, centerPos, actualRadius);
    }

    /**
     * Visits odd radii up to searchRadius and odd offsets, 4r columns per ring. With 24 the rings
     * are 1..23, giving 4 × 144 = 576 columns. Columns with an even x or z offset, centre
     * included, are never tried, and every ring is scanned before returning.
     */
    private static class_2338 systematicLavaSurfaceSearch(class_1937 world, class_2338 centerPos, int searchRadius) {
        class_2338 bestCandidate = null;
        class_2338 acceptableCandidate = null;
        int bestScore = Integer.MIN_VALUE;
        int acceptableScore = Integer.MIN_VALUE;

        // Sparse ring search: every second ring, every second column on each ring edge
        for (int radius = 1; radius <= searchRadius; radius += 2) {
            for (int x = -radius; x <= radius; x += 2) {
                for (int z = -radius; z <= radius; z += 2) {
                    // Keeps ring borders only; for odd r the offsets -r, -r+2, ..., r land exactly
                    // on ±r.
                    if (Math.abs(x) != radius && Math.abs(z) != radius) {
                        continue;
                    }

                    class_2338 surfacePos = findLavaSurfaceAtXZ(world, centerPos.method_10263() + x,
                            centerPos.method_10260() + z);
                    if (surfacePos == null) {
                        continue;
                    }

                    class_2338 spawnPos = getSpawnPosBelowSurface(world, surfacePos);
                    if (spawnPos == null) {
                        continue;
                    }

                    if (isIdealLavaSurfacePosition(world, surfacePos, spawnPos)) {
                        int score = scoreLavaSurfacePosition(world, surfacePos, spawnPos);
                        if (score > bestScore) {
                            bestScore = score;
                            bestCandidate = spawnPos;
                        }
                    } else if (isRelaxedLavaSurfacePosition(world, surfacePos, spawnPos)) {
                        int score = scoreLavaSurfacePosition(world, surfacePos, spawnPos);
                        if (score > acceptableScore) {
                            acceptableScore = score;
                            acceptableCandidate = spawnPos;
                        }
                    }
                }
            }
        }

        return bestCandidate != null ? bestCandidate : acceptableCandidate;
    }

    /**
     * Scans from method_31600() - 2 down to method_31607() + 2 and returns the first lava block
     * whose upper neighbour is not lava. Whether that neighbour is open is left to the tier
     * checks.
     */
    private static class_2338 findLavaSurfaceAtXZ(class_1937 world, int x, int z) {
        for (int y = world.method_31600() - 2; y > world.method_31607() + 1; y--) {
            class_2338 pos = new class_2338(x, y, z);
            if (!isLava(world, pos)) {
                continue;
            }

            if (!isLava(world, pos.method_10084())) {
                return pos;
            }
        }

        return null;
    }

    /**
     * A lava pool two blocks deep or less has no lava at surface minus 2, so the column is
     * dropped.
     */
    private static class_2338 getSpawnPosBelowSurface(class_1937 world, class_2338 surfacePos) {
        class_2338 spawnPos = surfacePos.method_10087(SPAWN_DEPTH_BELOW_SURFACE);
        return isLava(world, spawnPos) ? spawnPos : null;
    }

    /**
     * Needs both blocks over the surface to pass isSpawnAir, lava at least 4 deep counting the
     * surface, and 3 of the 8 surrounding surface blocks to be lava.
     */
    private static boolean isIdealLavaSurfacePosition(class_1937 world, class_2338 surfacePos, class_2338 spawnPos) {
        if (!isLava(world, surfacePos) || !isLava(world, spawnPos)) {
            return false;
        }

        if (!isSpawnAir(world, surfacePos.method_10084()) || !isSpawnAir(world, surfacePos.method_10086(2))) {
            return false;
        }

        if (!isLava(world, spawnPos.method_10084())) {
            return false;
        }

        int depth = calculateLavaDepthFromSurface(world, surfacePos);
        if (depth < 4) {
            return false;
        }

        return countSurfaceLavaNeighbors(world, surfacePos, 1) >= 3;
    }

    /**
     * Tried only after the ideal test fails: depth 3 and one lava neighbour suffice. Depth 3 still
     * implies lava directly above the spawn block.
     */
    private static boolean isRelaxedLavaSurfacePosition(class_1937 world, class_2338 surfacePos, class_2338 spawnPos) {
        if (!isLava(world, surfacePos) || !isLava(world, spawnPos)) {
            return false;
        }

        if (!isSpawnAir(world, surfacePos.method_10084()) || !isSpawnAir(world, surfacePos.method_10086(2))) {
            return false;
        }

        int depth = calculateLavaDepthFromSurface(world, surfacePos);
        if (depth < 3) {
            return false;
        }

        return countSurfaceLavaNeighbors(world, surfacePos, 1) >= 1;
    }

    /**
     * Counts consecutive lava blocks from the surface down, stopping at non-lava or method_31607.
     * A lake 10 deep returns 10, which the scorer caps at 6.
     */
    private static int calculateLavaDepthFromSurface(class_1937 world, class_2338 surfacePos) {
        int depth = 0;
        class_2338.class_2339 pos = surfacePos.method_25503();

        while (pos.method_10264() > world.method_31607() && isLava(world, pos)) {
            depth++;
            pos.method_10100(0, -1, 0);
        }

        return depth;
    }

    /**
     * Counts blocks at surface height with the centre skipped: 8 at radius 1, 24 at radius 2.
     */
    private static int countSurfaceLavaNeighbors(class_1937 world, class_2338 surfacePos, int radius) {
        int lavaCount = 0;

        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                if (x == 0 && z == 0) {
                    continue;
                }

                if (isLava(world, surfacePos.method_10069(x, 0, z))) {
                    lavaCount++;
                }
            }
        }

        return lavaCount;
    }

    /**
     * Includes the centre and sits one block above the surface, so radius 2 tests 25 positions.
     */
    private static int countOpenAirNeighbors(class_1937 world, class_2338 surfacePos, int radius) {
        int openCount = 0;
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                if (isSpawnAir(world, surfacePos.method_10069(x, 1, z))) {
                    openCount++;
                }
            }
        }

        return openCount;
    }

    /**
     * Depth, capped at 6, is worth 10 each; lava neighbours 4 each; open blocks 1 each; lava above
     * the spawn adds 12. Example: depth 4, 8 neighbours and 25 open give 40 + 32 + 25 + 12 = 109.
     */
    private static int scoreLavaSurfacePosition(class_1937 world, class_2338 surfacePos, class_2338 spawnPos) {
        int depth = Math.min(calculateLavaDepthFromSurface(world, surfacePos), 6);
        int surfaceNeighbors = countSurfaceLavaNeighbors(world, surfacePos, 2);
        int openNeighbors = countOpenAirNeighbors(world, surfacePos, 2);

        int score = depth * 10 + surfaceNeighbors * 4 + openNeighbors;
        // Both tiers need depth 3 or more, so every scored candidate gets these 12 points.
        if (isLava(world, spawnPos.method_10084())) {
            score += 12;
        }

        return score;
    }

    private static boolean isLava(class_1937 world, class_2338 pos) {
        return world.method_8316(pos).method_15772().method_15780(class_3612.field_15908);
    }

    private static boolean isSpawnAir(class_1937 world, class_2338 pos) {
        return world.method_22347(pos);
    }
}
