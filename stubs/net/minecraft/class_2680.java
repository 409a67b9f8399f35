// Stand-in for Minecraft's BlockState: a block placed in the world, with the fluid it holds.
package net.minecraft;

public class class_2680 {
    private final class_2248 block;
    private final class_3610 fluidState;

    public class_2680(class_2248 block) {
        this.block = block;
        this.fluidState = block.getFluid() == class_3612.EMPTY ? class_3610.EMPTY : new class_3610(block.getFluid(), 8);
    }

    public class_2248 method_26204() {
        return block;
    }

    public boolean method_26215() {
        return block.isAir();
    }

    public boolean method_51367() {
        return block.isSolid();
    }

    public class_265 method_26220(class_1922 world, class_2338 pos) {
        // Only full or empty here; Minecraft returns each block's own collision shape.
        return block.collides() ? class_265.FULL : class_265.EMPTY;
    }

    public class_3610 getFluidState() {
        return fluidState;
    }

    @Override
    public String toString() {
        return block.toString();
    }
}
