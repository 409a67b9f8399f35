/*
 * Picks an open position over solid ground within 20 blocks of centerPos. findLandSpawnPosition
 * samples 64 random columns and turns each into a candidate through findSurfaceCandidate.
 * Candidates are graded into an ideal or a relaxed tier, keeping the top score in each, and any
 * ideal one beats every relaxed one. If sampling yields nothing, systematicLandSearch walks sparse
 * rings over the same square with the same grading, and null means both failed. Candidate lookup
 * branches on isNether: a downward column scan there, otherwise one method_8598 query adjusted by
 * up to three blocks.
 */
package com.dalvarex.util.spawn.finder;

import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_5819;

public class LandSpawnFinder {
    /**
     * Half-width for both phases; the sparse ring search only reaches odd radii up to 19.
     */
    private static final int SEARCH_RADIUS = 20;
    private static final int MAX_RANDOM_ATTEMPTS = 64;

    public static class_2338 findLandSpawnPosition(class_1937 world, class_2338 centerPos) {
        class_5819 random = world.field_9229;
        class_2338 bestCandidate = null;
        class_2338 acceptableCandidate = null;
        int bestScore = Integer.MIN_VALUE;
        int acceptableScore = Integer.MIN_VALUE;

        for (int attempt = 0; attempt < MAX_RANDOM_ATTEMPTS; attempt++) {
            // The bound is 41 and the result is shifted by -20, centring the offset on centerPos;
            // x and z are drawn independently.
            int x = centerPos.method_10263() + random.method_43048(SEARCH_RADIUS * 2 + 1) - SEARCH_RADIUS;
            int z = centerPos.method_10260() + random.method_43048(SEARCH_RADIUS * 2 + 1) - SEARCH_RADIUS;

            class_2338 candidate = findSurfaceCandidate(world, x, z);
            if (candidate == null) {
                continue;
            }

            // Every candidate already passed isRelaxedLandPosition in findSurfaceCandidate, so one
            // failing the ideal test lands in the relaxed tier.
            if (isIdealLandPosition(world, candidate)) {
                int score = scoreLandPosition(world, candidate);
                if (score > bestScore) {
                    bestScore = score;
                    bestCandidate = candidate;
                }
            } else if (isRelaxedLandPosition(world, candidate)) {
                int score = scoreLandPosition(world, candidate);
                if (score > acceptableScore) {
                    acceptableScore = score;
                    acceptableCandidate = candidate;
                }
            }
        }

        if (bestCandidate != null) {
            return bestCandidate;
        }

        if (acceptableCandidate != null) {
            return acceptableCandidate;
        }

        return systematicLandSearch(world, centerPos);
    }

    /**
     * Checks only odd radii 1 to 19 and odd offsets, 4r columns per ring, so 4 × (1+3+...+19) =
     * 400 columns instead of the 1680 in the full square. Any column with an even x or z offset,
     * the centre included, is never tried.
     */
    private static class_2338 systematicLandSearch(class_1937 world, class_2338 centerPos) {
        class_2338 bestCandidate = null;
        class_2338 acceptableCandidate = null;
        int bestScore = Integer.MIN_VALUE;
        int acceptableScore = Integer.MIN_VALUE;

        // Sparse ring search: every second ring, every second column on each ring edge
        for (int radius = 1; radius <= SEARCH_RADIUS; radius += 2) {
            for (int x = -radius; x <= radius; x += 2) {
                for (int z = -radius; z <= radius; z += 2) {
                    // For odd r the odd offsets run -r, -r+2, ..., r and hit both ends; at r = 1
                    // only the four diagonals (±1, ±1) remain.
                    if (Math.abs(x) != radius && Math.abs(z) != radius) {
                        continue;
                    }

                    class_2338 candidate = findSurfaceCandidate(world, centerPos.method_10263() + x,
                            centerPos.method_10260() + z);
                    if (candidate == null) {
                        continue;
                    }

                    if (isIdealLandPosition(world, candidate)) {
                        int score = scoreLandPosition(world, candidate);
                        if (score > bestScore) {
                            bestScore = score;
                            bestCandidate = candidate;
                        }
                    } else if (isRelaxedLandPosition(world, candidate)) {
                        int score = scoreLandPosition(world, candidate);
                        if (score > acceptableScore) {
                            acceptableScore = score;
                            acceptableCandidate = candidate;
                        }
                    }
                }
            }
        }

        return bestCandidate != null ? bestCandidate : acceptableCandidate;
    }

    private static class_2338 findSurfaceCandidate(class_1937 world, int x, int z) {
        if (isNether(world)) {
            return findNetherCandidate(world, x, z);
        }

        // The result of method_8598 with field_13203 is not used as is: adjustCandidateY re-tests
        // it and nearby heights, returning null if all fail.
        class_2338 top = world.method_8598(class_2902.class_2903.field_13203, new class_2338(x, 0, z));
        return adjustCandidateY(world, top);
    }

