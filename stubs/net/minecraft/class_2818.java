// Stand-in for Minecraft's WorldChunk: the loaded chunk of a world that holds a position.
package net.minecraft;

public class class_2818 {
    private final class_1937 world;
    private final int chunkX;
    private final int chunkZ;

    public class_2818(class_1937 world, int chunkX, int chunkZ) {
        this.world = world;
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
    }
}
