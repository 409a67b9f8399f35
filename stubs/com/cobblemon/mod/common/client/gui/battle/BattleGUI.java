// Stand-in for Cobblemon's BattleGUI: the battle screen, holding the current action selection and collecting the chosen actions.
package com.cobblemon.mod.common.client.gui.battle;

import com.cobblemon.mod.common.battles.ShowdownActionResponse;
import com.cobblemon.mod.common.client.battle.SingleActionRequest;
import com.cobblemon.mod.common.client.gui.battle.subscreen.BattleActionSelection;

public class BattleGUI {
    private BattleActionSelection currentActionSelection;
    private float opacity = 1f;

    public BattleActionSelection getCurrentActionSelection() {
        return currentActionSelection;
    }

    public void changeActionSelection(BattleActionSelection newSelection) {
        this.currentActionSelection = newSelection;
    }

    /** Answers the request; the selection is closed until the next request opens one. */
    public void selectAction(SingleActionRequest request, ShowdownActionResponse response) {
        request.setResponse(response);
        // Nothing is sent to the server here. Cobblemon sends the chosen actions once every
        // pending request has an answer.
        this.currentActionSelection = null;
    }

    public float getOpacity() {
        return opacity;
    }

    /** A primary click goes to the open action selection. */
    public boolean mouseClicked(double mouseX, double mouseY) {
        return currentActionSelection != null && currentActionSelection.mousePrimaryClicked(mouseX, mouseY);
    }
}
