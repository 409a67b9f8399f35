/*
 * Looks for a cave spawn position around a center by sampling vertical columns and scoring
 * candidate standing spots. Each column is scanned downward in steps of 2, from startY to at most
 * 96 blocks lower. Every height is checked against a strict ideal test and a looser relaxed test,
 * and the best-scoring spot of each kind is kept. Up to 72 random columns within 28 blocks are
 * tried first. Only if both tests found nothing does a ring search over the same square follow.
 * Any ideal hit wins over a relaxed one, and null is returned when nothing qualifies.
 */
package com.dalvarex.util.spawn.finder;

import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_5819;
import net.minecraft.class_7924;

/**
 * 洞穴刷新位置查找器
 * 在洞穴环境中寻找合适的刷新位置
 */
public class CaveSpawnFinder {

    /**
     * Number of random columns sampled before the ring search is considered.
     */
    private static final int MAX_RANDOM_ATTEMPTS = 72;
    /**
     * Half-width of the sampled square; it is also the largest ring radius.
     */
    private static final int SEARCH_RADIUS = 28;
    /**
     * Maximum depth scanned below startY.
     */
    private static final int MAX_VERTICAL_SCAN = 96;
    /**
     * Number of blocks above level.method_31607() that the scan never goes below.
     */
    private static final int MIN_CAVE_Y = 8;

    /**
     * 查找洞穴刷新位置
     */
    public static class_2338 findCaveSpawnPosition(class_1937 level, class_2338 centerPos) {
        // Uses the level's own random source, so column choice is independent of the Random that
        // SpawnLocationFinder passes for its offsets.
        class_5819 random = level.field_9229;
        class_2960 biomeId = level.method_30349()
                .method_30530(class_7924.field_41236)
                .method_10221(level.method_23753(centerPos).comp_349());
        // The biome is taken only at the center and matched by substring during scoring. An
        // unregistered biome becomes an empty path, which matches neither feature set.
        String biomePath = biomeId == null ? "" : biomeId.method_12832();

        class_2338 bestIdeal = null;
        class_2338 bestRelaxed = null;
        int bestIdealScore = Integer.MIN_VALUE;
        int bestRelaxedScore = Integer.MIN_VALUE;

        // Example: a method_8598 height of 70 and a center y of 40 give startY = min(68, 52) = 52,
        // and minY = max(bottom + 8, -44).
        int startY = Math.min(
            level.method_8598(class_2902.class_2903.field_13203, centerPos).method_10264() - 2,
            centerPos.method_10264() + 12
        );
        int minY = Math.max(level.method_31607() + MIN_CAVE_Y, startY - MAX_VERTICAL_SCAN);

        for (int attempt = 0; attempt < MAX_RANDOM_ATTEMPTS; attempt++) {
            int x = centerPos.method_10263() + random.method_43048(SEARCH_RADIUS * 2 + 1) - SEARCH_RADIUS;
            int z = centerPos.method_10260() + random.method_43048(SEARCH_RADIUS * 2 + 1) - SEARCH_RADIUS;

            class_2338 ideal = scanColumnForCave(level, x, z, startY, minY, true, biomePath);
            if (ideal != null) {
                // The column scan already chose its spot by this score; it is recomputed here to
                // compare spots across columns.
                int score = scoreCavePosition(level, ideal, biomePath);
                if (score > bestIdealScore) {
                    bestIdealScore = score;
                    bestIdeal = ideal;
                }
            }

            // The relaxed scan runs for every column even when an ideal spot was found, so each
            // column is scanned twice.
            class_2338 relaxed = scanColumnForCave(level, x, z, startY, minY, false, biomePath);
            if (relaxed != null) {
                int score = scoreCavePosition(level, relaxed, biomePath);
                if (score > bestRelaxedScore) {
                    bestRelaxedScore = score;
                    bestRelaxed = relaxed;
                }
            }
        }

        if (bestIdeal != null) {
            return bestIdeal;
        }

        if (bestRelaxed != null) {
            return bestRelaxed;
        }

        // 随机采样失败后，按环形逐层扩大搜索
        for (int radius = 2; radius <= SEARCH_RADIUS; radius += 2) {
            for (int dx = -radius; dx <= radius; dx += 2) {
                for (int dz = -radius; dz <= radius; dz += 2) {
                    // Skips interior points so only the ring's border is visited. Radius 2 visits
                    // 8 points with offsets of -2, 0 and 2. Every ring up to 28 is scanned; the
                    // loop never exits early.
                    if (Math.abs(dx) != radius && Math.abs(dz) != radius) continue;

                    int x = centerPos.method_10263() + dx;
                    int z = centerPos.method_10260() + dz;

                    class_2338 ideal = scanColumnForCave(level, x, z, startY, minY, true, biomePath);
                    if (ideal != null) {
                        int score = scoreCavePosition(level, ideal, biomePath);
                        if (score > bestIdealScore) {
                            bestIdealScore = score;
                            bestIdeal = ideal;
                        }
                    }

                    class_2338 relaxed = scanColumnForCave(level, x, z, startY, minY, false, biomePath);
                    if (relaxed != null) {
                        int score = scoreCavePosition(level, relaxed, biomePath);
                        if (score > bestRelaxedScore) {
                            bestRelaxedScore = score;
                            bestRelaxed = relaxed;
                        }
                    }
                }
            }
        }

        // Still null if neither pass found any spot.
        return bestIdeal != null ? bestIdeal : bestRelaxed;
    }

