// Stand-in for Minecraft's TrackedDataHandlerRegistry: the kinds of values an entity's data tracker can hold.
package net.minecraft;

public final class class_2943 {
    public static final class_2941<class_2487> field_13318 = new class_2941<>("nbt_compound");

    private class_2943() {
    }
}
