// Stand-in for Cobblemon's CobblemonSounds: the sound events Cobblemon registers (only the GUI click here).
package com.cobblemon.mod.common;

import net.minecraft.class_2960;
import net.minecraft.class_3414;

public final class CobblemonSounds {
    public static final class_3414 GUI_CLICK = new class_3414(class_2960.method_60655("cobblemon", "ui.click"));

    private CobblemonSounds() {
    }
}