    private static class_2338 scanColumnForCave(class_1937 level, int x, int z, int startY, int minY,
                                              boolean ideal, String biomePath) {
        class_2338 bestPos = null;
        int bestScore = Integer.MIN_VALUE;

        // Steps by 2, so heights at an odd distance below startY are never tested.
        for (int y = startY; y >= minY; y -= 2) {
            class_2338 pos = new class_2338(x, y, z);
            boolean ok = ideal ? isIdealCavePosition(level, pos) : isRelaxedCavePosition(level, pos);
            if (!ok) continue;

            int score = scoreCavePosition(level, pos, biomePath);
            if (score > bestScore) {
                bestScore = score;
                bestPos = pos;
            }
        }

        return bestPos;
    }

    private static boolean isIdealCavePosition(class_1937 level, class_2338 pos) {
        if (!isPassable(level, pos) || !isPassable(level, pos.method_10084())) return false;
        // The block below must pass method_51367, the same test used here for roofs and neighbor
        // counts.
        if (!level.method_8320(pos.method_10074()).method_51367()) return false;
        if (hasHazard(level, pos)) return false;
        if (!hasRoofNearby(level, pos, 4)) return false;
        int solidNeighbors = countSolidNeighbors(level, pos);
        int airCount = countAirInBox(level, pos, 1, 1, 1);
        // The 3x3x3 box contains pos and the block above it, which are already passable, so the
        // count starts at 2 of 27; an ideal spot needs 10.
        return solidNeighbors >= 2 && airCount >= 10;
    }

    private static boolean isRelaxedCavePosition(class_1937 level, class_2338 pos) {
        if (!isPassable(level, pos) || !isPassable(level, pos.method_10084())) return false;
        if (!level.method_8320(pos.method_10074()).method_51367()) return false;
        if (hasHazard(level, pos)) return false;
        if (!hasRoofNearby(level, pos, 8)) return false;
        int solidNeighbors = countSolidNeighbors(level, pos);
        int airCount = countAirInBox(level, pos, 1, 1, 1);
        // Differs from the ideal test only in the looser limits: a roof within 8 blocks instead of
        // 4, at least 1 solid neighbor, and 6 passable blocks.
        return solidNeighbors >= 1 && airCount >= 6;
    }

    private static boolean isPassable(class_1937 level, class_2338 pos) {
        class_2680 state = level.method_8320(pos);
        // A block counts as passable when its fluid state passes method_15769 and the block either
        // passes method_26215 or has a collision shape for which method_1110 holds.
        return level.method_8316(pos).method_15769()
            && (state.method_26215() || state.method_26220(level, pos).method_1110());
    }

