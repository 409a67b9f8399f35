// Stand-in for Minecraft's ItemEntity: an item stack lying in a world.
package net.minecraft;

public class class_1542 extends class_1297 {
    public static final class_1299<class_1542> ITEM = new class_1299<>(class_2960.method_60654("item"));

    private final class_1799 stack;

    public class_1542(class_1937 world, double x, double y, double z, class_1799 stack) {
        super(ITEM, world);
        method_5814(x, y, z);
        this.stack = stack;
    }

    public class_1799 getStack() {
        return stack;
    }
}
