// Stand-in for Minecraft's EntityType: a kind of entity, named by its id.
package net.minecraft;

public class class_1299<T extends class_1297> {
    public static final class_1299<class_1531> field_6131 = new class_1299<>(class_2960.method_60654("armor_stand"));

    private final class_2960 id;

    public class_1299(class_2960 id) {
        this.id = id;
    }

    public class_2960 getId() {
        return id;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
