// Stand-in for Minecraft's FlowableFluid: a fluid that flows (water, lava).
package net.minecraft;

public class class_3609 extends class_3611 {
    public class_3609(String name) {
        super(name);
    }
}
