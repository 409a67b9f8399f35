// Stand-in for Minecraft's ItemStack: an item and a count; air or a count of 0 is empty.
package net.minecraft;

public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(null, 0);

    private final class_1792 item;
    private int count;

    public class_1799(class_1792 item) {
        this(item, 1);
    }

    public class_1799(class_1792 item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean method_7960() {
        return this == field_8037 || item == null || item == class_1802.field_8162 || count <= 0;
    }

    public class_1792 method_7909() {
        return method_7960() ? class_1802.field_8162 : item;
    }

    /** The item's name as text. */
    public class_2561 method_7954() {
        // This is always the item's translated name, whereas Minecraft's getName first uses a
        // custom name the stack carries.
        return class_2561.method_43471(method_7909().getTranslationKey());
    }

    public int getCount() {
        return method_7960() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getMaxCount() {
        return method_7909().getMaxCount();
    }

    @Override
    public String toString() {
        return getCount() + " " + class_7923.field_41178.method_10221(method_7909());
    }
}
