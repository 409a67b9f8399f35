// Stand-in for Minecraft's TrackedData: the key of one value in an entity's data tracker.
package net.minecraft;

public final class class_2940<T> {
    private final int id;

    public class_2940(int id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "TrackedData " + id;
    }
}
