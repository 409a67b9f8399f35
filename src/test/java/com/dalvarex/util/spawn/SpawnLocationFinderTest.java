/*
 * Checks SpawnLocationFinder for each SpawnLocation type on small built worlds. It runs each type
 * once where the world has a matching spot, asserting the blocks around the result, and once where
 * it has none, expecting null. The worlds reach 34 blocks either side of the centre, past the
 * radius 32 that find searches. find seeds Random with 7, so every run tries the same points. The
 * small pool case calls UnderwaterSpawnFinder directly with a radius of 48.
 */
package com.dalvarex.util.spawn;

import com.dalvarex.data.PokemonBossDefinition.SpawnLocation;
import com.dalvarex.util.spawn.finder.UnderwaterSpawnFinder;

import java.util.Random;

import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_5455;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SpawnLocationFinderTest {
    /**
     * One block above the top of the stone ground and above the flooded surfaces at y 63.
     */
    private static final class_2338 SURFACE = new class_2338(0, 64, 0);

    private static class_3218 world() {
        return new class_3218(class_1937.OVERWORLD, 0, 128, new class_5455(), 42L);
    }

    /** Stone ground with its top at y 63 around the centre. */
    private static class_3218 land() {
        class_3218 world = world();
        // Two layers of stone, at y 62 and 63, from −34 to 34 on x and z.
        world.fill(new class_2338(-34, 62, -34), new class_2338(34, 63, 34), class_2246.STONE);
        return world;
    }

    /** A sea (or lava lake) eight deep over a stone bed, its surface at y 63. */
    private static class_3218 flooded(class_2248 fluid) {
        class_3218 world = world();
        // A stone bed at y 55 with fluid from 56 to 63, eight layers deep.
        world.fill(new class_2338(-34, 55, -34), new class_2338(34, 55, 34), class_2246.STONE);
        world.fill(new class_2338(-34, 56, -34), new class_2338(34, 63, 34), fluid);
        return world;
    }

    /** A block of rock with a closed tunnel three high inside it (air y 41..43). */
    private static class_3218 cave() {
        class_3218 world = world();
        // Rock from y 30 to 50. The tunnel spans x −10..10 and z 0..1 inside the rock's x and z
        // −12..12, so it has no opening.
        world.fill(new class_2338(-12, 30, -12), new class_2338(12, 50, 12), class_2246.STONE);
        world.fill(new class_2338(-10, 41, 0), new class_2338(10, 43, 1), class_2246.AIR);
        return world;
    }

    private static class_2338 find(class_3218 world, class_2338 center, SpawnLocation type) {
        // The fixed seed 7 makes the random search pick the same points on every run.
        return SpawnLocationFinder.findSpawnPosition(world, center, type, 32, new Random(7));
    }

    @Test
    void eachFinderFindsAValidSpotWhereTheWorldHasOne() {
        class_3218 land = land();
        class_2338 pos = find(land, SURFACE, SpawnLocation.land);
        assertNotNull(pos);
        assertTrue(land.method_22347(pos) && land.method_22347(pos.method_10084()));
        assertTrue(land.method_8320(pos.method_10074()).method_51367());

        pos = find(land, SURFACE, SpawnLocation.sky);
        assertNotNull(pos);
        assertTrue(land.method_8311(pos) && land.method_22347(pos) && land.method_22347(pos.method_10087(3)));
        // The sky result must lie between y 76 and 100, a band above the ground top at 63.
        assertTrue(pos.method_10264() >= 76 && pos.method_10264() <= 100);

        class_3218 sea = flooded(class_2246.WATER);
        pos = find(sea, SURFACE, SpawnLocation.water_surface);
        assertNotNull(pos);
        // In the eight-deep sea the surface result sits at y 61, two below the top at 63, and is
        // water itself.
        assertEquals(61, pos.method_10264());
        assertEquals(class_2246.WATER, sea.method_8320(pos).method_26204());

        pos = find(sea, SURFACE, SpawnLocation.underwater);
        assertNotNull(pos);
        // Underwater results lie at y 62 or lower, with water directly above them.
        assertTrue(pos.method_10264() <= 62);
        assertEquals(class_2246.WATER, sea.method_8320(pos.method_10084()).method_26204());
        // a small pool on the positive x side, which the random passes miss and the ring scan finds
        class_3218 pool = world();
        // A pool 2 by 3 blocks and four deep (y 60..63) over stone at y 59, at x 3..4 beside the
        // centre.
        pool.fill(new class_2338(3, 59, -1), new class_2338(4, 59, 1), class_2246.STONE);
        pool.fill(new class_2338(3, 60, -1), new class_2338(4, 63, 1), class_2246.WATER);
        pos = UnderwaterSpawnFinder.findUnderwaterPosition(pool, SURFACE, 48);
        assertNotNull(pos);
        assertEquals(class_2246.WATER, pool.method_8320(pos).method_26204());

        class_3218 lavaLake = flooded(class_2246.field_10164);
        // This is the same layout as the sea, filled with the fluid used for lava, and the result
        // is again at y 61 inside it.
        pos = find(lavaLake, SURFACE, SpawnLocation.lava);
        assertNotNull(pos);
        assertEquals(61, pos.method_10264());
        assertEquals(class_2246.field_10164, lavaLake.method_8320(pos).method_26204());

        class_3218 cave = cave();
        // The search starts at y 51, just above the rock top at 50, and must land on the tunnel
        // floor at y 41.
        pos = find(cave, new class_2338(0, 51, 0), SpawnLocation.cave);
        assertNotNull(pos);
        assertEquals(41, pos.method_10264());
        assertTrue(cave.method_22347(pos) && cave.method_22347(pos.method_10084()));
        // The cave spot must fail method_8311, the same check the sky spot above had to pass.
        assertFalse(cave.method_8311(pos));
    }

    @Test
    void eachFinderFindsNoneWhereTheWorldHasNone() {
        class_3218 land = land();
        class_3218 sea = flooded(class_2246.WATER);
        // Each type is searched in a world without what it needs: land in the sea, water types and
        // cave on solid ground, lava in water.
        assertNull(find(sea, SURFACE, SpawnLocation.land));
        assertNull(find(land, SURFACE, SpawnLocation.water_surface));
        assertNull(find(land, SURFACE, SpawnLocation.underwater));
        assertNull(find(sea, SURFACE, SpawnLocation.lava));
        assertNull(find(land, SURFACE, SpawnLocation.cave));

        // A roof high above the ground hides every point of the sky band from the sky.
        land.fill(new class_2338(-34, 105, -34), new class_2338(34, 105, 34), class_2246.STONE);
        // The roof at y 105 lies 5 above the top of the 76..100 band, so every candidate fails and
        // find returns null.
        assertNull(find(land, SURFACE, SpawnLocation.sky));
    }
}
