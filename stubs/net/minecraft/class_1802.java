// Stand-in for Minecraft's Items: the items the mod names (air, the item registry's default); other items are registered by the host or tests.
package net.minecraft;

public final class class_1802 {
    public static final class_1792 field_8162 = class_7923.field_41178.register(class_2960.method_60654("air"), new class_1792());

    private class_1802() {}
}
