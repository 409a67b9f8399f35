// Stand-in for Minecraft's Fluid: a kind of fluid (water, lava, or none).
package net.minecraft;

public class class_3611 {
    private final String name;

    public class_3611(String name) {
        this.name = name;
    }

    public boolean method_15780(class_3611 fluid) {
        return fluid == this;
    }

    @Override
    public String toString() {
        return name;
    }
}
