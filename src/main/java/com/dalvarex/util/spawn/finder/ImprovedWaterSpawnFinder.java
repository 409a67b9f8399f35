/*
 * Picks a spawn position two blocks below the highest water surface in a column near centerPos.
 * findWaterSurfacePosition samples random columns. Each hit goes through findWaterSurfaceAtXZ and
 * getSpawnPosBelowSurface, and is then graded as ideal or relaxed, keeping the top score in each
 * tier. If sampling finds neither, a full ring search over the same square runs with the same
 * grading, and null means both phases failed. Everything is static, and no state survives between
 * calls.
 */
package com.dalvarex.util.spawn.finder;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_3612;

/**
 * Utility class for finding suitable spawn positions in water
 * With improved strategies for finding water bodies and multiple fallback options
 */
public class ImprovedWaterSpawnFinder {
    private static final int MAX_SEARCH_ATTEMPTS = 80;
    private static final int SPAWN_DEPTH_BELOW_SURFACE = 2; // Spawn 2 blocks below water surface

    /**
     * Returns the spawn block, not the surface. The radius is raised to at least 4 but never
     * capped, so a large searchRadius widens both phases, and the ring fallback's cost grows with
     * the square of the radius.
     */
    public static class_2338 findWaterSurfacePosition(class_1937 world, class_2338 centerPos, int searchRadius) {
        // Ensure search radius is reasonable
        int actualRadius = Math.max(4, searchRadius);

        // Each tier has its own best-so-far slot. Starting at Integer.MIN_VALUE lets the first
        // qualifying candidate replace null, and the strict comparison keeps the earlier of two
        // equal scores.
        class_2338 bestCandidate = null;
        class_2338 acceptableCandidate = null;
        int bestScore = Integer.MIN_VALUE;
        int acceptableScore = Integer.MIN_VALUE;

        // Strategy 1: Random sampling
        for (int i = 0; i < MAX_SEARCH_ATTEMPTS; i++) {
            // The bound is 2r+1 and the result is shifted by -r, so for r = 4 the bound is 9 and
            // the offset is centred on centerPos. x and z are drawn independently, so the same
            // column may repeat.
            int x = centerPos.method_10263()
                    + world.field_9229.method_43048(actualRadius * 2 + 1) - actualRadius;
            int z = centerPos.method_10260()
                    + world.field_9229.method_43048(actualRadius * 2 + 1) - actualRadius;

            // Find the water surface at this x,z
            class_2338 surfacePos = findWaterSurfaceAtXZ(world, x, z);
            if (surfacePos != null) {
                class_2338 spawnPos = getSpawnPosBelowSurface(world, surfacePos);
                if (spawnPos != null) {
                    if (isIdealWaterSurfacePosition(world, surfacePos, spawnPos)) {
                        int score = scoreWaterSurfacePosition(world, surfacePos, spawnPos);
                        if (score > bestScore) {
                            bestScore = score;
                            bestCandidate = spawnPos;
                        }
                    } else if (isRelaxedWaterSurfacePosition(world, surfacePos, spawnPos)) {
                        int score = scoreWaterSurfacePosition(world, surfacePos, spawnPos);
                        if (score > acceptableScore) {
                            acceptableScore = score;
                            acceptableCandidate = spawnPos;
                        }
                    }
                }
            }
        }

        // The two tiers' scores are never compared, so any ideal candidate wins over a relaxed one
        // with a higher score.
        if (bestCandidate != null) {
            return bestCandidate;
        }
        if (acceptableCandidate != null) {
            return acceptableCandidate;
        }

        // Strategy 2: Systematic grid search if random fails
        return systematicWaterSurfaceSearch(world, centerPos, actualRadius);
    }

