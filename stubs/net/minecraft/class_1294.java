// Stand-in for Minecraft's StatusEffects: the status effect constants the mod applies.
package net.minecraft;

import java.util.Set;

public final class class_1294 {
    public static final class_6880<class_1291> field_5912 = new class_6880<>(new class_1291("glowing"), Set.of());

    private class_1294() {}
}
