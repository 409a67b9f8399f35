// Stand-in for Cobblemon's BattleActionSelection: a panel of the battle screen that answers one request (a widget at x, y).
package com.cobblemon.mod.common.client.gui.battle.subscreen;

import com.cobblemon.mod.common.CobblemonSounds;
import com.cobblemon.mod.common.client.battle.SingleActionRequest;
import com.cobblemon.mod.common.client.gui.battle.BattleGUI;

import net.minecraft.class_1109;
import net.minecraft.class_1144;
import net.minecraft.class_332;
import net.minecraft.class_5250;

public abstract class BattleActionSelection {
    private final BattleGUI battleGUI;
    private final SingleActionRequest request;
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private final class_5250 message;

    public BattleActionSelection(BattleGUI battleGUI, SingleActionRequest request, int x, int y, int width, int height, class_5250 message) {
        this.battleGUI = battleGUI;
        this.request = request;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public BattleGUI getBattleGUI() {
        return battleGUI;
    }

    public SingleActionRequest getRequest() {
        return request;
    }

    public float getOpacity() {
        return battleGUI.getOpacity();
    }

    public int method_46426() {
        return x;
    }

    public int method_46427() {
        return y;
    }

    public class_5250 getMessage() {
        return message;
    }

    /** Draws the widget: its renderWidget. */
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_48579(context, mouseX, mouseY, delta);
    }

    public abstract void method_48579(class_332 context, int mouseX, int mouseY, float delta);

    public abstract boolean mousePrimaryClicked(double mouseX, double mouseY);

    public void method_25354(class_1144 soundManager) {
        soundManager.method_4873(class_1109.method_4758(CobblemonSounds.GUI_CLICK, 1.0F));
    }
}
