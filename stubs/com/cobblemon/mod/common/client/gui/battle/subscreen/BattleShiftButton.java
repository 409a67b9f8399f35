// Stand-in for Cobblemon's BattleShiftButton: the button of the move selection that shifts the Pokémon to the centre slot.
package com.cobblemon.mod.common.client.gui.battle.subscreen;

import net.minecraft.class_332;

public class BattleShiftButton {
    public static final int WIDTH = 22;
    public static final int HEIGHT = 22;

    private final float x;
    private final float y;

    public BattleShiftButton(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void render(class_332 context, int mouseX, int mouseY, float delta) {
        context.record("button", "shift", x, y, WIDTH, HEIGHT);
    }

    public boolean isHovered(double mouseX, double mouseY) {
        return mouseX >= x && mouseX <= x + WIDTH && mouseY >= y && mouseY <= y + HEIGHT;
    }
}