    private static boolean hasHazard(class_1937 level, class_2338 pos) {
        // Checks the 3x3x3 box around pos; any of the seven listed blocks rejects the spot.
        for (int x = -1; x <= 1; x++) {
            for (int y = -1; y <= 1; y++) {
                for (int z = -1; z <= 1; z++) {
                    class_2338 check = pos.method_10069(x, y, z);
                    class_2680 state = level.method_8320(check);
                    if (state.method_26204() == class_2246.field_10164 || state.method_26204() == class_2246.field_10036
                        || state.method_26204() == class_2246.field_22089
                        || state.method_26204() == class_2246.field_10092
                        || state.method_26204() == class_2246.field_17350
                        || state.method_26204() == class_2246.field_23860
                        || state.method_26204() == class_2246.field_28048) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static boolean hasRoofNearby(class_1937 level, class_2338 pos, int maxUp) {
        for (int i = 1; i <= maxUp; i++) {
            if (level.method_8320(pos.method_10086(i)).method_51367()) {
                return true;
            }
        }
        // If no block in range passes the check, the spot still counts as roofed when method_8311
        // is false for the block above.
        return !level.method_8311(pos.method_10084());
    }

    private static int countSolidNeighbors(class_1937 level, class_2338 pos) {
        int solid = 0;
        if (level.method_8320(pos.method_10093(class_2350.field_11043)).method_51367()) solid++;
        if (level.method_8320(pos.method_10093(class_2350.field_11035)).method_51367()) solid++;
        if (level.method_8320(pos.method_10093(class_2350.field_11034)).method_51367()) solid++;
        if (level.method_8320(pos.method_10093(class_2350.field_11039)).method_51367()) solid++;
        // Counts the four listed directions plus the block below, not above, so the result ranges
        // from 0 to 5.
        if (level.method_8320(pos.method_10074()).method_51367()) solid++;
        return solid;
    }

    private static int countAirInBox(class_1937 level, class_2338 pos, int radiusX, int radiusY, int radiusZ) {
        int air = 0;
        for (int x = -radiusX; x <= radiusX; x++) {
            for (int y = -radiusY; y <= radiusY; y++) {
                for (int z = -radiusZ; z <= radiusZ; z++) {
                    if (isPassable(level, pos.method_10069(x, y, z))) {
                        air++;
                    }
                }
            }
        }
        return air;
    }

    private static int scoreCavePosition(class_1937 level, class_2338 pos, String biomePath) {
        int score = 0;
        // Example: 3 solid neighbors and 12 passable box blocks give 24 + 24 = 48, before the
        // feature bonus and height penalty.
        score += countSolidNeighbors(level, pos) * 8;
        score += countAirInBox(level, pos, 1, 1, 1) * 2;

        int featureCount = 0;
        for (int x = -3; x <= 3; x++) {
            for (int y = -2; y <= 2; y++) {
                for (int z = -3; z <= 3; z++) {
                    class_2680 state = level.method_8320(pos.method_10069(x, y, z));
                    // Feature blocks in a 7x5x7 box are counted only when the center biome path
                    // contains one of these two names; in other biomes this term stays 0.
                    if (biomePath.contains("lush_caves")) {
                        if (state.method_26204() == class_2246.field_28681
                            || state.method_26204() == class_2246.field_28685
                            || state.method_26204() == class_2246.field_10460
                            || state.method_26204() == class_2246.field_28675
                            || state.method_26204() == class_2246.field_28676
                            || state.method_26204() == class_2246.field_28411
                            || state.method_26204() == class_2246.field_28682
                            || state.method_26204() == class_2246.field_28684) {
                            featureCount++;
                        }
                    } else if (biomePath.contains("dripstone_caves")) {
                        if (state.method_26204() == class_2246.field_28049
                            || state.method_26204() == class_2246.field_28048
                            || state.method_26204() == class_2246.field_27114) {
                            featureCount++;
                        }
                    }
                }
            }
        }
        score += featureCount * 3;
        // A small penalty by distance from y 0, using integer division: y -60 loses 3, and y 45
        // loses 2.
        score -= Math.abs(pos.method_10264()) / 20;
        return score;
    }
}
