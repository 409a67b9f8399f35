// Stand-in for Minecraft's Heightmap: the kinds of column top a world can report.
package net.minecraft;

public final class class_2902 {
    private class_2902() {}

    public enum class_2903 {
        /** The top of blocks that stop movement: solid blocks and fluids. */
        field_13203;

        public boolean blocks(class_2680 state) {
            return state.method_51367() || !state.getFluidState().method_15769();
        }
    }
}
