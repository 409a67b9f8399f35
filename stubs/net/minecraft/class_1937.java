// Stand-in for Minecraft's World: one dimension holding block states (with their fluids), biomes, time and a random source.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class class_1937 implements class_1922 {
    private static final class_2960 DIMENSION = class_2960.method_60654("dimension");
    public static final class_5321<class_1937> OVERWORLD = new class_5321<>(DIMENSION, class_2960.method_60654("overworld"));
    public static final class_5321<class_1937> field_25180 = new class_5321<>(DIMENSION, class_2960.method_60654("the_nether"));

    public final class_5819 field_9229;
    protected long timeOfDay;
    protected long time;
    private final class_5321<class_1937> registryKey;
    private final int bottomY;
    private final int topY;
    private final class_5455 registryManager;
    private final Map<class_2338, class_2680> blocks = new HashMap<>();
    private final Map<Long, class_6880<class_1959>> biomes = new HashMap<>();
    private class_6880<class_1959> defaultBiome;

    public class_1937() {
        this(OVERWORLD, -64, 320, new class_5455(), new java.util.Random().nextLong());
    }

    /** A world of the given dimension between bottomY (inclusive) and topY (exclusive), all plains until told otherwise. */
    public class_1937(class_5321<class_1937> registryKey, int bottomY, int topY, class_5455 registryManager, long seed) {
        this.registryKey = registryKey;
        this.bottomY = bottomY;
        this.topY = topY;
        this.registryManager = registryManager;
        this.field_9229 = new class_5819(seed);
        class_2960 plainsId = class_2960.method_60654("plains");
        class_1959 plains = registryManager.method_30530(class_7924.field_41236).method_10223(plainsId);
        this.defaultBiome = plains != null ? new class_6880<>(plains, Set.of()) : addBiome(plainsId, Set.of());
    }

    public long method_8532() {
        return timeOfDay;
    }

    public void setTimeOfDay(long timeOfDay) {
        this.timeOfDay = timeOfDay;
    }

    public long method_8510() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public class_5321<class_1937> method_27983() {
        return registryKey;
    }

    /**
     * Always false in this stub, unlike Minecraft, where it depends on the side the world was made
     * on.
     */
    public boolean method_8608() {
        return false;
    }

    public int method_31607() {
        return bottomY;
    }

    public int method_31600() {
        return topY;
    }

    public class_5455 method_30349() {
        return registryManager;
    }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        class_2680 state = blocks.get(pos);
        return state != null ? state : class_2246.AIR.getDefaultState();
    }

    @Override
    public class_3610 method_8316(class_2338 pos) {
        return method_8320(pos).getFluidState();
    }

    public boolean method_22347(class_2338 pos) {
        return method_8320(pos).method_26215();
    }

    /** The position just above the highest block of the column that the heightmap type counts. */
    public class_2338 method_8598(class_2902.class_2903 type, class_2338 pos) {
        for (int y = topY - 1; y >= bottomY; y--) {
            class_2338 at = new class_2338(pos.method_10263(), y, pos.method_10260());
            if (type.blocks(method_8320(at))) {
                return at.method_10084();
            }
        }
        return new class_2338(pos.method_10263(), bottomY, pos.method_10260());
    }

    /** Open to the sky: nothing above the position stops movement or holds fluid. */
    public boolean method_8311(class_2338 pos) {
        // Minecraft decides this by the sky light level instead, not by a heightmap as this stub
        // does.
        return pos.method_10264() >= method_8598(class_2902.class_2903.field_13203, pos).method_10264();
    }

    public class_6880<class_1959> method_23753(class_2338 pos) {
        // Biomes are kept per column here and the height is ignored, unlike Minecraft, which keeps
        // one per 4x4x4 cell.
        class_6880<class_1959> biome = biomes.get(columnKey(pos.method_10263(), pos.method_10260()));
        return biome != null ? biome : defaultBiome;
    }

    /** Places a block; positions outside the height limits are left unchanged. */
    public boolean setBlockState(class_2338 pos, class_2680 state) {
        if (pos.method_10264() < bottomY || pos.method_10264() >= topY) {
            return false;
        }
        class_2338 key = new class_2338(pos.method_10263(), pos.method_10264(), pos.method_10260());
        if (state.method_26215()) {
            blocks.remove(key);
        } else {
            blocks.put(key, state);
        }
        return true;
    }

    /** Fills the box between two corners (both included) with a block. */
    public void fill(class_2338 from, class_2338 to, class_2248 block) {
        for (int x = Math.min(from.method_10263(), to.method_10263()); x <= Math.max(from.method_10263(), to.method_10263()); x++) {
            for (int y = Math.min(from.method_10264(), to.method_10264()); y <= Math.max(from.method_10264(), to.method_10264()); y++) {
                for (int z = Math.min(from.method_10260(), to.method_10260()); z <= Math.max(from.method_10260(), to.method_10260()); z++) {
                    setBlockState(new class_2338(x, y, z), block.getDefaultState());
                }
            }
        }
    }

    /** Registers a biome under the id in this world's biome registry and returns its entry with the tags. */
    public class_6880<class_1959> addBiome(class_2960 id, Set<class_6862<class_1959>> tags) {
        class_1959 biome = registryManager.method_30530(class_7924.field_41236).register(id, new class_1959());
        return new class_6880<>(biome, tags);
    }

    /** Sets the biome of every column not given one of its own. */
    public void setBiome(class_6880<class_1959> biome) {
        this.defaultBiome = biome;
    }

    public void setBiome(int x, int z, class_6880<class_1959> biome) {
        biomes.put(columnKey(x, z), biome);
    }

    private static long columnKey(int x, int z) {
        return ((long) x << 32) ^ (z & 0xFFFFFFFFL);
    }
}
