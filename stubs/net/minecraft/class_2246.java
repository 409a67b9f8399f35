// Stand-in for Minecraft's Blocks: distinct block constants (names from ../shared/minecraft-names.tsv where it gives them).
package net.minecraft;

public final class class_2246 {
    public static final class_2248 AIR = new class_2248("air", true, false, false, class_3612.EMPTY);
    public static final class_2248 STONE = solid("stone");
    public static final class_2248 WATER = new class_2248("water", false, false, false, class_3612.field_15910);
    public static final class_2248 field_10164 = new class_2248("lava", false, false, false, class_3612.field_15908);
    public static final class_2248 field_10036 = new class_2248("fire", false, false, false, class_3612.EMPTY);
    public static final class_2248 field_22089 = new class_2248("soul_fire", false, false, false, class_3612.EMPTY);
    public static final class_2248 field_10092 = solid("magma_block");
    public static final class_2248 field_17350 = solid("campfire");
    public static final class_2248 field_23860 = solid("soul_campfire");
    public static final class_2248 field_10029 = solid("cactus");
    public static final class_2248 field_27114 = solid("powder_snow");
    // The list names these only by their use in the cave finder (lush and dripstone cave blocks).
    public static final class_2248 field_10460 = solid("field_10460");
    public static final class_2248 field_28048 = solid("field_28048");
    public static final class_2248 field_28049 = solid("field_28049");
    public static final class_2248 field_28411 = solid("field_28411");
    public static final class_2248 field_28675 = solid("field_28675");
    public static final class_2248 field_28676 = solid("field_28676");
    public static final class_2248 field_28681 = solid("field_28681");
    public static final class_2248 field_28682 = solid("field_28682");
    public static final class_2248 field_28684 = solid("field_28684");
    public static final class_2248 field_28685 = solid("field_28685");

    private class_2246() {}

    /**
     * Each such block collides as a full cube here, though Minecraft's campfire is seven
     * sixteenths tall and its cactus box is inset.
     */
    private static class_2248 solid(String name) {
        return new class_2248(name, false, true, true, class_3612.EMPTY);
    }
}
