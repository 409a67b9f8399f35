// Stand-in for Minecraft's Item: one kind of item with its stack limit; its id is the one it has in Registries.ITEM.
package net.minecraft;

public class class_1792 {
    private final int maxCount;

    public class_1792() {
        this(64);
    }

    public class_1792(int maxCount) {
        this.maxCount = maxCount;
    }

    public int getMaxCount() {
        return maxCount;
    }

    /** "item.<namespace>.<path>" from the item's registry id. */
    public String getTranslationKey() {
        class_2960 id = class_7923.field_41178.method_10221(this);
        return "item." + id.method_12836() + "." + id.method_12832().replace('/', '.');
    }
}
