// Stand-in for Cobblemon's BattleBackButton: the back arrow of a battle selection panel.
package com.cobblemon.mod.common.client.gui.battle.subscreen;

import net.minecraft.class_332;

public class BattleBackButton {
    public static final int WIDTH = 58;
    public static final int HEIGHT = 34;

    private final float x;
    private final float y;

    public BattleBackButton(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        context.record("button", "back", x, y, WIDTH, HEIGHT);
    }

    public boolean isHovered(double mouseX, double mouseY) {
        return mouseX >= x && mouseX <= x + WIDTH && mouseY >= y && mouseY <= y + HEIGHT;
    }
}
