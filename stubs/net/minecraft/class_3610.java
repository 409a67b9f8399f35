// Stand-in for Minecraft's FluidState: the fluid in a block, with its level (8 for a source).
package net.minecraft;

public final class class_3610 {
    public static final class_3610 EMPTY = new class_3610(class_3612.EMPTY, 0);

    private final class_3611 fluid;
    private final int level;

    public class_3610(class_3611 fluid, int level) {
        this.fluid = fluid;
        this.level = level;
    }

    public boolean method_15769() {
        return fluid == class_3612.EMPTY;
    }

    public class_3611 method_15772() {
        return fluid;
    }
}