    /**
     * Returns the highest relaxed position between min(method_31600() - 4, 110) and
     * max(method_31607() + 2, 20). With values 128 and 0 it scans y 110 down to 20. If the start
     * lies below the end, nothing is tried and null returns.
     */
    private static class_2338 findNetherCandidate(class_1937 world, int x, int z) {
        int startY = Math.min(world.method_31600() - 4, 110);
        int minY = Math.max(world.method_31607() + 2, 20);

        for (int y = startY; y >= minY; y--) {
            class_2338 candidate = new class_2338(x, y, z);
            if (isRelaxedLandPosition(world, candidate)) {
                return candidate;
            }
        }

        return null;
    }

    /**
     * Order is pos, then down 1, up 1, down 2, up 2, down 3, up 3. Of two valid heights at equal
     * distance the lower wins, and null follows after seven failures.
     */
    private static class_2338 adjustCandidateY(class_1937 world, class_2338 pos) {
        if (isRelaxedLandPosition(world, pos)) {
            return pos;
        }

        for (int offset = 1; offset <= 3; offset++) {
            class_2338 down = pos.method_10087(offset);
            if (isRelaxedLandPosition(world, down)) {
                return down;
            }

            class_2338 up = pos.method_10086(offset);
            if (isRelaxedLandPosition(world, up)) {
                return up;
            }
        }

        return null;
    }

    /**
     * At least 5 of the 8 same-height neighbours must pass isSpawnAir, and at least 5 of the 9
     * blocks around method_10074 must pass method_51367.
     */
    private static boolean isIdealLandPosition(class_1937 world, class_2338 pos) {
        if (!isRelaxedLandPosition(world, pos)) {
            return false;
        }

        return countOpenNeighbors(world, pos, 1) >= 5
                && countSolidFoundation(world, pos.method_10074()) >= 5;
    }

    /**
     * Shared base test for the ideal check, the nether scan and adjustCandidateY, so every
     * returned position satisfies it.
     */
    private static boolean isRelaxedLandPosition(class_1937 world, class_2338 pos) {
        if (!isSpawnAir(world, pos) || !isSpawnAir(world, pos.method_10084())) {
            return false;
        }

        class_2680 floorState = world.method_8320(pos.method_10074());
        if (!floorState.method_51367()) {
            return false;
        }

        if (floorState.method_26204() == class_2246.field_10092 || floorState.method_26204() == class_2246.field_10029) {
            return false;
        }

        // Rejects pos if any of the 27 blocks in the cube centred on it matches the hazard list.
        return !isHazard(world, pos);
    }

    /**
     * Unlike the water and lava finders, which call method_22347, this requires the method_8316
     * fluid check plus either method_26215 or method_1110 on the method_26220 shape.
     */
    private static boolean isSpawnAir(class_1937 world, class_2338 pos) {
        class_2680 state = world.method_8320(pos);
        return world.method_8316(pos).method_15769()
                && (state.method_26215() || state.method_26220(world, pos).method_1110());
    }

    /**
     * Stops at the first of the seven listed blocks anywhere in the 3x3x3 cube, pos included.
     */
    private static boolean isHazard(class_1937 world, class_2338 pos) {
        for (int x = -1; x <= 1; x++) {
            for (int y = -1; y <= 1; y++) {
                for (int z = -1; z <= 1; z++) {
                    class_2680 state = world.method_8320(pos.method_10069(x, y, z));
                    if (state.method_26204() == class_2246.field_10164 || state.method_26204() == class_2246.field_10036
                            || state.method_26204() == class_2246.field_22089
                            || state.method_26204() == class_2246.field_10092
                            || state.method_26204() == class_2246.field_17350
                            || state.method_26204() == class_2246.field_23860
                            || state.method_26204() == class_2246.field_10029) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Counts positions at pos height, skipping pos itself: 8 at radius 1, 24 at radius 2.
     */
    private static int countOpenNeighbors(class_1937 world, class_2338 pos, int radius) {
        int openCount = 0;
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                if (x == 0 && z == 0) {
                    continue;
                }

                if (isSpawnAir(world, pos.method_10069(x, 0, z))) {
                    openCount++;
                }
            }
        }

        return openCount;
    }

    /**
     * Includes the centre, so the range is 0 to 9. A relaxed candidate already passes the centre
     * test, so it scores at least 1.
     */
    private static int countSolidFoundation(class_1937 world, class_2338 floorPos) {
        int solidCount = 0;
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                if (world.method_8320(floorPos.method_10069(x, 0, z)).method_51367()) {
                    solidCount++;
                }
            }
        }

        return solidCount;
    }

    /**
     * Open blocks are worth 3 each (max 72) and foundation blocks 5 each (max 45). Example: 20
     * open and 9 solid give 60 + 45 = 105, beating 24 open and 6 solid at 72 + 30 = 102.
     */
    private static int scoreLandPosition(class_1937 world, class_2338 pos) {
        return countOpenNeighbors(world, pos, 2) * 3 + countSolidFoundation(world, pos.method_10074()) * 5;
    }

    private static boolean isNether(class_1937 world) {
        return world.method_27983() == class_1937.field_25180;
    }
}
