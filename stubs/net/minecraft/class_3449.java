// Stand-in for Minecraft's StructureStart: one placed structure, its start chunk and the box its pieces fill.
package net.minecraft;

public class class_3449 {
    /** The start returned where no structure of the asked kind is found: it has no pieces. */
    public static final class_3449 EMPTY = new class_3449(null, new class_1923(0, 0), null, null);

    private final class_3195 structure;
    private final class_1923 pos;
    private final class_2338 min;
    private final class_2338 max;

    public class_3449(class_3195 structure, class_1923 pos, class_2338 min, class_2338 max) {
        this.structure = structure;
        this.pos = pos;
        this.min = min;
        this.max = max;
    }

    public boolean method_16657() {
        return min != null;
    }

    public class_1923 method_34000() {
        return pos;
    }

    public class_3195 getStructure() {
        return structure;
    }

    public boolean contains(class_2338 p) {
        return min != null
                && p.method_10263() >= min.method_10263() && p.method_10263() <= max.method_10263()
                && p.method_10264() >= min.method_10264() && p.method_10264() <= max.method_10264()
                && p.method_10260() >= min.method_10260() && p.method_10260() <= max.method_10260();
    }
}
