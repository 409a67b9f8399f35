// Stand-in for Cobblemon's BattleMoveSelection: the panel of move tiles (and, in triples, the shift button) for one request.
package com.cobblemon.mod.common.client.gui.battle.subscreen;

import com.cobblemon.mod.common.CobblemonSounds;
import com.cobblemon.mod.common.battles.InBattleMove;
import com.cobblemon.mod.common.battles.MoveActionResponse;
import com.cobblemon.mod.common.battles.ShiftActionResponse;
import com.cobblemon.mod.common.client.battle.SingleActionRequest;
import com.cobblemon.mod.common.client.gui.battle.BattleGUI;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1109;
import net.minecraft.class_1144;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;

public class BattleMoveSelection extends BattleActionSelection {
    public static final int MOVE_WIDTH = 92;
    public static final int MOVE_HEIGHT = 24;
    public static final int SPACING = 3;

    private final List<MoveTile> moveTiles = new ArrayList<>();
    private final BattleShiftButton shiftButton;

    public BattleMoveSelection(BattleGUI battleGUI, SingleActionRequest request) {
        super(battleGUI, request, 20, class_310.method_1551().method_22683().method_4502() - 84,
                2 * MOVE_WIDTH + SPACING, 2 * MOVE_HEIGHT + SPACING, class_2561.method_43471("cobblemon.battle.ui.select_move"));
        // Two tiles a row, in the order of the request's moves.
        List<InBattleMove> moves = request.getMoveSet() == null ? List.of() : request.getMoveSet().getMoves();
        for (int i = 0; i < moves.size(); i++) {
            float tileX = method_46426() + (i % 2) * (MOVE_WIDTH + SPACING);
            float tileY = method_46427() + (i / 2) * (MOVE_HEIGHT + SPACING);
            moveTiles.add(new MoveTile(moves.get(i), tileX, tileY));
        }
        // Showdown lets only an edge Pokémon of a triple battle shift (to the centre).
        boolean triples = request.getActivePokemon().getFormat().getBattleType().getSlotsPerActor() == 3;
        boolean edge = request.getActivePokemon().getDigit(false) != 2;
        shiftButton = triples && edge ? new BattleShiftButton(method_46426() + 2 * (MOVE_WIDTH + SPACING), method_46427()) : null;
    }

    public BattleShiftButton getShiftButton() {
        return shiftButton;
    }

    @Override
    public void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        for (MoveTile tile : moveTiles) {
            tile.render(context);
        }
        if (shiftButton != null) {
            shiftButton.render(context, mouseX, mouseY, delta);
        }
    }

    @Override
    public boolean mousePrimaryClicked(double mouseX, double mouseY) {
        for (MoveTile tile : moveTiles) {
            if (tile.isHovered(mouseX, mouseY)) {
                if (tile.getSelectable()) {
                    method_25354(class_310.method_1551().method_1483());
                    getBattleGUI().selectAction(getRequest(), tile.getResponse());
                }
                return true;
            }
        }
        if (shiftButton != null && shiftButton.isHovered(mouseX, mouseY)) {
            method_25354(class_310.method_1551().method_1483());
            getBattleGUI().selectAction(getRequest(), new ShiftActionResponse());
            return true;
        }
        return false;
    }

    @Override
    public void method_25354(class_1144 soundManager) {
        soundManager.method_4873(class_1109.method_4758(CobblemonSounds.GUI_CLICK, 1.0F));
    }

    /** One move of the request, as a clickable tile. */
    public class MoveTile {
        private final InBattleMove move;
        private final float x;
        private final float y;

        public MoveTile(InBattleMove move, float x, float y) {
            this.move = move;
            this.x = x;
            this.y = y;
        }

        public InBattleMove getMove() {
            return move;
        }

        public boolean getSelectable() {
            return move.canBeUsed();
        }

        /**
         * The answer here never names a target, so clicking a move always answers at once, whereas
         * Cobblemon's move tile can first open a target choice when the move has several possible
         * targets.
         */
        public MoveActionResponse getResponse() {
            return new MoveActionResponse(move.getId(), null, null);
        }

        public boolean isHovered(double mouseX, double mouseY) {
            return mouseX >= x && mouseX <= x + MOVE_WIDTH && mouseY >= y && mouseY <= y + MOVE_HEIGHT;
        }

        void render(class_332 context) {
            context.record("move", move.getId(), x, y, MOVE_WIDTH, MOVE_HEIGHT);
        }
    }
}
