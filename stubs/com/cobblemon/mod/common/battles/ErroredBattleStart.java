// Stand-in for Cobblemon's ErroredBattleStart: a start that was refused, with the reason given.
package com.cobblemon.mod.common.battles;

import net.minecraft.class_5250;

public class ErroredBattleStart implements BattleStartResult {
    private final class_5250 reason;

    public ErroredBattleStart(class_5250 reason) {
        this.reason = reason;
    }

    public class_5250 getReason() {
        return reason;
    }
}
