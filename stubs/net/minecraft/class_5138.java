// Stand-in for Minecraft's StructureAccessor: finds the structure starts placed in a world.
package net.minecraft;

import java.util.List;

public class class_5138 {
    private final List<class_3449> starts;

    public class_5138(List<class_3449> starts) {
        this.starts = starts;
    }

    public class_3449 method_28388(class_2338 pos, class_3195 structure) {
        for (class_3449 start : starts) {
            if (start.getStructure() == structure && start.contains(pos)) {
                return start;
            }
        }
        return class_3449.EMPTY;
    }
}
