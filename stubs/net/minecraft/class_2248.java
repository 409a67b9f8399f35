// Stand-in for Minecraft's Block: a kind of block with its properties and default state.
package net.minecraft;

public class class_2248 {
    private final String name;
    private final boolean air;
    private final boolean solid;
    private final boolean collides;
    private final class_3611 fluid;
    private final class_2680 defaultState;

    /**
     * solid: counts as a solid block (isSolid); collides: has a collision shape; fluid: the fluid
     * the block holds (class_3612.EMPTY for none).
     */
    public class_2248(String name, boolean air, boolean solid, boolean collides, class_3611 fluid) {
        this.name = name;
        this.air = air;
        this.solid = solid;
        this.collides = collides;
        this.fluid = fluid;
        this.defaultState = new class_2680(this);
    }

    public class_2680 getDefaultState() {
        return defaultState;
    }

    public boolean isAir() {
        return air;
    }

    public boolean isSolid() {
        return solid;
    }

    public boolean collides() {
        return collides;
    }

    public class_3611 getFluid() {
        return fluid;
    }

    @Override
    public String toString() {
        return "Block{" + name + "}";
    }
}