    /**
     * Visits every column on square rings from radius 1 outward, 8r columns per ring. For r = 4
     * that is 8+16+24+32 = 80 columns. The centre column is never visited, and every ring is
     * scanned before returning, so an equal score found later on an outer ring does not replace an
     * inner one.
     */
    private static class_2338 systematicWaterSurfaceSearch(class_1937 world, class_2338 centerPos, int searchRadius) {
        class_2338 bestCandidate = null;
        class_2338 acceptableCandidate = null;
        int bestScore = Integer.MIN_VALUE;
        int acceptableScore = Integer.MIN_VALUE;

        // Search in expanding square rings from center
        for (int radius = 1; radius <= searchRadius; radius++) {
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    // Only check positions on the edge of current radius
                    if (Math.abs(x) != radius && Math.abs(z) != radius)
                        continue;

                    class_2338 surfacePos = findWaterSurfaceAtXZ(world, centerPos.method_10263() + x,
                            centerPos.method_10260() + z);
                    if (surfacePos != null) {
                        class_2338 spawnPos = getSpawnPosBelowSurface(world, surfacePos);
                        if (spawnPos != null) {
                            if (isIdealWaterSurfacePosition(world, surfacePos, spawnPos)) {
                                int score = scoreWaterSurfacePosition(world, surfacePos, spawnPos);
                                if (score > bestScore) {
                                    bestScore = score;
                                    bestCandidate = spawnPos;
                                }
                            } else if (isRelaxedWaterSurfacePosition(world, surfacePos, spawnPos)) {
                                int score = scoreWaterSurfacePosition(world, surfacePos, spawnPos);
                                if (score > acceptableScore) {
                                    acceptableScore = score;
                                    acceptableCandidate = spawnPos;
                                }
                            }
                        }
                    }
                }
            }
        }

        return bestCandidate != null ? bestCandidate : acceptableCandidate;
    }

    /**
     * Returns the first water block, scanning down, whose upper neighbour is not water, i.e. the
     * topmost surface. Water lower in the same column is never reached, and a column with no water
     * gives null.
     */
    private static class_2338 findWaterSurfaceAtXZ(class_1937 world, int x, int z) {
        // Start from near the top of the world and work down
        for (int y = world.method_31600() - 2; y > world.method_31607() + 1; y--) {
            class_2338 pos = new class_2338(x, y, z);
            if (isWater(world, pos)) {
                // Found water, check if the block above is not water (this is the surface)
                class_2338 above = pos.method_10084();
                if (!isWater(world, above)) {
                    return pos; // This is the water surface
                }
            }
        }
        return null; // No water found in this column
    }

    /**
     * Does not search further when surface minus 2 is not water, so a pool two blocks deep or less
     * drops the column.
     */
    private static class_2338 getSpawnPosBelowSurface(class_1937 world, class_2338 surfacePos) {
        // Try to spawn 2 blocks below the surface, but ensure it's still water
        class_2338 spawnPos = surfacePos.method_10087(SPAWN_DEPTH_BELOW_SURFACE);
        if (isWater(world, spawnPos)) {
            return spawnPos;
        }
        return null;
    }

    private static boolean isIdealWaterSurfacePosition(class_1937 world, class_2338 surfacePos, class_2338 spawnPos) {
        // Check if surface position and spawn position are water
        if (!isWater(world, surfacePos) || !isWater(world, spawnPos)) {
            return false;
        }

        // Check if there's air above surface and 2 blocks above surface (for spawning
        // the pokemon)
        if (!isSpawnAir(world, surfacePos.method_10084()) || !isSpawnAir(world, surfacePos.method_10086(2))) {
            return false;
        }

        if (!isWater(world, spawnPos.method_10084())) {
            return false;
        }

        // Check water depth from surface (should be at least 4 blocks deep)
        int depth = calculateWaterDepthFromSurface(world, surfacePos);
        // Depth counts the surface block itself, so 4 means the surface plus three water blocks,
        // leaving water under the spawn block.
        if (depth < 4) {
            return false;
        }

        // Check surrounding water neighbors for better spawn quality.
        int surfaceWaterNeighbors = countSurfaceWaterNeighbors(world, surfacePos, 1);
        // Only the 8 blocks at surface height are counted, so a one-wide water shaft gets 0 and
        // fails, while a pool edge with 3 still passes.
        return surfaceWaterNeighbors >= 3;
    }

    /**
     * Tried only after the ideal test fails. It keeps the two-air-blocks rule, but needs depth 3
     * and one water neighbour.
     */
    private static boolean isRelaxedWaterSurfacePosition(class_1937 world, class_2338 surfacePos, class_2338 spawnPos) {
        if (!isWater(world, surfacePos) || !isWater(world, spawnPos)) {
            return false;
        }

        if (!isSpawnAir(world, surfacePos.method_10084()) || !isSpawnAir(world, surfacePos.method_10086(2))) {
            return false;
        }

        int depth = calculateWaterDepthFromSurface(world, surfacePos);
        // Depth 3 means surface, surface-1 and surface-2 are consecutive water, which also
        // guarantees water just above the spawn block.
        if (depth < 3) {
            return false;
        }

        return countSurfaceWaterNeighbors(world, surfacePos, 1) >= 1;
    }

    /**
     * Counts consecutive water blocks down from and including the surface, stopping at non-water
     * or the world bottom. The count can exceed 6.
     */
    private static int calculateWaterDepthFromSurface(class_1937 world, class_2338 surfacePos) {
        int depth = 0;
        class_2338.class_2339 pos = surfacePos.method_25503();
        while (pos.method_10264() > world.method_31607() && isWater(world, pos)) {
            depth++;
            pos.method_10100(0, -1, 0);
        }
        return depth;
    }

    /**
     * Counts the (2r+1)^2 - 1 blocks at surface height with the centre skipped: 8 for radius 1, 24
     * for radius 2.
     */
    private static int countSurfaceWaterNeighbors(class_1937 world, class_2338 surfacePos, int radius) {
        int waterCount = 0;
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                if (x == 0 && z == 0) {
                    continue;
                }

                if (isWater(world, surfacePos.method_10069(x, 0, z))) {
                    waterCount++;
                }
            }
        }

        return waterCount;
    }

    /**
     * Unlike the water count, this includes the centre and looks one block higher, so radius 2
     * tests 25 positions.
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
     * Depth, capped at 6, gives up to 60. Each water neighbour within radius 2 adds 4, each open
     * block above adds 1, and water above the spawn adds 12. Example: depth 5, 10 neighbours and
     * 20 open give 50 + 40 + 20 + 12 = 122. Past depth 6, width alone separates candidates.
     */
    private static int scoreWaterSurfacePosition(class_1937 world, class_2338 surfacePos, class_2338 spawnPos) {
        int depth = Math.min(calculateWaterDepthFromSurface(world, surfacePos), 6);
        int surfaceNeighbors = countSurfaceWaterNeighbors(world, surfacePos, 2);
        int openNeighbors = countOpenAirNeighbors(world, surfacePos, 2);

        int score = depth * 10 + surfaceNeighbors * 4 + openNeighbors;
        // Both tiers need depth 3 or more, so this condition holds, and the 12 points are added,
        // for every scored candidate.
        if (isWater(world, spawnPos.method_10084())) {
            score += 12;
        }

        return score;
    }

    private static boolean isWater(class_1937 world, class_2338 pos) {
        return world.method_8316(pos).method_15772().method_15780(class_3612.field_15910);
    }

    private static boolean isSpawnAir(class_1937 world, class_2338 pos) {
        return world.method_22347(pos);
    }
}
