// Stand-in for Minecraft's Fluids: the fluid constants.
package net.minecraft;

public final class class_3612 {
    public static final class_3611 EMPTY = new class_3611("empty");
    public static final class_3609 field_15910 = new class_3609("water");
    public static final class_3609 field_15908 = new class_3609("lava");

    private class_3612() {}
}
